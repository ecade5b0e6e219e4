package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the provider's language list once fetchLanguages has loaded it, and shows it.
 */
class LanguageListReceiver extends BroadcastReceiver {

    final LanguageSkillActivity activity;

    LanguageListReceiver(LanguageSkillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.retrieveLanguageList")) {
            // languageSkills is what the row buttons and Next read, so it must hold the shown list.
            activity.languageSkills = activity.languageSkillRepository.getLanguages();
            activity.populateList(activity.languageSkills);
        }
    }

}
