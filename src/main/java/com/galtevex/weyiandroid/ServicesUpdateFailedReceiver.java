/*
 * On the servicesUpdateFailed broadcast, shows ServiceActivity's retry alert with localized
 * warning and network-issue text. Button handling goes to a ServiceDialogCallback built around
 * this receiver, and any other action is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ServicesUpdateFailedReceiver extends BroadcastReceiver {

    final ServiceActivity activity;

    ServicesUpdateFailedReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.servicesUpdateFailed")) {
            activity.showRetryAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                    Localizer.getInstance().localize(activity.getResources().getString(R.string.network_issue_alert_1)), new ServiceDialogCallback(this) );
        }
    }
}
