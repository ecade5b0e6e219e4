/*
 * Handles the reply to one audio fetch started by DptAudioFetchTask, reaching the DptManager
 * through owner.owner. A non-200 status reports failure to the session and schedules
 * AudioRetryTask one second later to fetch the same audio again. A 200 body with a TextAudioId has
 * its AudioObject attached to the matching pending TaskData in the manager's blockData, and the
 * session is notified.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AudioFetchListener implements ApiCallback {

    final DptAudioFetchTask owner;

    AudioFetchListener(DptAudioFetchTask parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode != 200){
            if (owner.owner.session != null){
                owner.owner.session.onRequestFailed();
            }
            //try again in 1 second
            Handler handler = new Handler();
            // The Handler binds to the looper of the thread running this callback; each failed
            // reply schedules one more try one second later.
            handler.postDelayed(new AudioRetryTask(this), 1000L);
        }else{
            if (owner.owner.session != null){
                owner.owner.session.onRequestSucceeded();
            }
            JsonBuilder jb = new JsonBuilder(owner.owner.context);
            JSONObject obj = (JSONObject) jb.buildJson(value);//parse here and send event to listener
            if (!obj.isNull("TextAudioId")){
                try {
                    if (owner.owner.blockData.pendingItems !=null){
                        for (TaskData ta: owner.owner.blockData.pendingItems){
                            // A TaskData matches when status holds the requested audio id and
                            // isPriority is still false, so already-filled items are skipped and
                            // only the first match is filled.
                            if (ta.status == owner.position && !ta.isPriority){
                                ta.payload = obj.getJSONObject("AudioObject");
                                ta.isPriority = true; //priority is re-used here to indicate the object is now available
                                ta.isDirect = true;
                                if (owner.owner.session != null){
                                    owner.owner.session.onRequestSucceeded();
                                    owner.owner.session.onImageAttached(owner.owner.blockData);
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i("WEYIException", e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        // A transport message only reports failure; unlike a non-200 reply, it schedules no retry.
        if (owner.owner.session != null){
            owner.owner.session.onRequestFailed();
        }
    }

}
