/*
 * On the servicesUpdated broadcast, copies the loaded services into the activity and redraws them
 * with showServices.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServicesUpdatedReceiver extends BroadcastReceiver {

    final ServiceActivity activity;

    ServicesUpdatedReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.galtevex.weyiandroid.provider.servicesUpdated")) {
            return;
        }
        // A missing loader, a null list or an empty list leaves the current display untouched, so
        // an empty update never clears services already shown.
        if (activity.servicesLoader != null && activity.servicesLoader.getServices() != null && activity.servicesLoader.getServices().size() > 0) {
            activity.services = activity.servicesLoader.getServices();
            activity.showServices();
        }
    }
}
