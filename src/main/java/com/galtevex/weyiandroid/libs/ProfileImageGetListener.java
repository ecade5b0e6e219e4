/*
 * Handles the GET of a profile image for ProfileApi at the path given at construction. A null body
 * opens a network alert. Otherwise, unless the owner's invalid-token check claims the response,
 * the ImageData field is decoded to a bitmap, set as the stored user's photo and saved back
 * through UserPreferences. The providerProfileImage local broadcast follows on every path, so
 * receivers cannot assume the photo changed.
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

import org.json.JSONException;
import org.json.JSONObject;

class ProfileImageGetListener implements ApiCallback {

	final ProfileApi owner;
	final String path;

	ProfileImageGetListener(ProfileApi profileApi, String endpoint) {
		owner = profileApi;
		path = endpoint;
	}

	@Override
	public void onPositionChanged(int position) {
		if (position >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onPositionValue(int status, String result) {

		owner.logRequest(status, result, path, HttpMethod.GET);

		if (result == null) {
			if (owner.debugMode) {
				Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Demo-DemoProfile....", false);
			}

			Intent intent = new Intent(owner.context, AlertDialogActivity.class);
			intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.context.startActivity(intent);
		} else if (!owner.handleInvalidToken(status, result, true)) {

			JsonBuilder builder = new JsonBuilder(owner.context);
			// The cast assumes any non-null body that passes the token check is a JSON object; an
			// array body would fail here.
			JSONObject jsonCtrl = (JSONObject) builder.buildJson(result);

			//continue if property has a value
			if (!jsonCtrl.isNull("ImageData")) {
				SessionState currentUser = new SessionState();
				UserPreferences uPref = new UserPreferences(owner.context);

				try {
					// If loading fails, the empty SessionState made above is kept, so it alone
					// receives the photo and is saved in place of the stored user.
					currentUser = uPref.loadUser();
				} catch (Exception e) {
					owner.reportError(e, null, false, false);
				}

				try {
					currentUser.setPhoto(new Utilities(owner.context).decodeBitmap(jsonCtrl.getString("ImageData")));
					uPref.saveUser(currentUser);
				} catch (JSONException e) {
					owner.reportError(e, null, false, false);
				} catch (Exception e) {
					owner.reportError(e, null, false, false);
				}

			} else if (!jsonCtrl.isNull("Description")) {
				// A Description without ImageData is only logged, and only in debug mode; the
				// stored user is left as it was.
				if (owner.debugMode) {
					try {
						Logger2.getInstance().log("No ImageData found: " + jsonCtrl.getString("Description"), 'i', "Demo-DemoProfile....", false);
					} catch (JSONException e) {
						owner.reportError(e, null, false, false);
					}
				}
			}

		}

		Intent intent = new Intent("com.galtevex.weyiandroid.provider.providerProfileImage");
		LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);

	}

	@Override
	public void onMessage(String msg) {
		Logger2.getInstance().log("APIrequestGet failed: " + msg, 'e', "Demo-DemoProfile....", true);
	}

}
