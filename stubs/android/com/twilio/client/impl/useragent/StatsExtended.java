/*
 * Stand-in for Twilio Client's com.twilio.client.impl.useragent.StatsExtended (the voice SDK is
 * not served): one stats sample of a call, with the time since the previous sample.
 */
package com.twilio.client.impl.useragent;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsExtended {
    private final JSONObject stats;
    private final String callSid;
    private final long interval;

    public StatsExtended(JSONObject stats, StatsExtended previous, String callSid) {
        this.stats = stats;
        this.callSid = callSid;
        this.interval = previous == null ? 0
                : stats.optLong("timestamp") - previous.stats.optLong("timestamp");
    }

    public JSONObject toJson() {
        try {
            JSONObject o = new JSONObject(stats.toString());
            o.put("callsid", callSid);
            o.put("interval", interval);
            return o;
        } catch (JSONException e) {
            return null;
        }
    }
}
