/*
 * Opens ForgotPasswordActivity from the reset-password screen when the bound view is clicked. The
 * intent is built from the activity's stored application context, not from the activity itself.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final RequestResetPasswordActivity activity;

    ForgotPasswordClickListener(RequestResetPasswordActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        Intent verificationIntent = new Intent (activity.appContext, ForgotPasswordActivity.class);
        activity.startActivity(verificationIntent);

    }

}
