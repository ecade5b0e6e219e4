/*
 * On the second alert button, closes all dialogs, disconnects the connection, opens SplashActivity
 * and finishes the main page; the first button does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

class MainSplashRedirectCallback implements AlertActionListener {
    final MainPageActivityLite activity;

    MainSplashRedirectCallback(MainPageActivityLite activity) {
        this.activity = activity;
    }

    public void onFirstAction() {
        // NO-OP
    }

    public void onSecondAction() {
        activity.dismissAllDialogs();
        // connection is used here without a null check, so it must be set before this runs.
        activity.connection.disconnect();
        Intent weyi = new Intent(activity.getApplicationContext(), SplashActivity.class);
        activity.startActivity(weyi);
        activity.activityInstance.finish();
    }

}
