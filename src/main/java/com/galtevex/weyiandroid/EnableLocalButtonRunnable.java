/*
 * Enables the owner's local video frame; LocalRendererObserver posts it to the UI thread once both
 * feeds have shown a frame.
 */
package com.galtevex.weyiandroid;

class EnableLocalButtonRunnable implements Runnable {

    final LocalRendererObserver parent;

    EnableLocalButtonRunnable(LocalRendererObserver localRendererObserver) {
        this.parent = localRendererObserver;
    }

    @Override
    public void run() {
        parent.owner.localVideoFrame.setEnabled(true);
    }
}
