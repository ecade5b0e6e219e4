/*
 * Extends the client options with an untyped map of extra options, set at construction, optionally
 * alongside ICE options, or replaced later.
 */
package com.twilio.conversations.internal;

import com.twilio.conversations.ClientOptions;
import com.twilio.conversations.IceOptions;

import java.util.Map;

public class ClientOptionsInternal extends ClientOptions {
    /**
     * Raw Map stored and returned as the same reference that was passed in.
     */
    private Map privateOptions;

    public ClientOptionsInternal(Map privateOptions) {
        this.privateOptions = privateOptions;
    }

    public ClientOptionsInternal(IceOptions iceOptions, Map privateOptions) {
        super(iceOptions);
        this.privateOptions = privateOptions;
    }

    public void setPrivateOptions(Map privateOptions) {
        this.privateOptions = privateOptions;
    }

    public Map getPrivateOptions() {
        return privateOptions;
    }
}
