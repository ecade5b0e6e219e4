/*
 * Handles the reply to one full-size image fetch started by ImageFetchTask. A non-200 status, or a
 * 200 body that isn't a JSONObject, reports failure to the session and posts a refetch one second
 * later. A JSONObject with TextImageId has its ImageObject attached to the first unfetched
 * ImageItem with that id in the manager's blockData, and the session gets onImageAttached.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ImageFetchListener implements ApiCallback {

    final ImageFetchTask owner;

    ImageFetchListener(ImageFetchTask parent){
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
            handler.postDelayed(new ImageRetryTask(this), 1000L);
        }else{
            if (owner.owner.session != null){
                owner.owner.session.onRequestSucceeded();
            }
            JsonBuilder jb = new JsonBuilder(owner.owner.context);
            // The body is parsed once to check its type and again to use it; any other parsed
            // type, such as a JSONArray, takes the reload branch.
            if (jb.buildJson(value).getClass() == JSONObject.class){
                JSONObject obj = (JSONObject) jb.buildJson(value);//parse here and send event to listener
                if (!obj.isNull("TextImageId")){
                    try {
                        if (owner.owner.blockData.completedItems !=null){
                            for (ImageItem img: owner.owner.blockData.completedItems){
                                // Setting fetched means a later reply for the same id fills the
                                // next unfetched match, not this one.
                                if (img.textImageId == owner.position && !img.fetched){
                                    img.imageObject = obj.getJSONObject("ImageObject");
                                    img.fetched = true;
                                    img.available = true;
                                    if (owner.owner.session != null){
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
            }else{
                if (owner.owner.session != null){
                    owner.owner.session.onRequestFailed();
                }
                //try again in 1 second
                Handler handler = new Handler();
                // ImageReloadTask and ImageRetryTask both call fetchImage with the same summary
                // and id, so both failure paths retry the same way.
                handler.postDelayed(new ImageReloadTask(this), 1000L);
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {

    }

}
