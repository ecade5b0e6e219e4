/*
 * Turns the reply to postPromoCode's POST to Provider/PromoCode into owner.promoContent and a
 * local broadcast. A 200 reply with a JSON object body stores its Content and sends promopost; a
 * non-200 reply may store the server's Description, then sends promopostFailed. postPromoCode
 * presets promoContent to a localized network-error text, so any failure that stores nothing
 * leaves that text for getPromoContent. The progress bar shown before the request is hidden once
 * progress reaches 100.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class PromoPostCallback implements ApiCallback{
    final ProviderRepository owner;

    PromoPostCallback(ProviderRepository owner){ this.owner = owner; }

    @Override
    public void onPositionValue(int position, String result) {
        owner.recordRequest(position, result, "Provider/PromoCode", HttpMethod.POST);
        // Both a null body and the literal text "null" (in any case) count as no reply and go
        // straight to the failed broadcast.
        if(result != null && !result.equalsIgnoreCase("null")) {
            if (position == 200) {
                JsonBuilder response = new JsonBuilder(owner.context);
                Object object = response.buildJson(result);
                if(response.isJsonObject()) {
                    JSONObject jsonObject = (JSONObject) object;
                    if(!jsonObject.isNull("Content")){
                        try {
                            // If getString throws, promoContent keeps its prior value, but the
                            // success broadcast below still goes out.
                            owner.promoContent = jsonObject.getString("Content");
                        } catch (JSONException ex) {
                            owner.reportError(ex, null, false, false);
                        }

                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.promopost");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    }
                }else{
                    // A 200 reply whose body is not a JSON object is treated as a failure.
                    Intent intent = new Intent("com.galtevex.weyiandroid.provider.promopostFailed");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                }

            }else{
                JsonBuilder response = new JsonBuilder(owner.context);
                Object object = response.buildJson(result);
                if(response.isJsonObject()) {
                    JSONObject jsonObject = (JSONObject) object;
                    // Only a non-null Description replaces the preset message; otherwise listeners
                    // read the network-error text.
                    if(!jsonObject.isNull("Description")){
                        try {
                            owner.promoContent = jsonObject.getString("Description");
                        } catch (JSONException ex) {
                            owner.reportError(ex, null, false, false);
                        }
                    }
                }
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.promopostFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            }
        }else{
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.promopostFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if(position >= 100){
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: "+ message, 'e', "Sample-SampleApp...", true);
    }
}
