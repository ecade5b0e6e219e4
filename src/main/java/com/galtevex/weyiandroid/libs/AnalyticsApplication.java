/*
 * Installs multidex support as soon as the base context is attached, before onCreate, and hands
 * out a single analytics tracker that is created lazily on first request and reused after that.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends MultiDexApplication
{
    private Tracker tracker;

    /**
     * Synchronized so that two threads asking at once cannot each create their own tracker.
     */
    public synchronized Tracker getTracker()
    {
        if (this.tracker == null)
        {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }

        return this.tracker;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
