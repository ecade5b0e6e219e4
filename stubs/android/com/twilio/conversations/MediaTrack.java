/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.MediaTrack (the video SDK is not
 * served): an audio or video track that can be enabled or disabled.
 */
package com.twilio.conversations;

public class MediaTrack {
    boolean enabled = true;
}
