/*
 * Relays local video track events from a Twilio Conversations LocalMedia to the WeyiConnection's
 * conversationCallback. Each of the three events (track added, removed, error) maps to one
 * callback method with the same arguments. Each event is dropped when no callback is set.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.TwilioConversationsException;

class LocalMediaListener implements LocalMedia.Listener {
    final WeyiConnection connection;

    LocalMediaListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack localVideoTrack) {
        if (this.connection.conversationCallback != null) {
            this.connection.conversationCallback.onLocalVideoStarted(localMedia, localVideoTrack);
        }
    }

    @Override
    public void onLocalVideoTrackRemoved(LocalMedia localMedia,
                                         LocalVideoTrack localVideoTrack) {
        if (this.connection.conversationCallback != null) {
            this.connection.conversationCallback.onLocalVideoStopped(localMedia, localVideoTrack);
        }
    }

    /**
     * The TwilioConversationsException is handed on unchanged and nothing is logged here, so the
     * callback is the only place the error surfaces.
     */
    @Override
    public void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack localVideoTrack,
                                       TwilioConversationsException e) {
        if (this.connection.conversationCallback != null) {
            this.connection.conversationCallback.onLocalVideoError(localMedia, localVideoTrack,
                    e);
        }
    }

}
