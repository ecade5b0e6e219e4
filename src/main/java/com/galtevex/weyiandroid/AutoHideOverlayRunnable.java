/*
 * Sets the owner's control panel INVISIBLE, which keeps its layout space; AutoHideOverlayTask
 * posts this to the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class AutoHideOverlayRunnable implements Runnable {

    final AutoHideOverlayTask parent;

    AutoHideOverlayRunnable(AutoHideOverlayTask autoHideOverlayTask) {
        this.parent = autoHideOverlayTask;
    }

    @Override
    public void run() {
        parent.owner.controlPanel.setVisibility(View.INVISIBLE);
    }
}
