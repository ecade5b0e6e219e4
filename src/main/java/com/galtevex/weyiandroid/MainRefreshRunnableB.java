/*
 * Runnable that calls showNextUrl on the main page activity, showing the following URL when it is
 * run.
 */
package com.galtevex.weyiandroid;

class MainRefreshRunnableB implements Runnable {
    final MainPageActivityLite activity;

    MainRefreshRunnableB(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNextUrl();
    }

}
