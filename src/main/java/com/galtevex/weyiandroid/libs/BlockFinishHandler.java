/*
 * Handles the reply to a finish-block request, and each outcome clears the session's finished
 * flag. A 200 reply carrying TextBlockId starts that block on the session. A non-200 status, a
 * null TextBlockId or a transport error tells the listener the block failed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class BlockFinishHandler implements ApiCallback{

	final TextSession session;
	
	BlockFinishHandler(TextSession parent){
		session = parent;
	}
	@Override
	public void onPositionValue(int StatusCode, String Message) {
		if(StatusCode != 200){
			session.finished =  false;
			session.listener.onBlockFailed();
		}else{
			session.finished = false;
			JsonBuilder builder = new JsonBuilder(session.context);
			JSONObject TheObject = (JSONObject) builder.buildJson(Message);
			if(!TheObject.isNull("TextBlockId")){
				try {
					// If getInt cannot read the id as a number, the exception is logged and the
					// listener hears nothing.
					session.startBlock(TheObject.getInt("TextBlockId"));
				} catch (JSONException e) {
					session.logError(e, null, false,false);
				}
			}else{
				session.listener.onBlockFailed();
			}
		}
	}

	@Override
	public void onPositionChanged(int Progress) {
	}

	@Override
	public void onMessage(String Message) {
		Logger2.getInstance().log("finishABlock onError: "+Message,'e',"Weyi-TextSession....",true);
		session.finished = false;
		session.listener.onBlockFailed();
	}
	
}
