/*
 * Makes the schedule list invisible but keeps its space in the layout, and MainShowViewRunnable
 * undoes this.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainHideScheduleListRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainHideScheduleListRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.scheduleList.setVisibility(View.INVISIBLE);
    }

}
