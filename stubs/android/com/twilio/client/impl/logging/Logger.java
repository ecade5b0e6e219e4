/*
 * Stand-in for Twilio Client's com.twilio.client.impl.logging.Logger (the voice SDK is not
 * served): writes to android.util.Log under the class's simple name.
 */
package com.twilio.client.impl.logging;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class cls) {
        return new Logger(cls.getSimpleName());
    }

    public void v(String msg) {
        Log.v(tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void w(String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
