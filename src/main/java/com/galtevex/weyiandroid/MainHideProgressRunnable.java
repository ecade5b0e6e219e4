/*
 * Makes the waiting fragment's progress view invisible while keeping its layout space, so
 * waitingFragment must already exist.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainHideProgressRunnable implements Runnable {

    final MainPageActivityLite activity;

    MainHideProgressRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.waitingFragment.progressView.setVisibility(View.INVISIBLE);
    }

}
