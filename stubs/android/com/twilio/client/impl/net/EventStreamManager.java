/*
 * Stand-in for Twilio Client's com.twilio.client.impl.net.EventStreamManager (the voice SDK is
 * not served): only the type that TwilioClientService's managers hand out.
 */
package com.twilio.client.impl.net;

public class EventStreamManager {
}
