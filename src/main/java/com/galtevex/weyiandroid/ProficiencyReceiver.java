/*
 * On the clientSelectProficiency broadcast, reloads the proficiency codes and their display
 * strings from the activity's data loader and repopulates the list view.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProficiencyReceiver extends BroadcastReceiver {

    final ProficiencyActivity activity;

    ProficiencyReceiver(ProficiencyActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.clientSelectProficiency")) {

            // languagesJson is replaced before the list is rebuilt, so later row clicks index into
            // the freshly loaded codes.
            activity.languagesJson = activity.dataLoader.getProficiencyCodes();
            String[] values = activity.toStringArray(activity.dataLoader.getProficiencyList());

            activity.populateListView(activity.languageList, values);

        }

    }

}
