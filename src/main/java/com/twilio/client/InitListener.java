package com.twilio.client;

/**
 * This interface is used to receive SDK initialization status.
 *
 */

public interface InitListener {
    /**
     * Success callback; a failure instead arrives through onInitializationError with its cause.
     */
    void onInitialized();
    void onInitializationError(Exception error);
}
