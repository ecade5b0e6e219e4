/*
 * Stand-in for Twilio Client's com.twilio.client.impl.session.NativeWorkerThread (the voice SDK is
 * not served). The SDK attaches a thread to its native engine with it; the stand-in has no native
 * engine, so there is nothing to attach or detach.
 */
package com.twilio.client.impl.session;

public class NativeWorkerThread {
    public NativeWorkerThread() {
    }

    public void destroy() {
    }
}
