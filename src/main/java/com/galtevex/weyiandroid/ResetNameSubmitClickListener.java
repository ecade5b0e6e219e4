/*
 * Saves an edited name. The field text is set on the profile, stored through profileLoader, and
 * passed to profileApi.updateProfileName, and then the activity closes.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetNameSubmitClickListener implements View.OnClickListener {

    final ResetNameActivity activity;

    ResetNameSubmitClickListener(ResetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Save name
        activity.profile.setName(activity.nameField.getText().toString());
        // A failure in the local save is only logged, so the profileApi update and finish still
        // run.
        try {
            activity.profileLoader.saveUser(activity.profile);
        } catch (Exception e) {
            activity.logError(e, null, false, false);
        }
        activity.profileApi.updateProfileName(activity.profile);
        activity.finish();
    }

}
