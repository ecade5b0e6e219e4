/*
 * Closes the advisory screen on click and sends its task to the back.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class NotificationAdvisoryDismissClickListener implements View.OnClickListener {

    final NotificationAdvisoryActivity activity;

    NotificationAdvisoryDismissClickListener(
            NotificationAdvisoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.moveTaskToBack(true);
        // Removing queued message 4352 keeps the handler's delayed close from running after this
        // one.
        activity.handler.removeMessages(4352);
    }
}
