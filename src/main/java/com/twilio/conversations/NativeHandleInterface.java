package com.twilio.conversations;

/**
 * Package-private, so only types in this package can implement or see it.
 */
interface NativeHandleInterface {
    /**
     * Provides a reference to native handle of this object necessary for JNI bridging.
     * These are exposed for correct linking against the jni bridging and are not
     * part of the public api
     *
     * @return Native handle representing this object
     */
    public long getNativeHandle();
}
