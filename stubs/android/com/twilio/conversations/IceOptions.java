/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.IceOptions (the video SDK is not
 * served): only the type the in-tree ClientOptionsInternal names.
 */
package com.twilio.conversations;

public class IceOptions {
}
