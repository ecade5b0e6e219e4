/*
 * Parses the reply that loads a text block and builds the manager's current ProviderSummary. The
 * block id, the client's typed content and the client's image and audio lists are read. Each image
 * and audio entry starts its own fetch and is added as an unfilled placeholder that the fetch
 * listeners fill later. The provider's typed content becomes personName before the session gets
 * onTextBlockLoaded. A reply without TextBlockId calls onEmpty; non-200 or null replies trigger no
 * callback.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextBlockListener implements ApiCallback {

    final DptManager owner;

    TextBlockListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode==200){
            if (value!=null){
                JsonBuilder jb = new JsonBuilder(owner.context);
                JSONObject obj = (JSONObject) jb.buildJson(value);

                ProviderSummary summary = new ProviderSummary();
                // A missing or null TextBlockId means there is no block to show, which leads to
                // the onEmpty branch below.
                if (!obj.isNull("TextBlockId")){
                    try {
                        summary.providerId = obj.getInt("TextBlockId");
                        if (!obj.isNull("FromClient")){
                            JSONObject customerItem = obj.getJSONObject("FromClient");
                            if (!customerItem.isNull("TypedContent")){
                                JSONObject customerTyped = customerItem.getJSONObject("TypedContent");
                                summary.requestType = customerTyped.getString("Content");
                            }
                            if (!customerItem.isNull("ImageList")){
                                JSONArray imageList = customerItem.getJSONArray("ImageList");
                                for (int i=0; i < imageList.length(); i++){
                                    JSONObject thisItem = imageList.getJSONObject(i);
                                    ImageItem thisImage = new ImageItem();
                                    // An image starts as available but not fetched;
                                    // ImageFetchListener sets fetched once its JSON is attached.
                                    thisImage.fetched = false;
                                    thisImage.available = true;
                                    thisImage.textImageId = thisItem.getInt("TextImageId");
                                    thisImage.deviceSendId = thisItem.getInt("DeviceImageSendId");
                                    // ImageFetchListener later finds this item through the
                                    // manager's blockData by textImageId, which is why the summary
                                    // is stored as blockData below.
                                    owner.fetchImage(summary, thisImage.textImageId);
                                    if (summary.completedItems == null){
                                        summary.completedItems = new ArrayList<>();
                                    }
                                    summary.completedItems.add(thisImage);
                                }
                            }
                            if (!customerItem.isNull("AudioList")){
                                JSONArray audioList = customerItem.getJSONArray("AudioList");
                                for (int i=0; i < audioList.length(); i++){
                                    JSONObject thisItem = audioList.getJSONObject(i);
                                    TaskData thisAudio = new TaskData();
                                    thisAudio.isPriority = false; //priority signals that the object is now available
                                    thisAudio.isDirect = true;
                                    // Audio items reuse TaskData: status holds the TextAudioId
                                    // that AudioFetchListener matches on, and taskId holds the
                                    // DeviceAudioSendId.
                                    thisAudio.status = thisItem.getInt("TextAudioId");
                                    thisAudio.taskId = thisItem.getInt("DeviceAudioSendId");
                                    owner.fetchAudio(summary, thisAudio.status);
                                    if (summary.pendingItems == null){
                                        summary.pendingItems = new ArrayList<>();
                                    }
                                    summary.pendingItems.add(thisAudio);
                                }
                            }
                        }
                        // Stored before FromProvider is read, so personName lands on the same
                        // object the session and the fetch listeners see.
                        owner.blockData = summary;
                        if (!obj.isNull("FromProvider")){
                            // The provider's TypedContent.Content is stored as personName.
                            JSONObject customerItem = obj.getJSONObject("FromProvider");
                            if (!customerItem.isNull("TypedContent")){
                                JSONObject customerTyped = customerItem.getJSONObject("TypedContent");
                                owner.blockData.personName = customerTyped.getString("Content");
                            }
                        }
                        if (owner.session != null){
                            owner.session.onTextBlockLoaded(summary);
                        }
                    }catch (JSONException e){
                        // A JSON error stops the parse partway and the session isn't told;
                        // blockData may already hold the partial summary if the error came after
                        // it was stored.
                        e.printStackTrace();
                    }
                }else {
                    if (owner.session != null){
                        owner.session.onEmpty();
                    }
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("receiveServiceList onError Return: " + message, 'e', "Weyi-" + "WeyiConnection.", true);
    }

}
