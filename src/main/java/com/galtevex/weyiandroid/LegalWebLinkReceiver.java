/*
 * Reacts to the weblinkRetrieved broadcast by opening WebViewActivity on the URL held by the
 * activity's current ProfileApi, with a title of terms or privacy.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class LegalWebLinkReceiver extends BroadcastReceiver {
	   
	final LegalActivity activity;

	LegalWebLinkReceiver(LegalActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {

    	if(intent.getAction().equals("com.galtevex.weyiandroid.provider.weblinkRetrieved")) {
    		
    		// Reads from whichever ProfileApi the last terms or privacy click stored, so a later
    		// click replaces the source of an earlier request.
    		String maintenanceUrl = activity.profileApi.getUrl();
			Intent launchBranding = new Intent(activity.context, WebViewActivity.class);
			launchBranding.putExtra("1008", maintenanceUrl);
			
			// Both branches clear isEnabled, so the next fetch counts as privacy unless the terms
			// listener sets the flag again.
			if(activity.isEnabled == true) {
				launchBranding.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString(R.string.terms_1)));
				activity.isEnabled = false;
			}
			else {
				launchBranding.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString(R.string.privacy_1)));
				activity.isEnabled = false;
			}
			
			activity.startActivity(launchBranding);
    		
    	}
    		    	
    }
    
}
