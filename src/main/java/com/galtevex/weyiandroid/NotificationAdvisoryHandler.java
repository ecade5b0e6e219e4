/*
 * Handles message 4352 by starting a NotificationAdvisoryFinishThread that closes the advisory
 * activity, and ignores other message codes.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class NotificationAdvisoryHandler extends Handler {

    final NotificationAdvisoryActivity activity;

    NotificationAdvisoryHandler(NotificationAdvisoryActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 4352) {
            new NotificationAdvisoryFinishThread(this).start();
        }
    }
}
