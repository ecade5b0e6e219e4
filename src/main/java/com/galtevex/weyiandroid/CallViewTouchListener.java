/*
 * Lets the user drag a video view around the screen and snaps it to the nearer side when released.
 * A short touch that barely moves counts as a tap and swaps the video tracks.
 */
package com.galtevex.weyiandroid;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class CallViewTouchListener implements View.OnTouchListener {

    final VideoCallFragment owner;

    CallViewTouchListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so multi-touch actions still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                owner.startTime = System.currentTimeMillis();
                // startX and lastX get the view-minus-pointer offsets for x and y. startY and
                // lastY get the raw pointer x and y.
                owner.startX=view.getX()-event.getRawX();
                owner.lastX=view.getY()-event.getRawY();
                owner.startY = event.getRawX();
                owner.lastY = event.getRawY();

                Log.i("LocalTouch", "Motion is " + String.valueOf(event.getAction()) + " Pointer X is" + owner.startY + " Pointer Y is" + owner.lastY);

                break;

            // For example, with screenWidth 1080, a view 300 wide at x 600 has its centre at 750,
            // which is above 540, so it snaps to x 780.
            case MotionEvent.ACTION_UP:

                // Snap to the nearer side of the screen
                if (view.getX() + view.getWidth() / 2 > owner.screenWidth / 2)
                    view.animate().x(owner.screenWidth - view.getWidth()).y(view.getY()).setDuration(0).start();
                else
                    view.animate().x(0).y(view.getY()).setDuration(0).start();

                Log.i("LocalTouch", "Motion is " + String.valueOf(event.getAction()) + " Pointer X is" + event.getRawX() + " Pointer Y is" + event.getRawY());

                //Swap feeds, if its less than a tap
                if ((System.currentTimeMillis() - owner.startTime < 1000) && (Math.abs(event.getRawX() - owner.startY) < 10) && (Math.abs(event.getRawY() - owner.lastY) < 10)) {
                    // Reached only after the snap, for a touch shorter than 1000 ms that moved
                    // less than 10 px on each axis.
                    owner.swapVideoTracks();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that would push any edge off screen is dropped rather than clamped, so
                // the view stays where it was.
                if (event.getRawX() + owner.startX >= 0 && (event.getRawX() + owner.startX) <= (owner.screenWidth - view.getWidth()) && (event.getRawY() + owner.lastX) >= 0 && (event.getRawY() + owner.lastX) <= (owner.screenHeight - view.getHeight())) {
                    view.animate().x(event.getRawX() + owner.startX).y(event.getRawY() + owner.lastX).setDuration(0).start();
                }
                break;

            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
