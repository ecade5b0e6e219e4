/*
 * Turns the response of a version check into the current task of a WeyiConnection. On a 200 result
 * that holds a DPTProviderId, it builds a ContactInfo with the provider and both languages, may
 * ask for the interpreter image, may replace the base URL, sets the request type, stores the
 * object as the connection's current task and then notifies the service listener.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class CheckVersionListener implements ApiCallback {
    final WeyiConnection connection;

    CheckVersionListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        // Any other status, or a null body, leaves the connection unchanged.
        if ((mPosition == 200) && (result != null)) {
            JsonBuilder json = new JsonBuilder(connection.appContext);
            JSONObject results = (JSONObject)json.buildJson(result);
            if (!results.isNull("DPTProviderId")) {
                try {
                    int providerID = results.getInt("DPTProviderId");
                    String clientLang = results.getString("DPTFromLanguage");
                    String providerLang = results.getString("DPTToLanguage");
                    ContactInfo clientInfo = new ContactInfo("", "", providerID, "");
                    clientInfo.fromLanguage = clientLang;
                    clientInfo.toLanguage = providerLang;
                    // A PersonId of zero or below skips the image lookup; the lookup receives the
                    // same clientInfo object that the lines below keep filling in.
                    if ((!results.isNull("PersonId")) && (results.getInt("PersonId") > 0)) {
                        connection.getInterpreterImage(results.getInt("PersonId"), clientInfo);
                    }

                    if (!results.isNull("APIUrl")) {
                        clientInfo.baseUrl = results.getString("APIUrl");
                    }
                    clientInfo.requestType = RequestType.DPTRequest;
                    // currentTask is assigned before onTaskReady, so the listener can read the new
                    // task when it is called.
                    connection.currentTask = clientInfo;
                    if (connection.serviceListener != null) connection.serviceListener.onTaskReady(connection.selfService);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int mPosition) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("checkVersion onError Return: " + message, 'e',"Weyi-WeyiConnection.", true);
    }
}
