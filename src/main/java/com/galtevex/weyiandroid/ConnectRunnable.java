/*
 * Wraps a call to the owner's resetHideTimer in a Runnable so it can be posted to a thread.
 */
package com.galtevex.weyiandroid;

class ConnectRunnable implements Runnable {

    final VideoCallFragment owner;

    ConnectRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        owner.resetHideTimer();
    }
}
