/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.IncomingInvite (the video SDK is not
 * served). Made by TwilioConversationsClient.inviteFrom. accept() answers with a Conversation in
 * which the inviter joins and adds a video and an audio track; reject() declines. Its status
 * records what the app did.
 */
package com.twilio.conversations;

public class IncomingInvite {
    private final String from;
    private InviteStatus status = InviteStatus.PENDING;
    private Conversation conversation;

    IncomingInvite(String from) {
        this.from = from;
    }

    public InviteStatus getInviteStatus() {
        return status;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void reject() {
        if (status == InviteStatus.PENDING) {
            status = InviteStatus.REJECTED;
        }
    }

    public void accept(LocalMedia localMedia, final ConversationCallback callback) {
        if (status != InviteStatus.PENDING) {
            final String reason = "Invite is " + status;
            TwilioConversationsClient.post(new Runnable() {
                public void run() {
                    callback.onConversation(null, new TwilioConversationsException(reason));
                }
            });
            return;
        }
        status = InviteStatus.ACCEPTED;
        conversation = new Conversation(localMedia);
        final Conversation started = conversation;
        final Participant inviter = new Participant(from);
        TwilioConversationsClient.post(new Runnable() {
            public void run() {
                callback.onConversation(started, null);
            }
        });
        TwilioConversationsClient.post(new Runnable() {
            public void run() {
                started.join(inviter);
            }
        });
    }
}
