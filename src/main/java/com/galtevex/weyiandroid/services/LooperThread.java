/*
 * Background thread with its own Looper, whose SocketCheckHandler gets its first 4096 message 15 s
 * after the thread starts, beginning the service's repeating connection checks. handler is
 * assigned inside run, so it stays null until then.
 */
package com.galtevex.weyiandroid.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperThread extends Thread {

    final NotificationService service;
    Handler handler;

    LooperThread(NotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        Looper.prepare();

        // The handler is created after Looper.prepare, so it binds to this thread's looper and
        // every check it runs executes on this thread.
        handler = new SocketCheckHandler(this);
        if (!Thread.currentThread().isInterrupted())
            handler.sendMessageDelayed(Message.obtain(handler, 4096), 15000L);

        Looper.loop();
    }
}
