/*
 * Calls resetHideTimer on the fragment that owns the ConnectClickListener which created this
 * runnable.
 */
package com.galtevex.weyiandroid;

class ConnectTaskRunnable implements Runnable {

    final ConnectClickListener parent;

    ConnectTaskRunnable(ConnectClickListener connectClickListener) {
        this.parent = connectClickListener;
    }

    @Override
    public void run() {
        parent.owner.resetHideTimer();
    }
}
