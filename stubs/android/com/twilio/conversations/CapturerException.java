/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.CapturerException (the video SDK is
 * not served): a camera capturer error.
 */
package com.twilio.conversations;

public class CapturerException extends Exception {
}
