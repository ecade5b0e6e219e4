package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

/**
 * Receives the profile image upload result. The uploaded image has already been saved with the
 * stored user, so the account views are simply reloaded from there; a failed upload is shown in
 * an alert.
 */
class ProfileImageReceiver extends BroadcastReceiver {

    final AccountActivity activity;

    ProfileImageReceiver(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.profileImageUpdateFailed")) {
            Intent errorIntent = new Intent(activity, AlertDialogActivity.class);
            errorIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.network_error)));
            activity.startActivity(errorIntent);
        } else {
            activity.loadAccount();
        }
    }

}
