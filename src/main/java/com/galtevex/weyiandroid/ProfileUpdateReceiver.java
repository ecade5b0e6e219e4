/*
 * Tracks the two parts of a profile save through broadcasts. The loading flag is set by a
 * completed name update and cleared by a failed one, and retryPending is set by either outcome of
 * the image update. A failure shows the localized termsCon_1 alert, and once both flags are true
 * LanguageSkillActivity starts.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class ProfileUpdateReceiver extends BroadcastReceiver {

    final ProfileActivity activity;

    ProfileUpdateReceiver(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.profileNameUpdateCompleted")) {
            // The actions are all different, so at most one of these blocks runs per broadcast,
            // and the final check runs on every broadcast.
            activity.loading = true;
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.profileNameUpdateFailed")) {
            activity.loading = false;
            Intent errorIntent = new Intent(activity.context, AlertDialogActivity.class);
            errorIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.termsCon_1)));
            activity.startActivity(errorIntent);
        }
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.profileImageUpdateCompleted")) {
            activity.retryPending = true;
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.profileImageUpdateFailed")) {
            // An image failure still sets retryPending, so the flow can move on once the name has
            // succeeded. A name failure instead clears loading and holds it back.
            activity.retryPending = true;
            Intent errorIntent = new Intent(activity.context, AlertDialogActivity.class);
            errorIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.termsCon_1)));
            activity.startActivity(errorIntent);
        }

        // For example, a completed name update sets loading, and a later failed image update sets
        // retryPending, shows the alert and reaches this point in the same call. Both flags are
        // reset first so a later broadcast does not start the screen again.
        if (activity.retryPending && activity.loading) {
            activity.retryPending = false;
            activity.loading = false;
            Intent successIntent = new Intent(activity.context, LanguageSkillActivity.class);
            activity.startActivity(successIntent);
        }

    }

}
