/*
 * Receives messages for a NotificationAlertActivity. A message whose what code is 4352 starts an
 * ActivityFinisherThread that closes that activity, and every other code is ignored.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class NotificationHandler extends Handler {

    final NotificationAlertActivity activity;

    NotificationHandler(NotificationAlertActivity activity) {

        this.activity = activity;

    }

    @Override
    public void handleMessage(Message message) {

        if (message.what == 4352) {

            ActivityFinisherThread authFinisher = new ActivityFinisherThread(this);
            authFinisher.start();

        }

    }

}
