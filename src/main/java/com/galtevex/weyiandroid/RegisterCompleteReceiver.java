/*
 * When the registerComplete broadcast arrives, opens MainPageActivityLite and finishes
 * PromoActivity, so back does not return to the promo screen.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RegisterCompleteReceiver extends BroadcastReceiver {

    final PromoActivity activity;

    RegisterCompleteReceiver(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.registerComplete")) {

            // The intent is built with the application context, but the launch still goes through
            // the activity.
            Intent registerCompletedIntent = new Intent(activity.getApplicationContext(),
                                                        MainPageActivityLite.class);
            activity.startActivity(registerCompletedIntent);
            activity.finish();

        }

    }

}
