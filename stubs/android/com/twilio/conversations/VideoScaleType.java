/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.VideoScaleType (the video SDK is not
 * served): how a VideoViewRenderer fits frames into its view.
 */
package com.twilio.conversations;

public enum VideoScaleType {
    ASPECT_FIT
}
