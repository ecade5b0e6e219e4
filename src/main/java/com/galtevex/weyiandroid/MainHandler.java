/*
 * Spawns a MainNotificationCheckThread for message 12288, and the thread requeues 12288 on
 * notificationHandler while it still lacks a registration id.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainPageActivityLite activity;

    MainHandler(MainPageActivityLite activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 12288)
        {
            new MainNotificationCheckThread(this).start();
        }
    }
}
