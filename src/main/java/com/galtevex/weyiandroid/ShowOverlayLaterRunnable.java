/*
 * Sets the owner's control panel VISIBLE, the same effect as ShowOverlayRunnable; it must run on
 * the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowOverlayLaterRunnable implements Runnable {

    final VideoCallFragment owner;

    ShowOverlayLaterRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        owner.controlPanel.setVisibility(View.VISIBLE);
    }
}
