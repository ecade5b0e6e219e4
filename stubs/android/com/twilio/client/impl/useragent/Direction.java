/*
 * Stand-in for Twilio Client's com.twilio.client.impl.useragent.Direction (the voice SDK is not
 * served): the direction of a call in the in-tree Metric report.
 */
package com.twilio.client.impl.useragent;

public enum Direction {
    INBOUND, OUTBOUND
}
