/*
 * Makes the schedule list visible again after MainHideScheduleListRunnable made it invisible.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainShowViewRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainShowViewRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scheduleList.setVisibility(View.VISIBLE);
    }

}
