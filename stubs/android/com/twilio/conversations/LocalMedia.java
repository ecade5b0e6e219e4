/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.LocalMedia (the video SDK is not
 * served): the app's own camera tracks and microphone mute.
 */
package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's local video tracks and a mute flag; adding a track posts the listener's added
 * callback to the main looper when a listener is set.
 */
public class LocalMedia {

    public interface Listener {
        void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack videoTrack);

        void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack videoTrack);

        void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack videoTrack,
                                    TwilioConversationsException e);
    }

    private final Listener listener;
    private final List<LocalVideoTrack> localVideoTracks = new ArrayList<LocalVideoTrack>();
    private boolean muted;

    public LocalMedia(Listener listener) {
        this.listener = listener;
    }

    public void addLocalVideoTrack(final LocalVideoTrack track) {
        localVideoTracks.add(track);
        TwilioConversationsClient.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLocalVideoTrackAdded(LocalMedia.this, track);
                }
            }
        });
    }

    public List<LocalVideoTrack> getLocalVideoTracks() {
        return localVideoTracks;
    }

    public void mute(boolean on) {
        muted = on;
    }

    public boolean isMuted() {
        return muted;
    }
}
