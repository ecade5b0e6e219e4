/*
 * Checks the new password against its confirmation before a reset. A mismatch shows the localized
 * pw_reset_14 alert. On a match, registrationManager.resetPassword receives the region index, the
 * verification code text and the new password.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ResetPasswordClickListener implements View.OnClickListener {

    final RequestResetPasswordActivity activity;

    ResetPasswordClickListener(RequestResetPasswordActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        // The comparison is exact and case-sensitive, and two empty fields count as a match and go
        // on to the reset call.
        if (!activity.newPasswordField.getText().toString().equals(activity.confirmPasswordField.getText().toString())) {

            Intent mismatchIntent = new Intent(activity.appContext, AlertDialogActivity.class);
            mismatchIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.pw_reset_14)));
            activity.startActivity(mismatchIntent);

        }else{

            activity.registrationManager.resetPassword(activity.regionIndex, activity.verificationField.getText().toString(),activity.newPasswordField.getText().toString());

        }

    }

}
