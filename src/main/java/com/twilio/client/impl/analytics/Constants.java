package com.twilio.client.impl.analytics;

/**
 * Miscellaneous config constants.
 */
public final class Constants {

    /** Severity levels. */
    public enum SeverityLevel {
        /**
         * Declaration order fixes ordinal() and values(), so reordering changes any comparison or
         * index that relies on them.
         */
        INFO,
        DEBUG,
        WARN,
        ERROR
    };

    /** Payload type. */
    public static final String APP_JSON_PAYLOADTYPE = "application/json";

    /** Metrics Gateway. */
    public static final String TWILIO_PROD_METRICS_GW = "metrics-host";

    /** Events Gateway. */
    public static final String TWILIO_PROD_EVENT_GW = "event-host";

    /** Client SDk product name. */
    public static final String CLIENT_SDK_PRODUCT_NAME = "twilio-client-android";
}
