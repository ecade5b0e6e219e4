/*
 * Handles the GET of Provider/Language for ProfileApi, turning each entry with a LanguageName into
 * a LanguageSkillItem appended to the owner's languageList. A null body opens a network alert, and
 * a response claimed by the owner's invalid-token check is skipped; neither path sends a
 * broadcast. Otherwise the retrieveLanguageList local broadcast follows parsing as noted below.
 * The list is not cleared here, so repeated fetches add to earlier items.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.models.LanguageSkillItem;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProviderLanguageGetListener implements ApiCallback {

	final ProfileApi owner;

	ProviderLanguageGetListener(ProfileApi profileApi) {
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

		owner.logRequest(status, result, "Provider/Language", HttpMethod.GET);

		if (result == null) {
			if (owner.debugMode) {
				Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Demo-DemoProfile....", false);
			}

			Intent intent = new Intent(owner.context, AlertDialogActivity.class);
			intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.activity.startActivity(intent);
		} else if (!owner.handleInvalidToken(status, result, true)) {

			JsonBuilder builder = new JsonBuilder(owner.context);
			Object jsonCtrl = builder.buildJson(result);

			// A body that is neither an object nor an array adds nothing and sends no broadcast.
			if (builder.isJsonObject()) {
				JSONObject jObj = (JSONObject) jsonCtrl;

				try {

					if (!jObj.isNull("LanguageName")) {
						if (owner.debugMode) {
							Logger2.getInstance().log("Received Language: " + jObj.getString("LanguageName"), 'i', "Demo-DemoProfile....", false);
						}

						// Besides LanguageName, the object needs ProviderLanguageId, LanguageId,
						// ProficiencyCodeId, Proficiency and UserName. If any is missing or
						// mistyped, the exception is reported and the broadcast below is skipped
						// too.
						LanguageSkillItem tempListItem = new LanguageSkillItem(jObj.getInt("ProviderLanguageId"), jObj.getInt("LanguageId"), jObj.getString("LanguageName"), jObj.getInt("ProficiencyCodeId"), jObj.getString("Proficiency"), jObj.getString("UserName"));

						owner.languageList.add(tempListItem);

						Intent intent = new Intent("com.galtevex.weyiandroid.provider.retrieveLanguageList");
						LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
					}

				} catch (JSONException e) {
					owner.reportError(e, null, false, false);
				}
			} else if (builder.isJsonArray()) {
				JSONArray jArr = (JSONArray) jsonCtrl;
				// Each element is tried on its own, so one bad entry is reported and skipped while
				// the rest are still added.
				for (int i = 0; i < jArr.length(); i++) {
					try {
						JSONObject jObj = jArr.getJSONObject(i);

						//continue if property has a value
						if (!jObj.isNull("LanguageName")) {
							if (owner.debugMode) {
								Logger2.getInstance().log("Received Language: " + jObj.getString("LanguageName"), 'i', "Demo-DemoProfile....", false);
							}

							LanguageSkillItem tempListItem = new LanguageSkillItem(jObj.getInt("ProviderLanguageId"), jObj.getInt("LanguageId"), jObj.getString("LanguageName"), jObj.getInt("ProficiencyCodeId"), jObj.getString("Proficiency"), jObj.getString("UserName"));

							owner.languageList.add(tempListItem);
						}
					} catch (JSONException e) {
						owner.reportError(e, null, false, false);
					}
				}
				// Sent once after the loop, even when the array was empty or no element was added.
				Intent intent = new Intent("com.galtevex.weyiandroid.provider.retrieveLanguageList");
				LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
			}

		}

	}

	@Override
	public void onMessage(String msg) {
		Logger2.getInstance().log("APIrequestGet failed: " + msg, 'e', "Demo-DemoProfile....", true);
	}

}
