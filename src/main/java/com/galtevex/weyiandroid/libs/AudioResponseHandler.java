/*
 * Parses the reply to an audio fetch and passes the block index, the TextAudioId and the
 * AudioObject to the session's onAudioReceived. Replies other than 200 are dropped without notice,
 * and transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class AudioResponseHandler implements ApiCallback{

	final AudioFetchTask owner;
	final int index;
	
	AudioResponseHandler(AudioFetchTask parent, int position){
		owner = parent;
		index = position;
	}
	@Override
	public void onPositionValue(int StatusCode, String Message) {
		if(StatusCode == 200){
			JsonBuilder builder = new JsonBuilder(owner.session.context);
			JSONObject TheObject = (JSONObject) builder.buildJson(Message);
			// A reply whose TextAudioId is missing or null is ignored. A missing AudioObject
			// throws JSONException, which the session logs.
			if(!TheObject.isNull("TextAudioId")){
				try {
					owner.session.onAudioReceived(this.index,TheObject.getInt("TextAudioId"),TheObject.getJSONObject("AudioObject"));
				} catch (JSONException e) {
					owner.session.logError(e, null, false,false);
				}
			}
		}
	}

	@Override
	public void onPositionChanged(int Progress) {
	}

	@Override
	public void onMessage(String Message) {
		Logger2.getInstance().log("getAudio onError: " + Message, 'e', "Weyi-TextSession....", true);
	}

}
