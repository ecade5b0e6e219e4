package com.galtevex.weyiandroid.support;

import android.content.Context;

import com.galtevex.weyiandroid.utils.ExceptionFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.p;

/**
 * Installed as the default uncaught exception handler: logs the crash, sends it to analytics as
 * a fatal exception hit and then hands the throwable on to the handler that was installed before.
 * An earlier CrashReporter given as that handler is replaced, not wrapped, so screens that install
 * one on every creation report each crash once. The tracker may be given as Tracker or as p, since
 * Tracker is a p.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final p tracker;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(p tracker, Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.tracker = tracker;
        this.previousHandler = previousHandler instanceof CrashReporter
                ? ((CrashReporter) previousHandler).previousHandler : previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String description = ExceptionFormatter.format(thread.getName(), e);
        Logger2.getInstance().log(description + ": " + e.getMessage(), 'e', "Weyi-CrashReporter..", true);
        tracker.a(new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(true)
                .build());
        // With no earlier handler there is nobody to hand the crash on to.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }
}
