/*
 * Callback contract for a Twilio video conversation. It covers participants connecting and
 * disconnecting, tracks added and removed per participant, errors for a participant or for the
 * whole conversation, and the local camera track starting, stopping or failing.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;
import com.twilio.conversations.VideoTrack;

public interface ConversationListener {
	/**
	 * Each connect or added callback has a matching disconnect or removed callback, for
	 * participants and for audio, media and video tracks alike.
	 */
	public void onParticipantConnected(Conversation conversation, Participant participant) ;
	public void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack);
	public void onMediaTrackAdded(Conversation conversation, Participant participant, MediaTrack mediaTrack);
	public void onParticipantError(Conversation conversation, Participant participant, TwilioConversationsException e);
	public void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack);
	public void onConversationError(Conversation conversation, TwilioConversationsException e);
	/**
	 * The three local-video callbacks receive LocalMedia and its LocalVideoTrack rather than a
	 * Conversation and a Participant.
	 */
	public void onLocalVideoStarted(LocalMedia localMedia, LocalVideoTrack videoTrack);
	public void onLocalVideoError(LocalMedia localMedia, LocalVideoTrack videoTrack, TwilioConversationsException e);
	public void onParticipantDisconnected(Conversation conversation, Participant participant);
	public void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack);
	public void onMediaTrackRemoved(Conversation conversation, Participant participant, MediaTrack mediaTrack);
	public void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack);
	public void onLocalVideoStopped(LocalMedia localMedia, LocalVideoTrack videoTrack);
}
