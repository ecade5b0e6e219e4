/*
 * Thread started by NotificationAdvisoryHandler for message 4352, which finishes the advisory
 * activity and moves its task to the back.
 */
package com.galtevex.weyiandroid;

class NotificationAdvisoryFinishThread extends Thread {
    final NotificationAdvisoryHandler handler;

    NotificationAdvisoryFinishThread(NotificationAdvisoryHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.finish();
        handler.activity.moveTaskToBack(true);

    }
}
