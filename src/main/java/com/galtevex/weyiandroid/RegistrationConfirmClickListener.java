/*
 * Asks for confirmation on the registration screen by opening ConfirmationDialogActivity with the
 * localized profile_register_7 text under extra key 1002.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class RegistrationConfirmClickListener implements View.OnClickListener {

    final RegistrationActivity activity;

    RegistrationConfirmClickListener(RegistrationActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        Intent dialogIntent = new Intent(activity.appContext, ConfirmationDialogActivity.class);
        dialogIntent.putExtra("1002", Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_7)));
        // The dialog's answer returns to RegistrationActivity tagged with request code 1.
        activity.startActivityForResult(dialogIntent, 1);

    }

}
