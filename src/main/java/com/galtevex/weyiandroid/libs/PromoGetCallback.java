package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONObject;

/**
 * Fills owner.promoCode for reload and broadcasts promoget or promogetFailed.
 */
class PromoGetCallback implements ApiCallback{
    final ProviderRepository owner;

    PromoGetCallback(ProviderRepository owner){ this.owner = owner; }

    @Override
    public void onPositionValue(int position, String result) {
        owner.recordRequest(position, result, "Provider/PromoCode", HttpMethod.GET);
        // A null or "null" body counts as a failure, whatever the status.
        if(result != null && !result.equalsIgnoreCase("null")) {
            if (position == 200) {
                JsonBuilder response = new JsonBuilder(owner.context);
                Object object = response.buildJson(result);
                // If the body is not an object, promoCode stays the empty object set by
                // reload. The success broadcast below is still sent.
                if(response.isJsonObject()) {
                    owner.promoCode = (JSONObject) object;
                }
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.promoget");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            }else{
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.promogetFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            }
        }else{
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.promogetFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Hides the bar shown by reload once progress reaches 100.
        if(position >= 100){
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: "+ message, 'e', "Sample-SampleApp...", true);
    }
}
