/*
 * On the clientSystemLanguage broadcast, refreshes the activity's languages array and fills the
 * list with getSystemLanguageNames. The change receiver reloads the same getSystemLanguages array
 * but lists getLanguagesToSelect instead.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SelectLanguageSystemReceiver extends BroadcastReceiver {

    final SelectLanguageActivity activity;

    SelectLanguageSystemReceiver(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.galtevex.weyiandroid.provider.clientSystemLanguage")) {
            return;
        }
        activity.languages = activity.languageHelper.getSystemLanguages();
        activity.setupLanguageList(activity.languageListView, activity.languageHelper.getSystemLanguageNames());
    }
}
