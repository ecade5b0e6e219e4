/*
 * Sets the owner's halo frame to GONE, which, unlike INVISIBLE, also frees its layout space.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideControlsRunnable implements Runnable {

    final VideoCallFragment owner;

    HideControlsRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        owner.haloFrame.setVisibility(View.GONE);
    }
}
