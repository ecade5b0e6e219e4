package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a language skill is deleted on the server, the list is fetched again; the new list
 * arrives through LanguageListReceiver.
 */
class LanguageRemovedReceiver extends BroadcastReceiver {

    final LanguageSkillActivity activity;

    LanguageRemovedReceiver(LanguageSkillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.removedLanguageSkill")) {
            activity.languageSkillRepository.fetchLanguages();
        }
    }

}
