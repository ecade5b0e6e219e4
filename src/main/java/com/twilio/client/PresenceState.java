package com.twilio.client;

/**
 * Enumeration of presence states
 */
public enum PresenceState {
    /**
     * User is not available.
     */
    OFFLINE,

    /**
     * User is ready to receive incoming calls
     */
    READY,

    /**
     * User is unavailable
     */
    BUSY
}
