package com.galtevex.weyiandroid.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image, zooms it by pinching (ImageScaleListener) between minScale
 * and maxScale and drags it within the view (ImageTouchListener); a short tap clicks it and a
 * long one long-clicks it.
 */
public class MyImageView extends ImageView {

    Matrix matrix = new Matrix();
    /** 0 none, 1 drag, 2 zoom. */
    int mode = 0;
    PointF last = new PointF();
    PointF start = new PointF();
    long touchDownTime;
    float minScale = 1f;
    float maxScale = 3f;
    float saveScale = 1f;
    /** The fitted image's size at scale 1. */
    float origWidth, origHeight;
    float viewWidth, viewHeight;
    ScaleGestureDetector scaleDetector;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener(this));
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ImageTouchListener(this));
    }

    /**
     * Keeps the image inside the view: a translation that leaves a gap at an edge is taken back.
     */
    void fixTranslation() {
        float[] m = new float[9];
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        float fixX = limitTranslation(transX, viewWidth, origWidth * saveScale);
        float fixY = limitTranslation(transY, viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0)
            matrix.postTranslate(fixX, fixY);
    }

    private float limitTranslation(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) return minTrans - trans;
        if (trans > maxTrans) return maxTrans - trans;
        return 0;
    }

    /**
     * No drag along an axis where the image fits in the view.
     */
    float limitDrag(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) return 0;
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zoomed image keeps its state across measures; at scale 1 it is fitted and centred.
        if (saveScale != 1f || viewWidth == 0 || viewHeight == 0) return;
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        int bmWidth = drawable.getIntrinsicWidth();
        int bmHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / bmWidth, viewHeight / bmHeight);
        matrix.setScale(scale, scale);
        origWidth = scale * bmWidth;
        origHeight = scale * bmHeight;
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }
}
