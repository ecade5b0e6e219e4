/*
 * Turns the password-update broadcasts into feedback on ResetPasswordActivity. Both actions open
 * SuccessDialogActivity with the same localized string under the "1007" and "1009" extras. The
 * failed action uses login_warning_title and keeps the reset screen open. The completed action
 * uses pw_reset_15 and also finishes the activity.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ResetPasswordResultReceiver extends BroadcastReceiver {
    final ResetPasswordActivity activity;

    ResetPasswordResultReceiver(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( intent.getAction().equals( "com.galtevex.weyiandroid.provider.profilePwdUpdateFailed" ) ) {
            Intent si = new Intent( activity.appContext, SuccessDialogActivity.class );
            si.putExtra("1007", Localizer.getInstance().localize(activity.getResources().getString( R.string.login_warning_title )));
            si.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString( R.string.login_warning_title )));
            activity.startActivity(si);
        } else if ( intent.getAction().equals( "com.galtevex.weyiandroid.provider.profilePwdUpdateCompleted" ) ) {
            Intent si = new Intent( activity.appContext, SuccessDialogActivity.class );
            si.putExtra("1007", Localizer.getInstance().localize(activity.getResources().getString( R.string.pw_reset_15 )));
            si.putExtra("1009", Localizer.getInstance().localize(activity.getResources().getString( R.string.pw_reset_15 )));
            activity.startActivity(si);
            // finish runs after the dialog activity is started, so the reset screen closes behind
            // it.
            activity.finish();
        }
    }
}
