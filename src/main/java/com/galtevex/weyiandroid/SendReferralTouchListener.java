/*
 * Adds press feedback to SendReferralActivity's region button and turns a released touch into
 * onRegionClick. Down tints the button translucent black with SRC_ATOP, up clears the tint and
 * fires the click, and cancel only clears the tint.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class SendReferralTouchListener implements View.OnTouchListener {

    final SendReferralActivity activity;

    SendReferralTouchListener(SendReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.regionButton.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            activity.regionButton.clearColorFilter();
            activity.onRegionClick(view);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.regionButton.clearColorFilter();
        }
        // Every event is consumed, so the button's normal click path never runs and a gesture that
        // ends in cancel opens nothing.
        return true;
    }
}
