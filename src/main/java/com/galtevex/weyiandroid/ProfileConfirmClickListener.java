/*
 * Asks for confirmation on the profile screen by opening ConfirmationDialogActivity with the
 * localized profile_register_7 text under extra key 1002.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ProfileConfirmClickListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileConfirmClickListener(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        Intent dialogIntent = new Intent(activity.context, ConfirmationDialogActivity.class);
        dialogIntent.putExtra("1002", Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_7)));
        // Request code 2 keeps this dialog's answer apart from the camera (0) and gallery (1)
        // requests that AvatarSourceDialogListener starts on the same activity.
        activity.startActivityForResult(dialogIntent, 2);

    }

}
