/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.Participant (the video SDK is not
 * served): the far side of a Conversation, reporting the tracks it adds.
 */
package com.twilio.conversations;

public class Participant {

    public interface Listener {
        void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onTrackEnabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);

        void onTrackDisabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);
    }

    private final String identity;
    private Listener listener;

    Participant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setParticipantListener(Listener listener) {
        this.listener = listener;
    }

    /** The participant's camera and microphone come up: one video and one audio track. */
    void addTracks(Conversation conversation) {
        VideoTrack video = new VideoTrack();
        AudioTrack audio = new AudioTrack();
        if (listener != null) {
            listener.onVideoTrackAdded(conversation, this, video);
            listener.onAudioTrackAdded(conversation, this, audio);
        }
    }
}
