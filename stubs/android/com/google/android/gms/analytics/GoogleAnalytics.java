// Stand-in for Google Analytics (play-services-analytics) GoogleAnalytics: the service is not
// served, so this only hands out in-memory trackers; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Each tracker keeps the hits sent through it in memory (see Tracker.getHits). */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
