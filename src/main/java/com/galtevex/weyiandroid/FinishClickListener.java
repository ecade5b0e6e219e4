/*
 * Closes the schedule-definition activity by calling finish when its view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final DefineScheduleActivity owner;

    FinishClickListener(DefineScheduleActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
