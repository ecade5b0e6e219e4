/*
 * Listens on ServiceActivity for the registerCompleteFailed broadcast and shows a localized
 * network-issue retry alert. RegisterFailedDialogCallback handles its buttons and reaches the
 * activity through this receiver's field.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class RegisterFailedReceiver extends BroadcastReceiver {

    final ServiceActivity activity;

    RegisterFailedReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions fall through without effect.
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.registerCompleteFailed")) {
            activity.showRetryAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                    Localizer.getInstance().localize(activity.getResources().getString(R.string.network_issue_alert_1)), new RegisterFailedDialogCallback(this) );
        }
    }
}
