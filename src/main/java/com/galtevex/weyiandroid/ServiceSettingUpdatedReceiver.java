/*
 * On the services-updated broadcast, copies the loader's service list into the settings screen and
 * redraws its services.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceSettingUpdatedReceiver extends BroadcastReceiver
{
    final ServiceSettingActivity activity;
    
    ServiceSettingUpdatedReceiver(final ServiceSettingActivity activity1) {
        activity = activity1;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.servicesUpdated")) {
            
        	
            // A missing loader, a null list or an empty list leaves the screen's current services
            // and display untouched, so a redraw happens only when there is at least one service.
            if (activity.servicesLoader != null)
            {
                if (activity.servicesLoader.getServices() != null && activity.servicesLoader.getServices().size() > 0)
                {
                    activity.services = activity.servicesLoader.getServices();
                    activity.showServices();
                }
            }
         
        }
    }

}
