/*
 * Applies pinch zoom to a MyImageView: it sets the view's mode to 2 when a scale gesture begins,
 * multiplies the saved scale by each step's factor, keeps that scale between minScale and
 * maxScale, then posts the step to the view's matrix and calls fixTranslation.
 */
package com.galtevex.weyiandroid.utils;

import android.view.ScaleGestureDetector;

class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final MyImageView view;

    ImageScaleListener(MyImageView imageView) {
        super();
        this.view = imageView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // zoom mode
        this.view.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float mScaleFactor = detector.getScaleFactor();
        float origScale = this.view.saveScale;

        this.view.saveScale *= mScaleFactor;

        // When the scale is clamped, the step is recomputed so the matrix ends exactly at the
        // limit: with saved scale 2.5, max 3 and factor 1.4, the product 3.5 becomes 3 and the
        // factor becomes 3 / 2.5 = 1.2.
        if (this.view.saveScale > this.view.maxScale) {
            this.view.saveScale = this.view.maxScale;
            mScaleFactor = this.view.maxScale / origScale;
        } else if (this.view.saveScale < this.view.minScale) {
            this.view.saveScale = this.view.minScale;
            mScaleFactor = this.view.minScale / origScale;
        }

        // While the scaled image fits inside the view in either dimension, it zooms about the
        // view's centre; otherwise it zooms about the fingers' focus point.
        if ( this.view.origWidth * this.view.saveScale <= this.view.viewWidth || this.view.origHeight * this.view.saveScale <= this.view.viewHeight)
            this.view.matrix.postScale(mScaleFactor, mScaleFactor, this.view.viewWidth / 2, this.view.viewHeight / 2);
        else
            this.view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

        this.view.fixTranslation();
        return true;
    }
}
