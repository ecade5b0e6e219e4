package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the profile image fetch result. The fetched image has already been saved with the
 * stored user, so the account views are simply reloaded from there.
 */
class ProfileImageReceiver extends BroadcastReceiver {

    final AccountActivity activity;

    ProfileImageReceiver(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.providerProfileImage")) {
            activity.loadAccount();
        }
    }

}
