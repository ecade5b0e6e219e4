/*
 * Validates and submits a new password from ResetPasswordActivity. If the new and confirm fields
 * differ, it opens AlertDialogActivity with the localized pw_reset_14 text and submits nothing. If
 * they match, it sets the password on the profile, saves the profile through profileLoader and
 * passes it to profileApi.updatePassword.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ResetPasswordSubmitClickListener implements View.OnClickListener {

    final ResetPasswordActivity activity;

    ResetPasswordSubmitClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Password Change
        if (!activity.newPasswordField.getText().toString().equals(activity.confirmPasswordField.getText().toString())) {
            Intent i = new Intent(activity.appContext, AlertDialogActivity.class);
            i.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.pw_reset_14)));
            activity.startActivity(i);
        } else {
            activity.profile.setPassword(activity.newPasswordField.getText().toString());
            // A failure in the local save is logged, and profileApi.updatePassword still runs.
            try {
                activity.profileLoader.saveUser(activity.profile);
            } catch (Exception e) {
                activity.logError(e, null, false, false);
            }
            activity.profileApi.updatePassword(activity.profile);
        }
    }

}
