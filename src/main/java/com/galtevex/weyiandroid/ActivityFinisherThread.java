/*
 * Runs on a separate thread to finish the NotificationAlertActivity held by the given handler and
 * then send that activity's task to the back.
 */
package com.galtevex.weyiandroid;

class ActivityFinisherThread extends Thread {

    final NotificationHandler handler;

    ActivityFinisherThread(NotificationHandler handler) {

        this.handler = handler;

    }

    @Override
    public void run() {

        handler.activity.finish();
        handler.activity.moveTaskToBack(true);

    }

}
