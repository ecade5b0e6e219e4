/*
 * Ends the call through the owner's onEndCallClick, passing null because no view was clicked.
 */
package com.galtevex.weyiandroid;

class ResetCallRunnable implements Runnable {

    final VideoCallFragment owner;

    ResetCallRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        owner.onEndCallClick(null);
    }
}
