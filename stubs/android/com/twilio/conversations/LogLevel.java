/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.LogLevel (the video SDK is not
 * served): the SDK's log levels.
 */
package com.twilio.conversations;

public enum LogLevel {
    DEBUG
}
