/*
 * Forwards Twilio call events for a call accepted by AcceptConnectionTask to the WeyiConnection's
 * service listener, reaching the connection through that task. Connecting is ignored. Connected,
 * disconnected and error events each notify the listener and pass the connection's selfService.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;

class ConnectionStateListener implements ConnectionListener {
    final AcceptConnectionTask parent;

    ConnectionStateListener(AcceptConnectionTask task) {
        this.parent = task;
    }

    @Override
    public void onConnecting(Connection connection) {
    }

    /**
     * No timer is touched on connect; listenTimer is stopped only when the call ends or fails.
     */
    @Override
    public void onConnected(Connection connection) {
        if (this.parent.connection.serviceListener != null) {
            this.parent.connection.serviceListener.onCallConnected(this.parent.connection.selfService);
        }
    }

    @Override
    public void onDisconnected(Connection connection) {
        // Both end paths stop and clear listenTimer before notifying; onError reports
        // onCallFailed rather than onCallDisconnected.
        if (this.parent.connection.listenTimer != null) {
            this.parent.connection.listenTimer.cancel();
            this.parent.connection.listenTimer = null;
        }
        if (this.parent.connection.serviceListener != null) {
            this.parent.connection.serviceListener.onCallDisconnected(this.parent.connection.selfService);
        }
    }

    @Override
    public void onError(Connection connection, int i, String s) {
        if (this.parent.connection.listenTimer != null) {
            this.parent.connection.listenTimer.cancel();
            this.parent.connection.listenTimer = null;
        }
        if (this.parent.connection.serviceListener != null) {
            this.parent.connection.serviceListener.onCallFailed(this.parent.connection.selfService);
        }
    }
}
