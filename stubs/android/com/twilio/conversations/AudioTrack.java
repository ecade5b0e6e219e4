/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.AudioTrack (the video SDK is not
 * served): a participant's microphone track.
 */
package com.twilio.conversations;

public class AudioTrack extends MediaTrack {
}
