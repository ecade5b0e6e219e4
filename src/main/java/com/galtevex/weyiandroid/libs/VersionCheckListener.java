/*
 * Handles the reply to an app version check for a WeyiConnection. A non-200 body gets the shared
 * Id-2 check for a connected call. A 200 body of OK, in any case, means nothing to do. Any other
 * 200 body is read for ForceUpdate, and when that is true the new version and download link go to
 * onVersionUpdateRequired.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckListener implements ApiCallback {

    final WeyiConnection connection;

    VersionCheckListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int status, String body) {
        // A null body is ignored whatever the status, so a non-200 with no body reports nothing.
        if (body != null) {
            if (status != 200) {
                if (body != null && status != 200) {
                    JSONObject reply = (JSONObject) new JsonBuilder(
                            this.connection.appContext).buildJson(body);
                    if (!reply.isNull("Id")) {
                        try {
                            if (reply.getInt("Id") == 2) {
                                this.connection.notifyCallConnected();
                            }
                        } catch (JSONException e) {
                            this.connection.logError(e, null, false, false);
                        }
                    }
                }
            } else if (!body.equalsIgnoreCase("OK")) {
                JSONObject jsonObject = (JSONObject) new JsonBuilder(
                        this.connection.appContext).buildJson(body);
                if (!jsonObject.isNull("ForceUpdate")) {
                    try {
                        // A ForceUpdate of false leaves the reply unused. When it is true,
                        // AppVersion and AppDownloadLink must both be present, or the
                        // JSONException is logged and no update is reported.
                        if (jsonObject.getBoolean("ForceUpdate")) {
                            String newVersion = jsonObject.getString("AppVersion");
                            String downloadLink = jsonObject.getString("AppDownloadLink");
                            if (this.connection.serviceListener != null) {
                                this.connection.serviceListener.onVersionUpdateRequired(newVersion, downloadLink);
                            }
                        }
                    } catch (JSONException e1) {
                        this.connection.logError(e1, null, false, false);
                    }
                }
            }
        }
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        Logger2.getInstance().log("checkVersion onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
