/*
 * Stand-in for Twilio Client's com.twilio.client.impl.CallControlManager (the voice SDK is not served):
 * only the type that TwilioClientService's managers hand out.
 */
package com.twilio.client.impl;

public class CallControlManager {
}
