/*
 * Handles the reply to a profile image request for one ContactInfo. On a 200 reply that has
 * ImageData, it decodes the Base64 text through the WeyiConnection and stores it as the contact's
 * profileImage. It then reports onDataRefreshed(false) to the service listener.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ImageDataListener implements ApiCallback {
    final WeyiConnection connection;
    final ContactInfo request;

    ImageDataListener(WeyiConnection connection,
                      ContactInfo request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void onPositionValue(int status, String body) {
        // Any non-200 status or missing body is dropped silently, so the contact keeps its
        // previous image.
        if (body == null || status != 200) {
            return;
        }
        JSONObject jsonobj = (JSONObject) new JsonBuilder(this.connection.appContext).buildJson(body);
        if (!jsonobj.isNull("ImageData")) {
            try {
                String s1 = jsonobj.getString("ImageData");
                this.request.profileImage = connection.decodeBase64Image(s1);
                if (this.connection.serviceListener != null) {
                    this.connection.serviceListener.onDataRefreshed(false);
                }
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
    }

    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        Logger2.getInstance().log("checkVersion onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
