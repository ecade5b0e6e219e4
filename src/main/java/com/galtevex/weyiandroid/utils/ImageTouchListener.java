/*
 * Handles every touch on a MyImageView: it passes the event to the scale detector, then tracks
 * single-finger drags and classifies taps. Mode 1 means dragging and 0 means idle, while the scale
 * listener sets 2 during a pinch. After every event the view's matrix is applied and the view is
 * invalidated, and the listener consumes all events.
 */
package com.galtevex.weyiandroid.utils;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.support.Logger2;

class ImageTouchListener implements View.OnTouchListener {

    final MyImageView view;

    ImageTouchListener(MyImageView imageView) {
        this.view = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger2.getInstance().log("***onTouchListener Event Triggered....", 'd', "WEYI-MyImageView", false);

        // The detector sees each event first, so during a pinch the mode becomes 2 and ACTION_MOVE
        // does not also pan the image.
        this.view.scaleDetector.onTouchEvent(event);

        //Handle touch events here...
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.view.touchDownTime =  System.currentTimeMillis();

                Logger2.getInstance().log("***onTouchListener Event ACTION_DOWN: " + this.view.touchDownTime + " system...", 'd', "WEYI-MyImageView", false);

                // last follows the most recent drag point, while start keeps the down point that
                // the tap test measures against.
                this.view.last.set(curr);
                this.view.start.set(this.view.last);

                // drag mode
                this.view.mode = 1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a multi-touch gesture ends drag mode, so the finger left
                // down does not pan until a new ACTION_DOWN.
                this.view.mode = 0;
                break;

            case MotionEvent.ACTION_UP:
                long eventUpTime = System.currentTimeMillis();
                long timeDiff = eventUpTime - this.view.touchDownTime;
                
                Logger2.getInstance().log("***onTouchListener Event ACTION_UP....", 'd', "WEYI-MyImageView", false);
                Logger2.getInstance().log("***onTouchListener Event ACTION_UP: " + eventUpTime + " system....", 'd', "WEYI-MyImageView", false);
                Logger2.getInstance().log("***onTouchListener Event ACTION_UP time difference: " + timeDiff + "ms....", 'd', "WEYI-MyImageView", false);

                this.view.mode = 0;

                int xDiff = (int) Math.abs(curr.x - this.view.start.x);
                int yDiff = (int) Math.abs(curr.y - this.view.start.y);

                Logger2.getInstance().log("***onTouchListener Event ACTION_UP X difference: " + xDiff + " and Y difference: " + yDiff + "...", 'd', "WEYI-MyImageView", false);

                // Movement under 50 px on both axes counts as a tap: down at (100,100) and up at
                // (120,130) after 1200 ms is a long click, after 300 ms it is a click, and after
                // moving 60 px in x it is neither.
                if(xDiff < 50 && yDiff < 50 && timeDiff > 1000){
                    Logger2.getInstance().log("***onTouchListener Event ACTION_UP LongClick:" + timeDiff + "ms....", 'd', "WEYI-MyImageView", false);
                    this.view.performLongClick();
                }else if(xDiff < 50 && yDiff < 50){
                    Logger2.getInstance().log("***onTouchListener Event ACTION_UP onClick:" + timeDiff + "ms....", 'd', "WEYI-MyImageView", false);
                    this.view.performClick();
                }

                // Clears the stored down time once the gesture has been classified.
                this.view.touchDownTime = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                Logger2.getInstance().log("***onTouchListener Event ACTION_MOVE....", 'd', "WEYI-MyImageView", false);

                if (this.view.mode == 1) {
                    float deltaX = curr.x - this.view.last.x;
                    float deltaY = curr.y - this.view.last.y;
                    float scaleWidth = this.view.origWidth * this.view.saveScale;
                    float scaleHeight = this.view.origHeight * this.view.saveScale;

                    // The finger delta is passed to limitDrag along with the view size and the
                    // scaled image size for each axis.
                    float dx = this.view.limitDrag(deltaX, this.view.viewWidth, scaleWidth);
                    float dy = this.view.limitDrag(deltaY, this.view.viewHeight, scaleHeight);

                    this.view.matrix.postTranslate(dx, dy);

                    this.view.fixTranslation();

                    // last is updated only after a move is applied, so each delta is measured from
                    // the previous move rather than from the down point.
                    this.view.last.set(curr.x, curr.y);
                }
                break;
        }

        this.view.setImageMatrix(this.view.matrix);

        //Indicate event was handled
        this.view.invalidate();

        return true;
    }

}
