/*
 * One block of a text session: the local typed text, queues of outgoing image and audio items, and
 * records of incoming ones. Client-role items are queued, and the JSON builders drain each of them
 * once. Items from other roles are deduplicated by id, and setImageObject or setAudioObject fills
 * them in after their download completes.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class TextBlock {

	//--------------------------------------------------
	public String text;
	/**
	 * mode and content hold the other side's typed text as applied by TextSession.handleUpdate;
	 * text is the local typed text that buildPayload sends when it changes.
	 */
	public String mode;
	public String content;
	/**
	 * These are raw lists: images and receivedImages hold ImageItem, audios and receivedAudios
	 * hold TaskData, and any other element type fails the casts in the loops below.
	 */
	public ArrayList images;
	public ArrayList audios;
	public ArrayList receivedImages;
	public ArrayList receivedAudios;
	public boolean done;
	public boolean closed;
	public int sessionId;
	public int blockId;
	//-----------------------------------------------------------------
	public TextBlock(int blockId, int sessionId) {

		this.blockId = blockId;
		this.sessionId = sessionId;
		done = false;
		closed = false;
		text = "";
		content = "";
		images = new ArrayList();
		audios = new ArrayList();
		receivedImages = new ArrayList();
		receivedAudios = new ArrayList();
	}
	//-----------------------------------------------------------------
	private void logError(Exception e, String msg, boolean moreInfo, boolean diag) {

		// A blank msg (null, empty or one space) logs only the exception text; with moreInfo, the
		// exception message is placed before msg.
		if (msg != null && !msg.equalsIgnoreCase("") && !msg.equalsIgnoreCase(" ")) {
			if (!moreInfo) {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + msg, 'e', "Acme-TextBlock......", true);
			} else {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + msg, 'e', "Acme-TextBlock......", true);
			}
		} else {
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) 
					+ ": " + e.getMessage(), 'e', "Acme-TextBlock......", true);
		}
	}
	//------------------------------------------------------------
	public JSONArray buildImageJson() {

		JSONObject json = null;
		JSONArray list = new JSONArray();
		try {
			for (Object obj : images) {
				ImageItem item = (ImageItem) obj;
				// Only available items are sent, and the flag is cleared at once. With two queued
				// items of which one is available, the first call returns one entry and the next
				// returns null.
				if (item.available) {
					json = new JSONObject();
					json.put("DeviceImageSendId", item.deviceSendId);
					json.put("TextImageId", item.textImageId);
					json.put("ImageObject", item.imageObject);
					list.put(json);
					item.available = false;
				}
			}
			return ((list.length() == 0) ? null : list);
		} catch (JSONException e) {
			logError(e, null, false, false);
			return null;
		}
	}
	//------------------------------------------------------------
	public JSONArray buildAudioJson() {

		JSONObject json = null;
		JSONArray list = new JSONArray();
		try {
			for (Object obj : audios) {
				TaskData item = (TaskData) obj;
				// TaskData fields carry the audio data here: isDirect marks an item as pending,
				// taskId and status are sent as the send id and audio id, and payload is sent as
				// the audio object.
				if (item.isDirect) {
					json = new JSONObject();
					json.put("DeviceAudioSendId", item.taskId);
					json.put("TextAudioId", item.status);
					json.put("AudioObject", item.payload);
					list.put(json);
					item.isDirect = false;
				}
			}
			return ((list.length() == 0) ? null : list);
		} catch (JSONException e) {
			logError(e, null, false, false);
			return null;
		}
	}
	//-----------------------------------------------------------------
	public boolean send(Role role, ImageItem item) {

		if (role != Role.Client) {
			// Search for a duplicate
			for (Object obj : receivedImages) {
				ImageItem temp = (ImageItem) obj;
				// A linear scan by textImageId; a repeated id returns false, and TextSession uses
				// that to skip downloading the image again.
				if (temp.textImageId == item.textImageId) {
					return false; // Duplicate found
				}
			}
			// Not seen yet, track it
			receivedImages.add(item);
			return true;

		} else {
			images.add(item);
			return true;
		}
	}
	//-----------------------------------------------------------------
	public boolean addAudio(Role role, TaskData item) {

		if (role != Role.Client) {
			// Search for a duplicate
			for (Object obj : receivedAudios) {
				TaskData temp = (TaskData) obj;
				if (temp.status == item.status) {
					return false; // Duplicate found
				}
			}
			// Not seen yet, track it
			receivedAudios.add(item);
			return true;

		} else {
			audios.add(item);
			return true;
		}
	}
	//-----------------------------------------------------------------
	public void markDone() {

		done = true;
	}
	//-----------------------------------------------------------------
	public void setImageObject(int imageId, JSONObject payload) {

		// Only the first record with a matching id is filled and flagged fetched; an unknown id is
		// ignored.
		for (Object obj : receivedImages) {
			ImageItem temp = (ImageItem) obj;
			if (temp.textImageId == imageId) {
				temp.imageObject = payload;
				temp.fetched = true;
				break;
			}
		}
	}
	//-----------------------------------------------------------------
	public void setAudioObject(int audioId, JSONObject payload) {

		for (Object obj : receivedAudios) {
			TaskData temp = (TaskData) obj;
			if (temp.status == audioId) {
				temp.payload = payload;
				temp.isPriority = true;
				break;
			}
		}
	}
}
//--------------------------------------------------
