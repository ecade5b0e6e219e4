/*
 * When the weblinkRetrieved broadcast arrives, opens WebViewActivity on the URL held by the
 * registration screen's termsManager, passing it under extra key 1008.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class WeblinkReceiver extends BroadcastReceiver {

    final RegistrationActivity activity;

    WeblinkReceiver(RegistrationActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.weblinkRetrieved")) {

            // The URL is read from termsManager when the broadcast is handled and is not carried
            // in the broadcast intent.
            String url = activity.termsManager.getUrl();
            Intent weblinkIntent = new Intent(activity.appContext, WebViewActivity.class);
            weblinkIntent.putExtra("1008", url);
            // The 1009 title is added only while termsRequested is set. Clearing the flag
            // means the next weblink opens without it.
            if(activity.termsRequested) {

                weblinkIntent.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString(R.string.register_7)));
                activity.termsRequested = false;

            }
            // The web view starts whether or not the title extra was added.
            activity.startActivity(weblinkIntent);

        }

    }

}
