package com.twilio.client;

import android.content.Context;

import com.twilio.client.impl.TwilioImpl;

/**
 * This class implements an interface for managing a {@link Device} for phone calls.
 * Prior to using methods on this {@link Twilio} class SDK has to be initialized using the {@link #initialize2(Context, InitListener)} method.
 */
public abstract class Twilio {
    /**
     * Private constructor for utility class
     */
    private Twilio() {
    }

    /**
     * Initializes SDK.
     * SDK must be initialized before it can be used.
     *
     * @param context  Context from which the application is running
     * @param listener listener to receive callbacks on initialization status
     */
    public static void initialize2(Context context, InitListener listener) {
        // Both arguments are checked before the shared implementation is touched, so a null
        // context or listener throws and initialization never starts.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        // Every static method here goes through this one shared TwilioImpl, so the SDK initialized
        // here is the one createDevice2 and getVersion2 use.
        TwilioImpl twilioImpl = TwilioImpl.getInstance();
        twilioImpl.initialize(context, listener);
    }

    /**
     * Create a {@link Device} instance.
     * @param capabilityToken capability token
     * @param listener presence listener
     * @return the created device
     */
    public static Device createDevice2(String capabilityToken, PresenceListener listener) {
        // Nothing is checked here; the token and listener go to the shared implementation as
        // given.
        TwilioImpl twilioImpl = TwilioImpl.getInstance();
        return twilioImpl.createDevice(capabilityToken, listener);
    }

    /**
     * Retrieve version string.
     *
     * @return {@code String} The version string.
     */
    public static String getVersion2() {
        return TwilioImpl.getInstance().getVersion();
    }
}
