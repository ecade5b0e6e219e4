package com.galtevex.weyiandroid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's page in the app store so the user can rate it. Without a store app on the
 * device, the same page opens in whichever app handles web links.
 */
class RateAppClickListener implements View.OnClickListener {
    final AboutActivity owner;

    RateAppClickListener(AboutActivity aboutActivity) {
        owner = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        String packageName = owner.getPackageName();
        try {
            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
