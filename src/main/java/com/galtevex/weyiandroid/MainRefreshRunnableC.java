/*
 * Runnable whose only step is asking the main page activity to show its next URL.
 */
package com.galtevex.weyiandroid;

class MainRefreshRunnableC implements Runnable {
    final MainPageActivityLite activity;

    MainRefreshRunnableC(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNextUrl();
    }

}
