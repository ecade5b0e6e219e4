package com.twilio.client;

/**
 * Reports the state of a pending or active connection.
 */
public interface ConnectionListener {
    /**
     * Called when the connection is in the connecting state.
     * @param connection connection
     */
    void onConnecting(Connection connection);

    /**
     * Called on an error that impacts a pending or established connection.
     * @param connection connection
     * @param errorCode error code
     * @param errorMessage error reason
     */
    void onError(Connection connection, int errorCode, String errorMessage);

    /**
     * Called when the connection is established.
     *
     * @param connection connection
     */
    void onConnected(Connection connection);

    /**
     * Called when the connection is disconnected.
     *
     * @param connection connection
     */
    void onDisconnected(Connection connection);
}
