/*
 * Stand-in for Twilio Client's com.twilio.client.impl.useragent.Call (the voice SDK is not
 * served). The stand-in carries no media, so a call's stats are its clock: when it started and
 * when they were read.
 */
package com.twilio.client.impl.useragent;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
    private final long startTime = System.currentTimeMillis();

    public JSONObject getStats() {
        JSONObject stats = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            stats.put("timestamp", now);
            stats.put("duration", now - startTime);
        } catch (JSONException e) {
            // put with a non-null key and a long value does not throw
        }
        return stats;
    }
}
