/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.AudioOutput (the video SDK is not
 * served): where call audio plays.
 */
package com.twilio.conversations;

public enum AudioOutput {
    SPEAKERPHONE, HEADSET
}
