/*
 * Starts a privacy URL fetch for the legal screen and stores a fresh ProfileApi on the activity,
 * so LegalWebLinkReceiver can read the URL from it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.libs.ProfileApi;

class LegalPrivacyClickListener implements View.OnClickListener {
	
	final LegalActivity activity;

	LegalPrivacyClickListener(LegalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		
		// False marks the pending fetch as the privacy one for LegalWebLinkReceiver's choice of
		// title.
		activity.isEnabled = false;
		
		activity.profileApi = new ProfileApi(activity.getApplicationContext(), activity);
		activity.profileApi.fetchPrivacyUrl();
	}

}
