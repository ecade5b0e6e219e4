package com.twilio.client;

/**
 * Enumeration of parameter names for capability token
 */
public enum CapabilityParameter {
    /**
     * Permission to receive calls.
     */
    INCOMING,

    /**
     * Permission to place an outgoing call.
     */
    OUTGOING,

    /**
     * Expiration of the token.
     */
    EXPIRATION,

    /**
     * Account SID for which the token is generated.
     */
    ACCOUNT_SID,

    /**
     * Application SID.
     */
    APPLICATION_SID,

    /**
     * Application parameters.
     */
    APPLICATION_PARAMETERS,

    /**
     * Client name.
     */
    CLIENT_NAME
}
