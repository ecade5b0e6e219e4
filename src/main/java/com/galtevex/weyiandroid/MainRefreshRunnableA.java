/*
 * Runnable that moves the main page on to its next URL by calling showNextUrl on the activity.
 */
package com.galtevex.weyiandroid;

class MainRefreshRunnableA implements Runnable {

    final MainPageActivityLite activity;

    MainRefreshRunnableA(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNextUrl();
    }

}
