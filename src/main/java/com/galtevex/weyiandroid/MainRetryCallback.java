/*
 * Retry alert callback: the second button dismisses all dialogs and then calls attachConnection
 * again, while the first does nothing.
 */
package com.galtevex.weyiandroid;

class MainRetryCallback implements AlertActionListener {
    final MainPageActivityLite activity;

    MainRetryCallback(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        // NO-OP
    }

    @Override
    public void onSecondAction() {
        activity.dismissAllDialogs();
        activity.attachConnection();
    }

}
