/*
 * Shows a zoomable image with crop rectangles drawn over it that the user can drag and resize.
 * Each crop area keeps its own copy of the image's unrotated matrix. Zoom and layout callbacks
 * reset that copy, pan callbacks shift it, and then each area recomputes, so the areas move with
 * the image. On ACTION_DOWN the first area hit takes the gesture, and moves reach it as
 * step-by-step deltas. On ACTION_UP the view zooms and pans so the edited area fills about 60% of
 * it and stays inside it. The hosting Context must be a CropActivity, because touches are refused
 * while it reports busy.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ZoomableImageView{
    /**
     * Pointer that began the current drag; moves from other pointers are ignored.
     */
    private int activePointerId;
    /**
     * Hit code from CropArea.getHit on ACTION_DOWN, passed unchanged to handleMotion.
     */
    private int activeHandleMode;
    Context context;
    /**
     * Raw list; every element is cast to CropArea when iterated.
     */
    ArrayList cropAreas = new ArrayList();
    /**
     * Area being dragged, or null between gestures.
     */
    CropArea activeCropArea;
    /**
     * Position from the previous event, so each ACTION_MOVE sends only the change since then.
     */
    private float lastTouchX;
    private float lastTouchY;

    public CropImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped until a bitmap is displayed.
        if (displayedBitmap.getBitmap() != null) {
            for (Object element : cropAreas) {
                CropArea cropArea = (CropArea)element;
                // Rebuilds each area's matrix from the image after layout, and refits a focused
                // area to the new size.
                cropArea.matrix.set(getUnrotatedMatrix());
                cropArea.recompute();
                if (cropArea.hasFocus()) fitToCropArea(cropArea);
            }
        }
    }

    @Override
    protected void onZoom(float scale, float center_x, float center_y) {
        super.onZoom(scale, center_x, center_y);
        for (Object element : cropAreas) {
            CropArea cropArea = (CropArea) element;
            cropArea.matrix.set(this.getUnrotatedMatrix());
            cropArea.recompute();
        }
    }

    @Override
    protected void onPan(float dx, float dy) {
        super.onPan(dx, dy);
        for (Object element : cropAreas) {
            CropArea cropArea = (CropArea) element;
            // Shifts the existing matrix by the same delta instead of rebuilding it from the
            // image.
            cropArea.matrix.postTranslate(dx, dy);
            cropArea.recompute();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        // Returning false while busy leaves the event unconsumed; the cast fails with
        // ClassCastException if the context is not a CropActivity.
        if (((CropActivity) context).isBusy()) return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (Object element : cropAreas) {
                    CropArea cropArea = (CropArea) element;
                    int handle = cropArea.getHit(e.getX(), e.getY());
                    // Any hit value other than HIT_NONE claims the touch: HIT_MOVE moves the area and
                    // any other value resizes it. The inner break keeps the first area that was hit.
                    if (handle != CropArea.HIT_NONE) {
                        activeHandleMode = handle;
                        activeCropArea = cropArea;
                        lastTouchX = e.getX();
                        lastTouchY = e.getY();
                        activePointerId = e.getPointerId(e.getActionIndex());
                        activeCropArea.setMode(handle == CropArea.HIT_MOVE ? ModifyMode.Move : ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouch is updated after each step so the next delta is measured from this
                // event.
                if (activeCropArea != null && e.getPointerId(e.getActionIndex()) == activePointerId) {
                    activeCropArea.handleMotion(activeHandleMode, e.getX() - lastTouchX, e.getY() - lastTouchY);
                    lastTouchX = e.getX();
                    lastTouchY = e.getY();
                }
                // At scale 1 the image is re-centred on every move, whether or not an area is
                // being dragged.
                if (getScale() == 1){
                    centerImage();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The view refits to the edited area before it is cleared; centerImage runs even
                // when no area was active.
                if (activeCropArea != null) {
                    fitToCropArea(activeCropArea);
                    activeCropArea.setMode(ModifyMode.None);
                }
                activeCropArea = null;
                centerImage();
                break;
        }
        return true;
    }

    /**
     * Pans so the area's drawRect lies within the view edges, and a left or top overshoot takes
     * priority over the opposite side. Example: left 0 and drawRect.left -30 give horizontalOffset
     * 30. If the left side fits but right is 1080 against drawRect.right 1100, the offset is
     * min(0, -20) = -20. When both offsets are 0 there is no pan.
     */
    private void keepWithinBounds(CropArea cropArea) {
        Rect cropAreaRect = cropArea.drawRect;
        int horizontalOffset, verticalOffset;
        horizontalOffset = Math.max(0, this.getLeft() - cropAreaRect.left);
        horizontalOffset = horizontalOffset != 0 ? horizontalOffset : Math.min(0, this.getRight() - cropAreaRect.right);
        verticalOffset = Math.max(0, this.getTop() - cropAreaRect.top);
        verticalOffset = verticalOffset != 0? verticalOffset : Math.min(0, getBottom() - cropAreaRect.bottom);
        if (horizontalOffset != 0 || verticalOffset != 0) panBy(horizontalOffset, verticalOffset);
    }

    /**
     * Zooms so the area fills 60% of the view on its tighter axis, never below scale 1, then keeps
     * it in bounds.
     */
    private void fitToCropArea(CropArea cropArea) {

        Rect cropAreaRect = cropArea.drawRect;
        float currentScale = getScale();

        float zoomX = getWidth() / (float) cropAreaRect.width() * 0.6f;
        float zoomY = getHeight() / (float) cropAreaRect.height() * 0.6f;

        // Example: a 1000x800 view, a 500x200 area and scale 1 give zoomX 1.2 and zoomY 2.4, so
        // zoom becomes 1.2.
        float zoom = Math.min(zoomX, zoomY);
        zoom = zoom * currentScale;
        zoom = Math.max(1, zoom);

        // Zooms only when the target differs by more than 10% of itself. |1.2 - 1| / 1.2 ≈ 0.17
        // animates, while 1.05 against 1 (≈ 0.05) keeps the current scale.
        if (Math.abs(zoom - currentScale) / zoom > 0.1) {
            float animationDurationMillis = 300;
            Matrix unrotatedImageViewMatrix = getUnrotatedMatrix();
            // The zoom centre is the cropRect centre, mapped through the unrotated matrix into
            // view coordinates.
            float[] cropAreaCenterPoint = new float[] { cropArea.cropRect.centerX(), cropArea.cropRect.centerY() };
            unrotatedImageViewMatrix.mapPoints(cropAreaCenterPoint);
            zoomTo(zoom, cropAreaCenterPoint[0], cropAreaCenterPoint[1], animationDurationMillis);
        }

        keepWithinBounds(cropArea);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Areas are drawn after the image so they sit on top.
        super.onDraw(canvas);
        for (Object element : cropAreas) {
            CropArea cropArea = (CropArea) element;
            cropArea.draw(canvas);
        }
    }

    public void addCropArea(CropArea cropArea) {
        cropAreas.add(cropArea);
        invalidate();
    }
}
