/*
 * Timer task that ends any live call when it fires: it disconnects every Twilio client connection
 * and the current conversation, skipping whichever of the two is null.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask {
    final WeyiConnection connection;

    ConnectionTimeoutTask(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.twilioSession != null) {
            connection.twilioSession.disconnectAll();
        }
        if (connection.conversation != null) {
            connection.conversation.disconnect();
        }
    }
}
