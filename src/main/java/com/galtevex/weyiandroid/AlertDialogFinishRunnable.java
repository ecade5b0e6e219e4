/*
 * Closes the alert dialog activity when the network is available; otherwise it asks the activity
 * to schedule another exit attempt instead of finishing.
 */
package com.galtevex.weyiandroid;

class AlertDialogFinishRunnable implements Runnable {

    final AlertDialogActivity activity;

    AlertDialogFinishRunnable(AlertDialogActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.isNetworkAvailable()) {
            activity.finish();
        } else {
            activity.scheduleExit();
        }
    }
}
