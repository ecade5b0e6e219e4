/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.CapturerErrorListener (the video SDK
 * is not served): told of camera capturer errors.
 */
package com.twilio.conversations;

public interface CapturerErrorListener {
    void onError(CapturerException e);
}
