/*
 * Forwards one participant's media track events to the connection's conversation callback and logs
 * each one with the participant's identity. Video and audio track additions and removals go to the
 * callback methods of the same name. An enabled track is reported as onMediaTrackAdded and a
 * disabled track as onMediaTrackRemoved. Each forward is skipped when no conversation callback is
 * set, so events that arrive before a callback is attached are only logged.
 * ConversationEventListener attaches an instance of this listener to every participant that
 * connects.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.VideoTrack;

    class ParticipantTrackListener implements Participant.Listener {
        final  WeyiConnection connection;

        ParticipantTrackListener(WeyiConnection connection)
        {
            this.connection=connection;
        }


        @Override
        public void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack) {
            Log.i("MyService", "onVideoTrackAdded " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onVideoTrackAdded(conversation,  participant, videoTrack);
        }

        @Override
        public void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack) {
            Log.i("MyService", "onVideoTrackRemoved " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onVideoTrackRemoved(conversation,  participant, videoTrack);
        }

        @Override
        public void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack) {
            Log.i("MyService", "onAudioTrackAdded " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onAudioTrackAdded(conversation,  participant, audioTrack);
        }

        @Override
        public void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack) {
            Log.i("MyService", "onAudioTrackRemoved " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onAudioTrackRemoved(conversation,  participant, audioTrack);
        }

        /**
         * Enabling is passed on as an added media track, so the callback sees an enabled track
         * through the same method as a newly added one.
         */
        @Override
        public void onTrackEnabled(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
            Log.i("MyService", "onTrackEnabled " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onMediaTrackAdded(conversation,  participant, mediaTrack);
        }

        /**
         * In the same way, disabling is passed on as a removed media track.
         */
        @Override
        public void onTrackDisabled(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
            Log.i("MyService", "onTrackDisabled " + participant.getIdentity());

            if(connection.conversationCallback!=null)
                connection.conversationCallback.onMediaTrackRemoved(conversation,  participant, mediaTrack);
        }
    }
