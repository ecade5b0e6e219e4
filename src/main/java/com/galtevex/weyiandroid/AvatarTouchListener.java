/*
 * Gives the avatar image a pressed look and turns a finished touch into a click. A translucent
 * black filter is laid over the image on press and cleared on release or cancel, and only a
 * release calls onAvatarClick.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class AvatarTouchListener implements View.OnTouchListener {

    final ProfileActivity activity;

    AvatarTouchListener(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            activity.avatarView.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);

        }else if (event.getAction() == MotionEvent.ACTION_UP) {

            activity.avatarView.clearColorFilter();

            activity.onAvatarClick(v);

        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

            activity.avatarView.clearColorFilter();

        }

        // Returning true consumes every event, so the view's own click handling never runs and a
        // release here is the only path to onAvatarClick.
        return true;

    }

}
