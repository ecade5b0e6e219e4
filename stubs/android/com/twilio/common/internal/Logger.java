/*
 * Stand-in for Twilio Common's com.twilio.common.internal.Logger (the SDK is not served): writes to
 * android.util.Log under the class's simple name.
 */
package com.twilio.common.internal;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }
}
