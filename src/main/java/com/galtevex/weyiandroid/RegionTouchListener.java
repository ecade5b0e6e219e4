/*
 * Gives the flag button a pressed look and turns a finished touch into a region click. A
 * translucent black filter is laid over it on press and cleared on release or cancel, and only a
 * release calls onRegionClick.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class RegionTouchListener implements View.OnTouchListener {

    final RegistrationActivity activity;

    RegionTouchListener(RegistrationActivity activity) {

        this.activity = activity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            activity.flagButton.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);

        }else if (event.getAction() == MotionEvent.ACTION_UP) {

            activity.flagButton.clearColorFilter();

            activity.onRegionClick(v);

        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

            activity.flagButton.clearColorFilter();

        }

        // Returning true consumes every event, so the button's own click handling never fires and
        // a release here is the only way to reach onRegionClick.
        return true;

    }

}
