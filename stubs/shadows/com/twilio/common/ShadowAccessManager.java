/*
 * Stand-in for the native part of the project's own com.twilio.common.AccessManager, whose native
 * library (part of the video engine) is not shipped: a Robolectric shadow, registered for every run
 * in robolectric.properties. It keeps the token and reports each new token through AccessManager's
 * onTokenUpdated, as the native side does. A token counts as expired only when it is empty.
 */
package com.twilio.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AccessManager.class)
public class ShadowAccessManager {
    @RealObject
    private AccessManager real;
    private String token;

    @Implementation
    protected long nativeCreate(String token) {
        update(token);
        return 1;
    }

    @Implementation
    protected void nativeUpdateToken(long handle, String token) {
        update(token);
    }

    @Implementation
    protected boolean nativeIsExpired(long handle) {
        return token == null || token.length() == 0;
    }

    private void update(String token) {
        this.token = token;
        ReflectionHelpers.callInstanceMethod(real, "onTokenUpdated", ClassParameter.from(String.class, token));
    }
}
