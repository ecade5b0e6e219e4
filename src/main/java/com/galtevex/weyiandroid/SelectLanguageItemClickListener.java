/*
 * Acts on a tapped row of the language list, using position both to index the activity's languages
 * JSON array and to read the row's display string. In system-language mode it saves the choice,
 * switches the Localizer and returns the name to the caller. Otherwise it forwards the chosen
 * language to ProficiencyActivity along with this screen's mode extras.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtevex.weyiandroid.support.Localizer;

import org.json.JSONException;
import org.json.JSONObject;

class SelectLanguageItemClickListener implements AdapterView.OnItemClickListener {

    final SelectLanguageActivity activity;
    final ListView listView;

    SelectLanguageItemClickListener(SelectLanguageActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        if (activity.systemLanguage) {
            // Callers named LoginActivity or StartActivity skip the server-side update; every
            // other caller passes true. The match ignores case, so "startactivity" also counts.
            boolean serverUpdate = !(activity.callingActivity.equalsIgnoreCase("LoginActivity") || activity.callingActivity.equalsIgnoreCase("StartActivity"));

            JSONObject languageObject;
            try {
                languageObject = activity.languages.getJSONObject(position);
                // Missing keys default to id 1, name "English", code "en" and available true, so a
                // sparse entry still saves a complete record.
                activity.jsonLoader.saveSystemLanguage(languageObject.optInt("SystemLanguageId", 1), languageObject.optString("LanguageName", "English"), languageObject.optString("LanguageCode", "en"), languageObject.optBoolean("Available", true));
                activity.languageHelper.setLanguageActive(languageObject.optInt("SystemLanguageId", 1), serverUpdate);
            } catch (JSONException e) {
                activity.logError(e, null, false, false);
            }
            // The row text is read even if JSON parsing failed, so a result is still returned.
            activity.selectedLanguage = (String) listView.getItemAtPosition(position);
            Intent intent = activity.getIntent();
            if (intent != null) {
                intent.putExtra("1006", activity.selectedLanguage);
            }
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus the selected name under "1006".
            activity.setResult( Activity.RESULT_OK, intent);
            // The Localizer reads the code back from jsonLoader rather than from the JSON entry,
            // so it must run after saveSystemLanguage. For example, code "fr" loads fr.json.
            Localizer.getInstance().setLanguage(activity.jsonLoader.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(activity.context, activity.jsonLoader.getSystemLanguageCode() + ".json");
            activity.finish();
        } else {
            // -1 marks a failed read. optInt returns 0 for a missing "LanguageId", so a missing id
            // still passes the check below, while a thrown JSONException blocks navigation.
            int languageId = -1;
            String languageName = "";
            JSONObject languageObject = null;
            try {
                languageObject = activity.languages.getJSONObject(position);
                languageId = languageObject.optInt("LanguageId");
                languageName = languageObject.optString("LanguageName");
            } catch (JSONException e) {
                activity.logError(e, null, false, false);
            }
            activity.selectedLanguage = (String) listView.getItemAtPosition(position);
            if (languageId >= 0) {
                Intent intent = new Intent( activity.context, ProficiencyActivity.class);
                intent.putExtra("CallingActivity", activity.callingActivity);
                intent.putExtra("SystemLanguage", activity.systemLanguage);
                intent.putExtra("LanguageId", languageId);
                intent.putExtra("LanguageName", languageName);
                // "Setting" is added only when true, so the next screen sees no extra otherwise.
                if (activity.setting) {
                    intent.putExtra("Setting", true);
                }
                activity.startActivity(intent);
            }
        }
    }
}
