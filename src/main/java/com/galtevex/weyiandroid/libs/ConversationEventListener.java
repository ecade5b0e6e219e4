/*
 * Forwards conversation events to the connection's conversation callback and logs each one. A
 * newly connected participant first gets a track listener from the connection, so its media events
 * flow on through ParticipantTrackListener. An ended conversation cancels and clears the listen
 * timer, then is reported through onConversationError with whatever exception came with it. Each
 * forward is skipped when no conversation callback is set.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;

    class ConversationEventListener implements Conversation.Listener {
        final WeyiConnection connection;

        ConversationEventListener(WeyiConnection connection)
        {
            this.connection = connection;
        }

        @Override
        public void onParticipantConnected(Conversation conversation, Participant participant) {
            Log.i("MyService", "onParticipantAdded " + participant.getIdentity());
            // The listener is attached before the callback is told, so the participant already has
            // it when the callback sees the participant.
            participant.setParticipantListener(connection.createParticipantListener());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onParticipantConnected(conversation, participant);
        }

        @Override
        public void onFailedToConnectParticipant(Conversation conversation, Participant participant, TwilioConversationsException e) {
            Log.i("MyService", "onFailToConnectParticipant " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onParticipantError( conversation, participant, e);
        }

        @Override
        public void onParticipantDisconnected(Conversation conversation, Participant participant) {
            Log.i("MyService", "onParticipantDisconnected " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onParticipantDisconnected( conversation, participant);
        }

        @Override
        public void onConversationEnded(Conversation conversation, TwilioConversationsException e) {
            Log.i("MyService", "onConversationEnded ");

            // Setting the timer to null after cancelling it lets other code, such as the
            // next-action handling, tell that no listen timer is running.
            if(connection.listenTimer!=null){
                connection.listenTimer.cancel();
                connection.listenTimer=null;
            }
            // The ending is reported through the error callback whether or not an exception came
            // with it.
            if(connection.conversationCallback!=null)
                connection.conversationCallback.onConversationError( conversation, e);
        }
    }
