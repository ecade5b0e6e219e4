/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.LocalVideoTrack (the video SDK is
 * not served): the app's camera track; enable(false) pauses it.
 */
package com.twilio.conversations;

public class LocalVideoTrack extends VideoTrack {
    public LocalVideoTrack(CameraCapturer cameraCapturer) {
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }
}
