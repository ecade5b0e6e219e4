/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.ConversationCallback (the video SDK
 * is not served): answers IncomingInvite.accept, with the conversation or the error.
 */
package com.twilio.conversations;

public interface ConversationCallback {
    void onConversation(Conversation conversation, TwilioConversationsException e);
}
