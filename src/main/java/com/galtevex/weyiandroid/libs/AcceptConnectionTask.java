/*
 * Answers an incoming Twilio client call for a WeyiConnection by silencing any ringtone, storing
 * and accepting the call on the shared session, and then attaching a listener for later call
 * events.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Connection;

class AcceptConnectionTask implements Runnable {

    final WeyiConnection connection;
    final Connection twilioConnection;

    AcceptConnectionTask(WeyiConnection connection,
                         Connection twilioConnection) {
        this.connection = connection;
        this.twilioConnection = twilioConnection;
    }

    @Override
    public void run() {
        // Both branches leave ringtone null, and stop() is called only while the ringtone is still
        // playing.
        if (connection.ringtone != null &&
                connection.ringtone.isPlaying()) {
            connection.ringtone.stop();
            connection.ringtone = null;
        } else if (connection.ringtone != null) {
            connection.ringtone = null;
        }
        connection.twilioSession.connection = this.twilioConnection;
        connection.twilioSession.connection.accept();
        connection.twilioSession.connection.setConnectionListener(new ConnectionStateListener(this));
    }
}
