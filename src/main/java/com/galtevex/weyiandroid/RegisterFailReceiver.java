/*
 * When registerCompleteFailed arrives, shows a retry dialog with the localized warning_title and
 * network_issue_alert_1 texts. RegisterRetryCallback then either tries to complete registration
 * again or just closes the dialog.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class RegisterFailReceiver extends BroadcastReceiver {

    final PromoActivity activity;

    RegisterFailReceiver(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.registerCompleteFailed")) {

            activity.showRetryDialog(Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(activity.getResources().getString(R.string.network_issue_alert_1)), new RegisterRetryCallback(this));

        }

    }

}
