/*
 * Callbacks a WeyiConnection user implements to hear about search, confirmation, call, data
 * refresh, version and session events. The listeners in this package call it only after checking
 * that the connection's serviceListener is set. onConfirmed may receive either the connection
 * itself or its selfService.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.IncomingInvite;

import org.json.JSONObject;

public interface WeyiConnectionListener {
	public void onConfirmed(WeyiConnection connection);

	public void onCallConnected(WeyiConnection connection);

	public void onCallDisconnected(WeyiConnection connection);

	public void onCallFailed(WeyiConnection connection);

	public void onCallEnded(WeyiConnection connection);

	public void onCallRinging(WeyiConnection connection);

	public void onRequestFailed();

	public void onServiceListStarted();

	/**
	 * needsRefresh is true when ServiceListListener changed or cleared any list entry;
	 * ImageDataListener passes false after filling one image.
	 */
	public void onDataRefreshed(boolean needsRefresh);

	public void onTaskUpdated(int taskId, int taskType);

	public void onTick();

	public void onIncomingInvite(IncomingInvite invite);

	public void onDisplayUrls(JSONObject taskArray);

	public void onConnectionStatus(WeyiConnection connection, String sessionName);

	public void onVersionUpdateRequired(String newVersion, String downloadLink);

	public void onPollRequested();

	public void onLoggedOut();

	public void onCompleted();

	public void onReady();

	public void onMessage(String from);

	/**
	 * A DPT task recovered from the server (Provider/Recovery) is now currentTask.
	 */
	public void onTaskReady(WeyiConnection connection);

	public void onSessionAborted();

	public void onNextActionReceived();

	public void onNextActionFailed();

	public void onOtherPartyOnline();

	public void onOtherPartyOffline();

	public void onTextSessionPending(int textSessionId, int textBlockId);
}
