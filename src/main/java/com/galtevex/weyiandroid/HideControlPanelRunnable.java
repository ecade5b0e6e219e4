/*
 * Sets the owner's control panel INVISIBLE, keeping its layout space; HideOverlayTask posts it to
 * the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideControlPanelRunnable implements Runnable {

    final HideOverlayTask parent;

    HideControlPanelRunnable(HideOverlayTask hideOverlayTask) {
        this.parent = hideOverlayTask;
    }

    @Override
    public void run() {
        parent.owner.controlPanel.setVisibility(View.INVISIBLE);
    }
}
