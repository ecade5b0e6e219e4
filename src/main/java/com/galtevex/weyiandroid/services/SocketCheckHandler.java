/*
 * Handler on the LooperThread: for message 4096 it runs the service's connection check, then
 * reposts 4096 fifteen seconds later, which forms the repeating check loop.
 */
package com.galtevex.weyiandroid.services;

import android.os.Handler;
import android.os.Message;

import com.galtevex.weyiandroid.support.Logger2;

class SocketCheckHandler extends Handler {
    final LooperThread thread;

    SocketCheckHandler(LooperThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4096) {
            thread.service.checkConnectionStatus();
            Logger2.getInstance().log("(1)Handler looped, checking socket...", 'd', "Weyi-NotificationSrv", false);
            // Removing pending 4096 messages first keeps a single check scheduled even if an extra
            // one was posted.
            thread.handler.removeMessages(4096);
            thread.handler.sendMessageDelayed(Message.obtain(thread.handler, 4096), 15000L);
        }
    }
}
