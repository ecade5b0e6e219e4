/*
 * A Runnable that fetches one audio record for a text block by GET from the session's base URL
 * plus the id, so audioId 42 requests baseUrl + "Provider/Text/Audio/42". The reply goes to an
 * AudioResponseHandler keyed by the block's blockId.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;

class AudioFetchTask implements Runnable{

	final TextSession session;
	final TextBlock block;
	final int audioId;
	
	AudioFetchTask(TextSession parent,TextBlock target, int AudioID){
		session = parent;
		block = target;
		audioId = AudioID;
	}
	
	@Override
	public void run() {
		String EndPoint = session.baseUrl + "Provider/Text/Audio/" + String.valueOf(audioId);
		ApiRequestTask postBlockRequest = new ApiRequestTask(session.context,session.activity,
	    		  new AudioResponseHandler(this,block.blockId),HttpMethod.GET,EndPoint,true);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
		// several audio fetches run in parallel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			postBlockRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
     	}else{
     		postBlockRequest.execute();
     	}
	}

}
