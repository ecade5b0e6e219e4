/*
 * Fills owner.services from the Provider/Service GET started by fetchServices, which first resets
 * the list to empty. Each array element with a non-null ProviderServiceId is appended as its raw
 * JSONObject, then servicesUpdated is broadcast. A non-200 status, or a body that is null or the
 * text "null", broadcasts servicesUpdateFailed instead. The progress bar is hidden once progress
 * reaches 100.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServicesCallback implements ApiCallback{
    final ProviderRepository owner;

    ServicesCallback(ProviderRepository owner){ this.owner = owner; }

    @Override
    public void onPositionValue(int position, String result) {
        owner.recordRequest(position, result, "Provider/Service", HttpMethod.GET);
        if(result != null && !result.equalsIgnoreCase("null")){
            if(position == 200) {
                JsonBuilder response = new JsonBuilder(owner.context);
                Object object = response.buildJson(result);
                if(response.isJsonArray()) {
                    try {
                        JSONArray jsonArr = (JSONArray) object;
                        if(owner.debugLogging) Logger2.getInstance().log("The JSONArray for list of services is: " + jsonArr.toString(), 'i', "Sample-SampleApp...", false);
                        // Example: the elements
                        // [{"ProviderServiceId":3},{"ProviderServiceId":null},{}] add only the
                        // first object; the other two are skipped without any log or error.
                        for (int i = 0; i < jsonArr.length(); i++){
                            // getJSONObject throws if an element is not an object; the catch then
                            // reports the error and skips the success broadcast, while objects
                            // added before that element stay in the list.
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            if(owner.debugLogging) Logger2.getInstance().log("The JSONObject for service is: "+ jsonObj.toString(), 'i', "Sample-SampleApp...", false);
                            if(!jsonObj.isNull("ProviderServiceId")){
                                owner.services.add(jsonObj);
                            }
                        }
                        // Sent even when no element qualified, so listeners may receive an empty
                        // list.
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.servicesUpdated");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    } catch (JSONException ex) {
                        owner.reportError(ex, null, false, false);
                    }
                }
            }else{
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.servicesUpdateFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            }
        }else{
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.servicesUpdateFailed");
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
        Logger2.getInstance().log("APIrequestGet failed: "+ message, 'e', "Sample-SampleApp...", true);
    }
}
