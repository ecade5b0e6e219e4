/*
 * Closes the advisory screen when the display turns off: each received action is logged, and on
 * ACTION_SCREEN_OFF the task goes to the back and the activity finishes.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NotificationAdvisoryScreenOffReceiver extends BroadcastReceiver {
    final NotificationAdvisoryActivity activity;

    NotificationAdvisoryScreenOffReceiver(NotificationAdvisoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before it is checked, so any action the receiver gets shows up in
        // the log.
        Log.i("WEYINotification", intent.getAction());

        // check action
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.i("WEYINotification", "Receiver action: SCREEN_OFF...");
            activity.moveTaskToBack(true);
            activity.finish();
        }
    }
}
