/*
 * Collects the splash screen's startup broadcasts: UI elements updated, registration status known,
 * and API unreachable. The first two each set a flag on the activity. Once both flags are true,
 * the receiver moves to the next screen and starts the session with the registration status code.
 * An unreachable API opens an alert activity with a localized two-line message.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;

class SplashUpdateReceiver extends BroadcastReceiver {
    final SplashActivity activity;

    SplashUpdateReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.uiElementUpdate")) {
            Logger2.getInstance().log("UI Elements have been Updated...", 'i', "Weyi-SplashActivity.", false);
            // Flags are set before the check at the end, so whichever of the two events arrives
            // second triggers moving on; for example, registration first and the UI update later.
            activity.uiUpdateReceived = true;
            Localizer.getInstance().setLanguage(activity.appPrefs.getSystemLanguageCode());
            // The language is set before its file is loaded. The file name is the system language
            // code plus ".json", so "en" loads "en.json".
            Localizer.getInstance().loadLanguageFile(activity.context, activity.appPrefs.getSystemLanguageCode() + ".json");
            
            activity.sessionManager.refresh();
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.registrationStatus"))
        {
            Logger2.getInstance().log("Registration Status have been Updated...", 'i', "Weyi-SplashActivity.", false);
            activity.registrationReceived = true;
        }

        // The session could not reach the server: the disconnect alert shows until the network is
        // back, and the splash fetches again when it resumes.
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.unableToConnectToAPI"))
        {
            Intent alert = new Intent(activity, AlertDialogActivity.class);
            alert.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.first_disconnect_3))
                    + "\n" + Localizer.getInstance().localize(activity.getResources().getString(R.string.first_disconnect_4)));
            alert.putExtra("1013", true);
            activity.startActivity(alert);
        }

        if (activity.registrationReceived && activity.uiUpdateReceived)
        {
            activity.showNextActivity(activity.logoImage);

        }

        if (activity.registrationReceived && activity.uiUpdateReceived)
        {
            //starting session...
            activity.sessionManager.start(activity.sessionManager.getRegistrationStatusCode());
        }

    }
}
