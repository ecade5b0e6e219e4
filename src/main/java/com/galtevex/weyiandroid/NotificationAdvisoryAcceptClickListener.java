/*
 * Forwards clicks to the activity's onNotificationAcceptBtnClick and passes the clicked view
 * along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class NotificationAdvisoryAcceptClickListener implements View.OnClickListener {

    final NotificationAdvisoryActivity activity;

    NotificationAdvisoryAcceptClickListener(
            NotificationAdvisoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onNotificationAcceptBtnClick(view);
    }

}
