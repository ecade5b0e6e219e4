/*
 * Runnable that requests one image for a text block and hands the reply to an ImageResponseHandler
 * built with this task and the block id; TextSession.downloadImage runs it on a new thread.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;

//----------------------------------------------------------------
class ImageDownloadTask implements Runnable {

	final TextSession session;
	final TextBlock block;
	final int imageId;

	//----------------------------------------------------------------------------------
	ImageDownloadTask(TextSession session, TextBlock block, int imageId) {

		this.session = session;
		this.block = block;
		this.imageId = imageId;
	}
	//----------------------------------------------------------------------------------
	@Override
	public void run() {

		int blockId = block.blockId;
		// For imageId 42 the URL is the session base URL followed by
		// Provider/Text/Image/42?Thumb=N.
		String url = session.baseUrl + "Provider/Text/Image/" + String.valueOf(imageId) + "?Thumb=N";
		ApiRequestTask task = new ApiRequestTask(session.context, session.activity, 
				new ImageResponseHandler(this, blockId), HttpMethod.GET, url, true);
		// From Honeycomb on, the thread pool lets image requests run in parallel instead of
		// queuing serially.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
//----------------------------------------------------------------
