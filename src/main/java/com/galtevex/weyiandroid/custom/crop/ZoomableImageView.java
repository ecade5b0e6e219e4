package com.galtevex.weyiandroid.custom.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap fitted in the view (base matrix) and zoomed and panned by a
 * second matrix. Subclasses hear of every zoom and pan through onZoom and onPan.
 */
public class ZoomableImageView extends ImageView {

    /** The bitmap shown; its bitmap is null while none is set. */
    protected BitmapDrawable displayedBitmap;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler();

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        displayedBitmap = new BitmapDrawable(getResources(), (Bitmap) null);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        displayedBitmap = new BitmapDrawable(getResources(), bitmap);
        super.setImageBitmap(bitmap);
        zoomMatrix.reset();
        fitBitmap();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (displayedBitmap.getBitmap() != null) {
            fitBitmap();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void fitBitmap() {
        Bitmap bitmap = displayedBitmap.getBitmap();
        baseMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min(Math.min(getWidth() / (float) bitmap.getWidth(), 3f), Math.min(getHeight() / (float) bitmap.getHeight(), 3f));
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    /**
     * The matrix from bitmap to view coordinates (the image is never rotated here).
     */
    public Matrix getUnrotatedMatrix() {
        return new Matrix(getImageViewMatrix());
    }

    /** The zoom on top of the fitted size; 1 is fitted. */
    public float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void onZoom(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        zoomMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        centerImage();
    }

    protected void onPan(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    public void panBy(float dx, float dy) {
        onPan(dx, dy);
    }

    /**
     * Centres an image smaller than the view and removes gaps at the edges of a larger one.
     */
    public void centerImage() {
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap == null) return;
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.height() < getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        if (rect.width() < getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (dx != 0 || dy != 0) onPan(dx, dy);
    }

    /**
     * Zooms to the given scale around (centerX, centerY), step by step over durationMs.
     */
    public void zoomTo(final float zoom, final float centerX, final float centerY, final float durationMs) {
        final float from = getScale();
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                float target = durationMs > 0 ? from + (zoom - from) * (t / durationMs) : zoom;
                onZoom(target, centerX, centerY);
                if (t < durationMs) handler.post(this);
            }
        });
    }
}
