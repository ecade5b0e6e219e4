package com.twilio.client;

/**
 * Empty abstract base class.
 */
public abstract class TwilioBase { }
