/*
 * Validates and saves the profile when the save button is clicked. A failed check shows a
 * localized alert through AlertDialogActivity under key 1001. When both checks pass, the name is
 * stored locally and both the name and the photo are sent through profileSync.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ProfileSaveClickListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileSaveClickListener(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        // The name is checked first, so when both checks fail only the profile_register_3 alert
        // appears. The photo check uses ==, so it matches only when decodeBitmap returns the very
        // object held in customer.photo.
        if (activity.nameField.getText().toString().length() == 0) {

            Intent intent = new Intent(activity.context, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_3)));
            activity.startActivity(intent);

        }else if (activity.customer.photo == activity.preferences.decodeBitmap("")) {

            Intent intent = new Intent(activity.context, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_8)));
            activity.startActivity(intent);

        }else{

            activity.customer.setName(activity.nameField.getText().toString());

            try {

                // A failed local save is only logged, and the server updates below still run with
                // the new name.
                activity.customerStore.saveUser(activity.customer);

            } catch (Exception ex) {

                activity.logError(ex, null, false, false);

            }

            // The name and image uploads are started one after the other from the same customer
            // object.
            activity.profileSync.updateProfileName(activity.customer);
            activity.profileSync.uploadProfileImage(activity.customer);

        }

    }

}
