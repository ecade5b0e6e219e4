/*
 * Stand-in for Twilio Client's com.twilio.client.PresenceEvent (the voice SDK is not served):
 * only the type PresenceListener.onPresenceChanged names; the stand-in sends no presence events.
 */
package com.twilio.client;

public class PresenceEvent {
}
