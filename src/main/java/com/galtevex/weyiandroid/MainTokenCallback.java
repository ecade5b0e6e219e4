/*
 * Answers an incoming request shown in an alert: the first button accepts and the second declines
 * the stored ContactInfo through activity.connection.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ContactInfo;

class MainTokenCallback implements AlertActionListener {
    final ContactInfo callback;

    final MainPageActivityLite activity;

    MainTokenCallback(MainPageActivityLite activity, ContactInfo callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFirstAction() {
        // ACCEPT BUTTON
        if (activity.connection != null) {
            // Both answers refresh the UI and mark the session active before replying, and with no
            // connection neither button has any effect.
            activity.refreshUi();
            activity.userSession.setActive(true);
            activity.connection.acceptRequest(this.callback);
        }
    }

    @Override
    public void onSecondAction() {
        // DECLINE BUTTON
        if (activity.connection != null) {
            activity.userSession.setActive(true);
            activity.refreshUi();
            activity.connection.declineRequest(this.callback);
        }

    }

}
