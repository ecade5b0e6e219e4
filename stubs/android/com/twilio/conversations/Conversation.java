/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.Conversation (the video SDK is not
 * served). Made by an accepted IncomingInvite. A joining participant is reported to the listener
 * and then adds its tracks; disconnect() ends the conversation and calls onConversationEnded, and
 * fail(...) plays it breaking off on the far side.
 */
package com.twilio.conversations;

public class Conversation {

    public interface Listener {
        void onParticipantConnected(Conversation conversation, Participant participant);

        void onFailedToConnectParticipant(Conversation conversation, Participant participant,
                                          TwilioConversationsException e);

        void onParticipantDisconnected(Conversation conversation, Participant participant);

        void onConversationEnded(Conversation conversation, TwilioConversationsException e);
    }

    private final LocalMedia localMedia;
    private Listener listener;
    private boolean ended;

    Conversation(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public void setConversationListener(Listener listener) {
        this.listener = listener;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public boolean isEnded() {
        return ended;
    }

    public void disconnect() {
        if (ended) {
            return;
        }
        ended = true;
        TwilioConversationsClient.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onConversationEnded(Conversation.this, null);
                }
            }
        });
    }

    /** Far side: the conversation breaks off with an error; the listener hears onConversationEnded. */
    public void fail(String reason) {
        if (ended) {
            return;
        }
        ended = true;
        final TwilioConversationsException error = new TwilioConversationsException(reason);
        TwilioConversationsClient.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onConversationEnded(Conversation.this, error);
                }
            }
        });
    }

    void join(Participant participant) {
        if (ended) {
            return;
        }
        if (listener != null) {
            listener.onParticipantConnected(this, participant);
        }
        participant.addTracks(this);
    }
}
