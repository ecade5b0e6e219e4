/*
 * Shows the main page web view again, reversing the INVISIBLE state set by
 * MainHideWebViewRunnable.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainShowWebViewRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainShowWebViewRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.urlWebView.setVisibility(View.VISIBLE);
    }

}
