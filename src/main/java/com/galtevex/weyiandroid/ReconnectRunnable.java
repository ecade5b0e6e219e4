/*
 * Calls resetHideTimer on the fragment that owns the ReconnectClickListener which created this
 * runnable.
 */
package com.galtevex.weyiandroid;

class ReconnectRunnable implements Runnable {

    final ReconnectClickListener parent;

    ReconnectRunnable(ReconnectClickListener reconnectClickListener) {
        this.parent = reconnectClickListener;
    }


    @Override
    public void run() {

        parent.owner.resetHideTimer();
    }
}
