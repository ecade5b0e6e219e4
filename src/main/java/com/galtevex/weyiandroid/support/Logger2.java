package com.galtevex.weyiandroid.support;

import android.util.Log;

/**
 * The app's logger. Each line goes to android.util.Log at the level given by its letter:
 * 'v' verbose, 'd' debug, 'i' info, 'w' warning, 'e' error (any other letter logs as info).
 * The app does not say what the last argument of log asks for (callers pass true on most error
 * and warning lines, false on most others), so it changes nothing: every line goes to the log.
 */
public class Logger2 {

    private static Logger2 instance;

    private Logger2() {
    }

    public static synchronized Logger2 getInstance() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    public void log(String text, char level, String tag, boolean flag) {
        int priority;
        switch (level) {
            case 'v':
                priority = Log.VERBOSE;
                break;
            case 'd':
                priority = Log.DEBUG;
                break;
            case 'w':
                priority = Log.WARN;
                break;
            case 'e':
                priority = Log.ERROR;
                break;
            default:
                priority = Log.INFO;
                break;
        }
        // Log.println refuses a null message; e.getMessage() can be one.
        Log.println(priority, tag, String.valueOf(text));
    }
}
