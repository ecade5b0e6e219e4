package com.twilio.client;

/**
 * Enumeration of connection states
 */
public enum ConnectionState {
    /**
     * Initial state
     */
    PENDING,

    /**
     * The Connection is being established.
     */
    CONNECTING,

    /**
     * The Connection is now up.
     */
    CONNECTED,

    /**
     * The Connection has been disconnected.
     */
    DISCONNECTED}
