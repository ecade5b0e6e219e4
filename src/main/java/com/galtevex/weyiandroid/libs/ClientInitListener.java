/*
 * Drives video client start-up for a connection: once the client is initialized it asks the
 * connection's task to build an access manager, and once access is ready it copies that manager
 * onto the connection and replaces any existing conversations client with a new one that listens
 * for invites.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

    class ClientInitListener implements VideoCallback {
        final WeyiConnection connection;

        ClientInitListener(WeyiConnection owner)
        {
            this.connection=owner;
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

            // The old client's listener is cleared before the client is dropped, so its events no
            // longer reach this connection.
            if(connection.twilioClient!=null) {
                connection.twilioClient.setListener(null);
                connection.twilioClient = null;
            }
            // The new client's invite listener holds this object, which is how it reaches the
            // connection.
            connection.twilioClient = connection.connectionTask.createConversationsClient(new ClientInviteListener(this));
            connection.twilioClient.listen();
        }

        @Override
        public void onError(String s) {

        }

    }
