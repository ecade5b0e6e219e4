/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.TwilioConversationsClient (the video
 * SDK is not served). A client made from an AccessManager listens for invites once listen() is
 * called and says so through onStartListeningForInvites. inviteFrom(...) plays a client's video
 * invite, which reaches the app through the listener's onIncomingInvite. Callbacks arrive on the
 * main looper. No network, no media: log level and audio output change nothing.
 */
package com.twilio.conversations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twilio.common.AccessManager;

import java.util.ArrayList;
import java.util.List;

public class TwilioConversationsClient {

    public interface Listener {
        void onStartListeningForInvites(TwilioConversationsClient client);

        void onStopListeningForInvites(TwilioConversationsClient client);

        void onFailedToStartListening(TwilioConversationsClient client, TwilioConversationsException e);

        void onIncomingInvite(TwilioConversationsClient client, IncomingInvite invite);

        void onIncomingInviteCancelled(TwilioConversationsClient client, IncomingInvite invite);
    }

    private static boolean initialized;
    private static final List<TwilioConversationsClient> clients = new ArrayList<TwilioConversationsClient>();

    private Listener listener;
    private boolean listening;

    private TwilioConversationsClient(Listener listener) {
        this.listener = listener;
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static TwilioConversationsClient create(AccessManager accessManager, Listener listener) {
        TwilioConversationsClient client = new TwilioConversationsClient(listener);
        clients.add(client);
        return client;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAudioOutput(AudioOutput audioOutput) {
    }

    public boolean isListening() {
        return listening;
    }

    public void listen() {
        if (listening) {
            return;
        }
        listening = true;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onStartListeningForInvites(TwilioConversationsClient.this);
                }
            }
        });
    }

    /**
     * A client with the given identity invites the most recent listening client that has a
     * listener. Returns the invite, or null when no client listens.
     */
    public static IncomingInvite inviteFrom(String identity) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            final TwilioConversationsClient client = clients.get(i);
            if (!client.listening || client.listener == null) {
                continue;
            }
            final IncomingInvite invite = new IncomingInvite(identity);
            post(new Runnable() {
                public void run() {
                    if (client.listener != null) {
                        client.listener.onIncomingInvite(client, invite);
                    }
                }
            });
            return invite;
        }
        return null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
