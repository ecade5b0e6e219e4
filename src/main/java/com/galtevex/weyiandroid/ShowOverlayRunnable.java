/*
 * Sets the owner's control panel VISIBLE; because it touches a view, it must run on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowOverlayRunnable implements Runnable {

    final VideoCallFragment owner;

    ShowOverlayRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        owner.controlPanel.setVisibility(View.VISIBLE);
    }
}
