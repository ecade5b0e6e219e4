/*
 * Checks for a change of day every 6000 ms: when the day of month differs from calendarStart, it
 * stores the new date and asks for today's schedule, then requeues message 4608 on delayedHandler.
 */
package com.galtevex.weyiandroid;

import android.os.Message;

import java.util.Calendar;

class MainDateCheckThread extends Thread {
    final MainDateHandler handler;

    MainDateCheckThread(MainDateHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.calendarEnd = Calendar.getInstance();
        // Removing any queued 4608 first keeps only a single check pending.
        handler.activity.delayedHandler.removeMessages(4608);

        if (handler.activity.calendarStart.get(Calendar.DAY_OF_MONTH) != handler.activity.calendarEnd.get(Calendar.DAY_OF_MONTH)) {
            handler.activity.calendarStart = handler.activity.calendarEnd;
            handler.activity.sendScheduleFetchBroadcast();
        }

        handler.activity.delayedHandler.sendMessageDelayed(Message.obtain(handler.activity.delayedHandler, 4608), 6000L);

    }

}
