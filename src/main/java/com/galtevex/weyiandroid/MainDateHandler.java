/*
 * Starts a MainDateCheckThread for each message 4608, and that thread posts the next 4608, so the
 * check keeps repeating.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class MainDateHandler extends Handler {

    final MainPageActivityLite activity;

    MainDateHandler(MainPageActivityLite activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 4608)
            new MainDateCheckThread(this).start();
    }

}
