/*
 * Listens on a conversations client for invites on behalf of a ConnectionInitListener and reaches
 * the connection through it. Unlike ClientInviteListener, it only logs when listening starts and
 * does not report video listening status. Incoming invites go to the service listener when one is
 * set. Stop and failure events are only logged, and a cancelled invite is ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

    class TwilioInviteListener implements TwilioConversationsClient.Listener {
        final ConnectionInitListener owner;

        TwilioInviteListener(ConnectionInitListener owner)
        {
            this.owner =owner;
        }

        @Override
        public void onStartListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
            Log.i("MyService", "Start Listening for incoming...");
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
