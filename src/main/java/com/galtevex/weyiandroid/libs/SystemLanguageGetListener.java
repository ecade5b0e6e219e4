/*
 * Handles the GET of SystemLanguage for ProfileApi. A null body opens a network alert; an array
 * body replaces the owner's systemLanguages and systemLanguageNames; an object carrying
 * Description is shown in an alert. The clientSystemLanguage local broadcast is sent at the end on
 * every path.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SystemLanguageGetListener implements ApiCallback {

	final ProfileApi owner;

	SystemLanguageGetListener(ProfileApi profileApi) {
		owner = profileApi;
	}

	@Override
	public void onPositionChanged(int position) {
		if (position >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onPositionValue(int status, String result) {

		owner.logRequest(status, result, "SystemLanguage", HttpMethod.GET);

		if (result == null) {
			if (owner.debugMode) {
				Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Demo-DemoProfile....", false);
			}

			Intent intent = new Intent(owner.context, AlertDialogActivity.class);
			intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.context.startActivity(intent);
		} else {

			// Unlike the other profile GET listeners, this one has no invalid-token check, so any
			// non-null body is parsed whatever its status.
			JsonBuilder builder = new JsonBuilder(owner.context);
			Object jsonCtrl = builder.buildJson(result);

			if (builder.isJsonArray()) {

				// Shares systemLanguages with LanguageToSelectGetListener, so the field holds
				// whichever of their responses was handled last.
				owner.systemLanguages = (JSONArray) jsonCtrl;

				String[] temp = new String[owner.systemLanguages.length()];

				// Names keep the array's order. A missing LanguageName leaves null in that slot,
				// and an element that is not an object is reported and also leaves null.
				for (int i = 0; i < temp.length; i++) {
					try {
						temp[i] = owner.systemLanguages.getJSONObject(i).optString("LanguageName", null);
					} catch (JSONException e) {
						owner.reportError(e, null, false, false);
					}
				}

				owner.systemLanguageNames = temp;

			} else if (builder.isJsonObject()) {

				JSONObject jObj = (JSONObject) jsonCtrl;

				if (!jObj.isNull("Description")) {
					if (owner.debugMode) {
						Logger2.getInstance().log("No RegistrationStatusCodeId found...", 'i', "Demo-DemoProfile....", false);
					}

					try {
						Intent intent = new Intent(owner.context, AlertDialogActivity.class);
						intent.putExtra("1001", jObj.get("Description").toString());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						owner.context.startActivity(intent);

					} catch (JSONException e) {
						owner.reportError(e, null, false, false);
					}
				}

			} else if (builder.isParsed()) {
			}

		}

		// Receivers are notified even after a null body or an error description, so
		// systemLanguageNames may still hold its previous value.
		Intent intent = new Intent("com.galtevex.weyiandroid.provider.clientSystemLanguage");
		LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);

	}

	@Override
	public void onMessage(String msg) {
		Logger2.getInstance().log("APIrequestGet failed: " + msg, 'e', "Demo-DemoProfile....", true);
	}

}
