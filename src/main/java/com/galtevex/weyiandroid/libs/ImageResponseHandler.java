/*
 * Parses the reply to an image fetch and passes the block index, the TextImageId and the
 * ImageObject to the session's onImageReceived. Replies other than 200 are dropped without notice,
 * and transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ImageResponseHandler implements ApiCallback{

	final ImageDownloadTask owner;
	final int index;
	
	ImageResponseHandler(ImageDownloadTask parent, int position){
		owner = parent;
		index = position;
	}
	
	@Override
	public void onPositionValue(int StatusCode, String Message) {
		if(StatusCode == 200){
			JsonBuilder builder = new JsonBuilder(owner.session.context);
			JSONObject TheObject = (JSONObject) builder.buildJson(Message);
			// A reply whose TextImageId is missing or null is ignored. A missing ImageObject
			// throws JSONException, which the session logs.
			if(!TheObject.isNull("TextImageId")){
				try {
					owner.session.onImageReceived(this.index,TheObject.getInt("TextImageId"),TheObject.getJSONObject("ImageObject"));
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
		Logger2.getInstance().log("getImage onError: " + Message, 'e', "Weyi-TextSession....", true);
	}
}
