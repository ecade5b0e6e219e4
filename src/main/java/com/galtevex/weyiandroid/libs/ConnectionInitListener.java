/*
 * Drives a two-step Twilio client start-up for a WeyiConnection: once the client reports it is
 * initialized, an access manager is created, and when that is ready a new conversations client is
 * built and told to listen for invitations.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

class ConnectionInitListener implements VideoCallback {
    final WeyiConnection connection;

    ConnectionInitListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onInitialized() {
        Log.i("MyService", "client initialize...");
        connection.connectionTask.createAccessManager();
    }

    @Override
    public void onAccessReady() {
        Log.i("MyService", "Access manager initialized...");
        connection.accessManager = connection.connectionTask.accessManager;
        // An earlier client is detached from its listener and dropped before its replacement is
        // made.
        if (connection.twilioClient != null) {
            connection.twilioClient.setListener(null);
            connection.twilioClient = null;
        }

        connection.twilioClient = connection.connectionTask.createConversationsClient(new TwilioInviteListener(this));
        connection.twilioClient.listen();
    }

    @Override
    public void onError(String errorMessage) {
    }
}
