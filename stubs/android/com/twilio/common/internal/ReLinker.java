/*
 * Stand-in for the ReLinker loader under com.twilio.common.internal (Twilio Common is not served):
 * loads a native library by name from the app's library path. Twilio's native library itself
 * is not shipped.
 */
package com.twilio.common.internal;

import android.content.Context;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
