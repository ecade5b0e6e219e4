/*
 * On the clientSelectLanguage broadcast, reloads the system language JSON into the activity's
 * languages field and rebuilds the list view from getLanguagesToSelect. The languages array must
 * line up by index with the listed rows, because the item click listener reads it by row position.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SelectLanguageChangeReceiver extends BroadcastReceiver {

    final SelectLanguageActivity activity;

    SelectLanguageChangeReceiver(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.galtevex.weyiandroid.provider.clientSelectLanguage")) {
            return;
        }
        activity.languages = activity.languageHelper.getSystemLanguages();
        activity.setupLanguageList(activity.languageListView, activity.languageHelper.getLanguagesToSelect());
    }
}
