/*
 * Handles the weblinkRetrieved broadcast that follows a ProfileApi fetch. It reads the fetched URL
 * from the activity's profileSync and opens it in WebViewActivity, passing the URL under extra key
 * 1008 and a localized title under 1009. The title depends on the activity's paymentRequested
 * flag, which the reload and top-up listeners set before they fetch.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class BalanceWeblinkReceiver extends BroadcastReceiver {
	final BalanceActivity activity;

	BalanceWeblinkReceiver(BalanceActivity balanceActivity) {
		super();
		activity = balanceActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		   	    
    	// Only this action is acted on; any other action is ignored.
    	if (intent.getAction().equals("com.galtevex.weyiandroid.provider.weblinkRetrieved")) {
    	    
    	   String webUrl = activity.profileSync.getUrl();
    	   
    	   Intent startWeblink = new Intent(activity.context, WebViewActivity.class);
    	   startWeblink.putExtra("1008",webUrl);
    	    
    	   // paymentRequested is set by reload (payment URL), giving setting_payment_2. Top-up
    	   // (transaction history) clears it, giving setting_payment_1.
    	   if(activity.paymentRequested)
        	   startWeblink.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString(R.string.setting_payment_2)));
    	   else
        	   startWeblink.putExtra("1009",  Localizer.getInstance().localize(activity.getResources().getString(R.string.setting_payment_1)));
               
    	   // Cleared after use, so the next page gets setting_payment_1 unless a reload sets the
    	   // flag again first.
    	   activity.paymentRequested = false;
    	   
    	   activity.startActivity(startWeblink);
        	    		
    	}
    }
}
