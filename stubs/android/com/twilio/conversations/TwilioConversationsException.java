/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.TwilioConversationsException (the
 * video SDK is not served): an error of a conversation, invite or track.
 */
package com.twilio.conversations;

public class TwilioConversationsException extends Exception {
    public TwilioConversationsException(String message) {
        super(message);
    }
}
