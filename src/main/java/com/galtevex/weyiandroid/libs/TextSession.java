/*
 * Runs one text session as an HTTP polling loop. start2 stores the base URL and ids, creates the
 * first block, notifies the listener and sends the first BlockData POST. PollListener passes each
 * reply to handleUpdate and calls sendBlockData again a second later. handleUpdate applies
 * received text and starts a thread for each new image or audio id, and the results return through
 * onImageReceived and onAudioReceived. After finish sends a last payload, sendBlockData only
 * re-arms itself every three seconds until close; start2 must come first, since block and baseUrl
 * are null before it runs.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

//----------------------------------------------------------------
public class TextSession {

	//--------------------------------------------------
	public TextSession self;
	private int audioSendId;
	private int imageSendId;
	private int textSendId;
	/**
	 * The highest TextBlockRecvdId applied so far, echoed in every payload; handleUpdate drops
	 * updates at or below it, and it is not reset per block.
	 */
	private int recvdId;
	public int sessionId;
	public int blockId;
	/**
	 * The last typed text sent. It starts null, and "".equalsIgnoreCase(null) is false, so the
	 * first payload always carries the text even when it is empty.
	 */
	private String lastContent;
	/**
	 * Set by finish; from then on sendBlockData sends nothing and only re-posts SessionPoller.
	 */
	boolean finished;
	public TextSessionCallback listener;
	/**
	 * Every block created by start2 or startBlock, searched by getBlock and emptied by close;
	 * block is the current one that payloads are built from.
	 */
	public ArrayList blocks;
	public TextBlock block;
	String baseUrl;
	private Timer pollTimer;
	Context context;
	Activity activity;
	private boolean closed = false;
	
	private Tracker tracker;

	//--------------------------------------------------
	public TextSession(Context ctx, Activity act, TextSessionCallback listener) {

		// The application context must be an AnalyticsApplication or this cast throws. The crash
		// reporter wraps whatever default handler is already installed, and is installed only
		// once.
		tracker = ((AnalyticsApplication) ctx.getApplicationContext()).getTracker();   
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(),ctx.getApplicationContext()));
		}

		context = ctx;
		activity = act;	
		this.listener = listener;
		self = this;
		recvdId = 0;
		finished = false;
		blocks = new ArrayList();
		closed = false;
	}
	//--------------------------------------------------
	public void start2(String baseUrl, int sessionId, int blockId) {

		// The listener sees onSessionReady, then onItemSelected with the first block, then the
		// first poll.
		this.baseUrl = baseUrl;
		this.sessionId = sessionId;
		this.blockId = blockId;
		block = new TextBlock(blockId, sessionId);
		blocks.add(block);
		textSendId = audioSendId = imageSendId = 0;
		listener.onSessionReady(this);
		listener.onItemSelected(this, block);
		pollTimer = new Timer();
		sendBlockData();
	}
	//--------------------------------------------------
	final void startBlock(int blockId) {

		// Older blocks stay in blocks, so late downloads still find them. lastContent is not
		// reset, so the new block's text is compared with the last text sent for the previous
		// block.
		this.blockId = blockId;
		block = new TextBlock(blockId, sessionId);
		blocks.add(block);
		textSendId = audioSendId = imageSendId = 0;
		listener.onItemSelected(this, block);
	}
	//--------------------------------------------------
	final void sendBlockData() {

		// Once closed, nothing is sent or posted, so the SessionPoller and poll chains end here.
		if (!closed) {
			if (finished) {
				new Handler().postDelayed(new SessionPoller(this), 3000);
			} else {
				// Attempt to poll for data
				JSONObject payload = buildPayload(true);
				// A null payload means no request and no PollListener, so nothing schedules
				// another poll.
				if (payload != null) {
					String url = baseUrl + "Provider/Text/BlockData";
					ApiRequestTask task = new ApiRequestTask(context, activity, 
							new PollListener(this), HttpMethod.POST, url, true);
					task.setBody(payload);
					task.execute();
				}
			}
		}
	}
	//------------------------------------------------------------
	private JSONObject buildPayload(boolean getData) {

		JSONObject payload = null;
		// The builders run first and clear each item's pending flag, so each queued item lands in
		// one payload.
		JSONArray audios = block.buildAudioJson();
		JSONArray images = block.buildImageJson();
		payload = new JSONObject();

		// Build the typed-text property first
		if (!block.text.equalsIgnoreCase(lastContent)) {
			textSendId++;
			lastContent = block.text;
			JSONObject td = new JSONObject();
			try {
				td.put("DeviceTextSendId", textSendId);
				td.put("Content", block.text);
				payload.put("TypedContent", td);
			} catch (JSONException e) {
				logError(e, null, false, false);
				return null;
			}
		} else {
			JSONObject td = new JSONObject();
			try {
				payload.put("TypedContent", td);
			} catch (JSONException e) {
				logError(e, null, false, false);
			}
		}

		// Build the other properties
		if (audios != null) {
			try {
				payload.put("AudioList", audios);
			} catch (JSONException e) {
				logError(e, null, false, false);
				return null;
			}
		}
		if (images != null) {
			try {
				payload.put("ImageList", images);
			} catch (JSONException e) {
				logError(e, null, false, false);
				return null;
			}
		}
		try {
			payload.put("TextBlockRecvdId", recvdId);
			payload.put("RetrieveTextBlockRecvd", getData);
			payload.put("TextSessionId", sessionId);
			payload.put("TextBlockId", blockId);
			payload.put("Done", block.done);
			return payload;
		} catch (JSONException e) {
			logError(e, null, false, false);
			return null;
		}
	}
	//--------------------------------------------------
	public TextBlock getBlock(int blockId) {

		for (Object obj : blocks) {
			TextBlock tb = (TextBlock) obj;
			if (tb.blockId == blockId) {
				return tb;
			}
		}
		return null;
	}
	//--------------------------------------------------
	void handleUpdate(JSONObject json) {

		// Make sure this update is for us
		TextBlock target;
		int tbId = 0;
		// A top-level TextBlockId other than the current blockId drops the whole update; if it is
		// absent or null, the update is applied. A failed getInt leaves tbId at 0, which drops the
		// update unless blockId is 0.
		if (!json.isNull("TextBlockId")) {
			try {
				tbId = json.getInt("TextBlockId");
			} catch (JSONException e) {
				logError(e, null, false, false);
			}
			if (tbId != blockId) {
				return;
			}
		}
		try {
			if (!json.isNull("RecvdInfo")) {
				
				// Check for a new-block update
				if (!json.getJSONObject("RecvdInfo").isNull("NewerBlockCount")) {
					try {
						listener.onBlockReady(this, json.getJSONObject("RecvdInfo").getInt("NewerBlockCount"));
					} catch (JSONException e) {
						logError(e, null, false, false);
					}
				}
				
				// Check for an item update
				if (!json.getJSONObject("RecvdInfo").isNull("RecvdData")) {
					JSONObject data = json.getJSONObject("RecvdInfo").getJSONObject("RecvdData");

					// Example: with recvdId 5, data id 5 is ignored, while id 6 is applied and
					// stored. recvdId advances even if the data then lacks a TextBlockId or names
					// an unknown block.
					if (recvdId >= data.getInt("TextBlockRecvdId")) {
						return;
					}
					recvdId = data.getInt("TextBlockRecvdId");
					if (data.isNull("TextBlockId")) {
						return;
					}

					tbId = data.getInt("TextBlockId");
					target = getBlock(tbId);
					if (target == null) {
						return;
					}

					// Update the content
					if(!data.isNull("TypedContent")) { 
						// Both Content and Mode are required; if either is missing this throws,
						// and the catch below skips the rest of this update.
						target.content = data.getJSONObject("TypedContent").getString("Content");
						target.mode = data.getJSONObject("TypedContent").getString("Mode"); 
					}

					// Get any image data items
					if (!data.isNull("ImageList")) {

						JSONArray items = data.getJSONArray("ImageList");
						for (int t = 0; t < items.length(); t++) {
							int itemId = items.getJSONObject(t).getInt("TextImageId");

							ImageItem newItem = new ImageItem();
							newItem.fetched = false;
							newItem.textImageId = itemId;
							newItem.available = false;
							newItem.deviceSendId = 1;

							// send with Role.Provider returns false for an id already recorded, so
							// each image id is downloaded once per block.
							if (target.send(Role.Provider, newItem)) {
								// Download the image
								downloadImage(target, itemId);
							}
						}
					}

					// Get any audio data items
					if (!data.isNull("AudioList")) {

						JSONArray items = data.getJSONArray("AudioList");
						for (int t = 0; t < items.length(); t++) {
							int itemId = items.getJSONObject(t).getInt("TextAudioId");

							TaskData newItem = new TaskData();
							newItem.isPriority = false;
							newItem.status = itemId; // Overlapping use for ID
							newItem.isDirect = false;
							newItem.taskId = 1;

							if (target.addAudio(Role.Provider, newItem)) {
								// Download the audio
								downloadAudio(target, itemId);
							}
						}
					}

					// Notify the client to update this block
					listener.onItemReady(this, target);
				}
			}
		} catch (JSONException e) {
			logError(e, null, false, false);
		}
	}
	//------------------------------------------------------------
	private void downloadImage(TextBlock block, int imageId) {
		
		Thread thr = new Thread(new ImageDownloadTask(this, block, imageId));
		thr.start();
	}
	//--------------------------------------------------
	void onImageReceived(int blockId, int imgSendId, JSONObject obj) {

		// imgSendId is matched against textImageId. If the block is gone, for example after close,
		// the result is dropped and the listener is not called.
		TextBlock target = getBlock(blockId);
		if (target == null) {
			return;
		}
		target.setImageObject(imgSendId, obj);
		listener.onItemUpdated(this, target);
	}
	//------------------------------------------------------------
	private void downloadAudio(TextBlock block, int audioId) {

		Thread thr = new Thread(new AudioFetchTask(this, block, audioId));
		thr.start();
	}
	//--------------------------------------------------
	final void onAudioReceived(int blockId, int audioSendId, JSONObject obj) {

		TextBlock target = getBlock(blockId);
		if (target == null) {
			return;
		}
		target.setAudioObject(audioSendId, obj);
		listener.onItemUpdated(this, target);
	}
	//--------------------------------------------------
	public void finish() {

		// finished is set before the request, so a poll still in flight falls into the
		// three-second idle loop; markDone makes the payload carry Done true.
		finished = true;
		block.markDone();
		JSONObject payload = buildPayload(false);
		if (payload != null) {
			// Just send this last update and don't keep polling
			String url = baseUrl + "Provider/Text/BlockData";
			ApiRequestTask task = new ApiRequestTask(context, activity, 
					new BlockFinishHandler(this), HttpMethod.POST, url, true);
			task.setBody(payload);
			task.execute();
		}
	}
	//--------------------------------------------------
	public void close() {

		// Clearing blocks makes getBlock return null, so later downloads and updates are dropped;
		// block itself still points at the last block.
		closed = true;
		// Clean up
		blocks.clear();
	}
	//-----------------------------------------------------------------
	final void logError(Exception e, String msg, boolean moreInfo, boolean diag) {

		if (msg != null && !msg.equalsIgnoreCase("") && !msg.equalsIgnoreCase(" ")) {
			if (!moreInfo) {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + msg, 'e', "Acme-TextSession....", true);
			} else {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + msg, 'e', "Acme-TextSession....", true);
			}
		} else {
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) 
					+ ": " + e.getMessage(), 'e', "Acme-TextSession....", true);
		}	 
		
		// Besides being logged, each error is sent to the analytics tracker as an exception hit,
		// marked fatal only when diag is true; every call in this class passes false.
		tracker.send(new HitBuilders.ExceptionBuilder()
		.setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
		.setFatal(diag)
		.build());	
	}
}
//----------------------------------------------------------------
