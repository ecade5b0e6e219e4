/*
 * Gives the profile image a pressed look and turns a finished touch into a photo click on
 * AccountActivity. Pressing applies a translucent black tint, releasing or cancelling clears it,
 * and only a release calls onProfilePhotoClick.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class AccountPhotoTouchListener implements View.OnTouchListener {
    final AccountActivity activity;

    AccountPhotoTouchListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.profileImage.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            activity.profileImage.clearColorFilter();
            activity.onProfilePhotoClick(view);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.profileImage.clearColorFilter();
        }
        // Returning true consumes every event, so the view's own click handling never fires and
        // this listener is the only path to the click.
        return true;
    }
}
