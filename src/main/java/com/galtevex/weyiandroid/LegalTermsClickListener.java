/*
 * Starts a terms URL fetch through a new ProfileApi kept on the LegalActivity, and
 * LegalWebLinkReceiver opens the result later.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.libs.ProfileApi;

class LegalTermsClickListener implements View.OnClickListener {
	
	final LegalActivity activity;

	LegalTermsClickListener(LegalActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View view) {
			
		// True tells LegalWebLinkReceiver to title the page as terms, and the receiver resets the
		// flag after use.
		activity.isEnabled = true;
		activity.profileApi = new ProfileApi(activity.getApplicationContext(), activity);
		activity.profileApi.fetchTermsUrl();

	}

}
