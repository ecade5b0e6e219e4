/*
 * Completes a conversation creation: on success it stores the conversation on the connection and
 * attaches a new event listener, and on error it passes the conversation and exception to the
 * conversation callback if one is set.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.TwilioConversationsException;

    class ConversationCreateCallback implements ConversationCallback {

        final WeyiConnection connection;

        ConversationCreateCallback(WeyiConnection connection)
        {
            this.connection = connection;
        }

        @Override
        public void onConversation(Conversation conversation, TwilioConversationsException e) {
            // A null exception is the success case; on error the connection's stored conversation
            // is left as it was.
            if(e==null) {
                connection.conversation = conversation;
                connection.conversation.setConversationListener( connection.createConversationListener());
            }
            else if(connection.conversationCallback!=null)
                connection.conversationCallback.onConversationError(conversation,e);
        }
    }
