/*
 * Hides the main page web view with INVISIBLE so it keeps its layout space, and
 * MainShowWebViewRunnable reverses this.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainHideWebViewRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainHideWebViewRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.urlWebView.setVisibility(View.INVISIBLE);
    }

}
