// Stand-in for the Google Analytics Tracker: hits are kept in memory, in the order they were
// sent, where a test can read them; nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker extends p {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Stores a copy of the hit with the tracking id and the current screen name added. */
    public void send(Map<String, String> hit) {
        Map<String, String> stored = new HashMap<String, String>(hit);
        stored.put("&tid", trackingId);
        if (screenName != null) {
            stored.put("&cd", screenName);
        }
        synchronized (hits) {
            hits.add(stored);
        }
    }

    @Override
    public void a(String screenName) {
        setScreenName(screenName);
    }

    @Override
    public void a(Map<String, String> hit) {
        send(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
