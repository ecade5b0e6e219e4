/*
 * Receives conversations-client events for the client built by ClientInitListener and reaches the
 * connection through that owner. When listening starts it reports the video listening status
 * through the connection. An incoming invite is passed to the service listener when one is set.
 * Stop and failure events are only logged, and a cancelled invite is ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

    class ClientInviteListener implements TwilioConversationsClient.Listener {
        final ClientInitListener owner;

        ClientInviteListener(ClientInitListener owner)
        {
            this.owner =owner;
        }

        @Override
        public void onStartListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
            Log.i("MyService", "Start Listening for incoming...");
            owner.connection.sendVideoListeningStatus();
        }

        @Override
        public void onStopListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
            Log.i("MyService", "Stop listening...");
        }

        @Override
        public void onFailedToStartListening(TwilioConversationsClient twilioConversationsClient, TwilioConversationsException e) {
            Log.i("MyService", "Fail to listen" + e.getMessage());
        }

        @Override
        public void onIncomingInvite(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {
            // With no service listener set, the invite is dropped.
            if(owner.connection.serviceListener!=null)
                owner.connection.serviceListener.onIncomingInvite(incomingInvite);
        }

        @Override
        public void onIncomingInviteCancelled(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {

        }
    }
