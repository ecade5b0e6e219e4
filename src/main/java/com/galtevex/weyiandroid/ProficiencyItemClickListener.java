/*
 * Turns a tap on a proficiency row into navigation to LanguageSetUserName. The row position
 * indexes into the activity's languagesJson, the row's CodeId becomes the proficiency id, and the
 * language details already held on the activity are forwarded as extras.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class ProficiencyItemClickListener implements AdapterView.OnItemClickListener {

    final ProficiencyActivity activity;

    ProficiencyItemClickListener(ProficiencyActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id ) {

        try {

            JSONObject item = activity.languagesJson.getJSONObject(position);
            // optInt yields 0 when CodeId is missing or not numeric, so such a row still passes
            // the check below.
            activity.languageIndex = item.optInt("CodeId");

        }catch (JSONException ex) {
            // A position outside the array or a non-object entry leaves -1, which the check below
            // treats as no selection.
            activity.languageIndex = -1;
            activity.logError(ex, null, false, false);
        }

        if (activity.languageIndex >= 0) {

            Intent intent = new Intent(activity.context, LanguageSetUserName.class);
            intent.putExtra("CallingActivity",activity.callingActivity);
            intent.putExtra("SystemLanguage",activity.systemLanguage);
            intent.putExtra("LanguageId",activity.languageId);
            intent.putExtra("ProficiencyId",activity.languageIndex);
            intent.putExtra("LanguageName", activity.languageName);
            // The Setting extra is added only when true, so outside setting mode the key is simply
            // absent.
            if (activity.settingMode) {
                intent.putExtra("Setting", true);
            }
            activity.startActivity(intent);

        }

    }

}
