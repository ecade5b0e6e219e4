/*
 * Reacts to the broadcast that a services update failed by showing the settings screen a localized
 * warning alert. The alert's buttons are handled by an UpdateFailedDialogCallback bound to this
 * receiver.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ServiceSettingUpdateFailedReceiver extends BroadcastReceiver
{
    final ServiceSettingActivity activity;
    
    ServiceSettingUpdateFailedReceiver(final ServiceSettingActivity activity1) {
        activity = activity1;
    }
   

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with other actions are ignored. The callback reaches the activity through
        // this receiver's field, so a retry reloads services on the same screen.
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.servicesUpdateFailed"))
        {
            activity.showAlert(Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)), 
                    Localizer.getInstance().localize(activity.getResources().getString(R.string.network_issue_alert_1)),
                    new UpdateFailedDialogCallback(this));
        }
    }
}
