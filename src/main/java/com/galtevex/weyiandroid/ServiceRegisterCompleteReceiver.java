/*
 * On the registerComplete broadcast, moves from ServiceActivity to MainPageActivityLite and
 * finishes ServiceActivity so that back navigation does not return to it. Other actions are
 * ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceRegisterCompleteReceiver extends BroadcastReceiver {
    final ServiceActivity activity;

    ServiceRegisterCompleteReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.registerComplete")) {
            Intent mainIntent = new Intent( activity.getApplicationContext(), MainPageActivityLite.class );
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }
}
