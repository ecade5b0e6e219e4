/*
 * Stand-in for Twilio Client's com.twilio.client.impl.analytics.MetricEvent (the voice SDK is not
 * served): one batch of call stats with its labels, as the in-tree MetricsPublisher builds it.
 */
package com.twilio.client.impl.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricEvent {
    private final String callSid;
    private final String productName;
    private final String eventName;
    private final String groupName;
    private final Constants.SeverityLevel level;
    private final String payLoadType;
    private final JSONArray payload = new JSONArray();

    private MetricEvent(Builder b) {
        this.callSid = b.callSid;
        this.productName = b.productName;
        this.eventName = b.eventName;
        this.groupName = b.groupName;
        this.level = b.level;
        this.payLoadType = b.payLoadType;
    }

    public void addStatsToPayload(JSONObject stats) {
        payload.put(stats);
    }

    public JSONArray getPayload() {
        return payload;
    }

    /** Null when the event cannot be written as JSON. */
    public JSONObject toJSONObject() {
        try {
            JSONObject o = new JSONObject();
            o.put("callsid", callSid);
            o.put("product_name", productName);
            o.put("event_name", eventName);
            o.put("group", groupName);
            o.put("level", level == null ? null : level.name());
            o.put("payload_type", payLoadType);
            o.put("timestamp", System.currentTimeMillis());
            o.put("payload", payload);
            return o;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Builder {
        private String callSid;
        private String productName;
        private String eventName;
        private String groupName;
        private Constants.SeverityLevel level;
        private String payLoadType;

        public Builder callSid(String callSid) {
            this.callSid = callSid;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder level(Constants.SeverityLevel level) {
            this.level = level;
            return this;
        }

        public Builder payLoadType(String payLoadType) {
            this.payLoadType = payLoadType;
            return this;
        }

        public MetricEvent build() {
            return new MetricEvent(this);
        }
    }
}
