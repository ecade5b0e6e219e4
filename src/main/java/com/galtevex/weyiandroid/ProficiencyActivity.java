/*
 * Lists proficiency codes fetched through ProfileApi. onCreate installs a CrashReporter around the
 * current default exception handler and prepares settings, the loader and a progress dialog.
 * onResume passes the screen name to the tracker, reloads the localizer when needed, sets the
 * title, reads the launching extras, starts the fetch and listens for local
 * clientSelectProficiency broadcasts until onPause. populateListView and toStringArray turn code
 * items into list rows, and both back and the toolbar home button return to SelectLanguageActivity
 * with the extras this screen received.
 */
package com.galtevex.weyiandroid;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.models.CodeItem;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProficiencyActivity extends BaseToolbarActivity {

	Context context;
	ListView languageList;
	String callingActivity;
	JSONArray languagesJson;
	boolean systemLanguage;
	int languageId;
	String languageName;
	int languageIndex;
	Boolean settingMode;
	com.galtevex.weyiandroid.libs.ProfileApi dataLoader;
	ProgressDialog progressDialog;
	private boolean networkAvailable;
	private SettingsManager settings;
	private int proficiencyIndex;
	private com.google.android.gms.analytics.p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "Proficiency";
	private BroadcastReceiver updateReceiver = new ProficiencyReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // The application object is cast to AnalyticsApplication, so the app's Application class
        // must be that type or this line throws ClassCastException.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();

        // Each call hands on whatever default handler is current; CrashReporter replaces an
        // earlier one rather than nesting around it.
        java.lang.Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, java.lang.Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		// The application context, not the activity, is handed to SettingsManager, ProfileApi and
		// the Localizer file load.
		context = getApplicationContext();

		showHomeUpIndicator(R.drawable.ic_action_back_small);

		settings = new SettingsManager(context, this);

		// Debug builds force networkAvailable to true; otherwise it keeps the boolean default,
		// false.
		if (com.galtevex.weyiandroid.libs.AppConfig.isDebugBuild(context)) {
			networkAvailable = true;
		}

		dataLoader = new com.galtevex.weyiandroid.libs.ProfileApi(context, this);
		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_proficiency_update;
	}

	@Override
	protected void onResume() {

		super.onResume();

        // The joined name Activity~Proficiency goes to the tracker on every resume, not only when
        // the activity is first created.
        tracker.a(screenPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

		// The reload must come before setupProficiencyList so that the title is localized with the
		// current language.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(settings.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, settings.getSystemLanguageCode() + ".json");
		}

		setupProficiencyList();

		loadExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtevex.weyiandroid.provider.clientSelectProficiency");
        // Registered here and unregistered in onPause, so broadcasts arrive only while the screen
        // is in the foreground and the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, SelectLanguageActivity.class);
		intent.putExtra("CallingActivity", callingActivity);
		intent.putExtra("SystemLanguage", systemLanguage);
		// Setting is put only when settingMode is true; otherwise SelectLanguageActivity gets no
		// Setting extra at all.
		if (settingMode) {
			intent.putExtra("Setting", true);
		}
		startActivity(intent);
		finish();
	}

	private void setupProficiencyList() {
		// The field holds the toolbar height, which showTitle receives together with the localized
		// select_proficiency_1 string.
		proficiencyIndex = getToolbarHeight();
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.select_proficiency_1)), proficiencyIndex);
		setTitlePadding(0, 90);
	}

	/**
	 * Re-run on every resume. Setting defaults to false when absent, while a missing bundle leaves
	 * all these fields as they were; fetchProficiencyCodes is called whether or not extras exist.
	 */
	private void loadExtras() {
		languageList = (ListView) findViewById(R.id.select_proficiency_listview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			callingActivity = extras.getString("CallingActivity");
			systemLanguage = extras.getBoolean("SystemLanguage");
			languageId = extras.getInt("LanguageId");
			languageName = extras.getString("LanguageName");
			settingMode = extras.getBoolean("Setting", false);
		}
		dataLoader.fetchProficiencyCodes();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button leads to the same SelectLanguageActivity launch as onBackPressed
		// and reports the event handled.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, SelectLanguageActivity.class);
			intent.putExtra("CallingActivity", callingActivity);
			intent.putExtra("SystemLanguage", systemLanguage);
			if (settingMode) {
				intent.putExtra("Setting", true);
			}
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each string becomes one row of language_layout, written into its language_tv view; the item
	 * listener is set anew on each call, replacing any earlier one.
	 */
	void populateListView(ListView view, String[] items) {
		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.language_layout, R.id.language_tv, items);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new ProficiencyItemClickListener(this));
	}

	/**
	 * Keeps order and length: items whose values are A, B and C give the array {A, B, C}, and an
	 * empty list gives an empty array. codeItems must not be null.
	 */
	String[] toStringArray(ArrayList<CodeItem> codeItems) {

		String[] stringArray = new String[codeItems.size()];

		for (int i=0; i<stringArray.length; ++i) {
			stringArray[i] = codeItems.get(i).getValue();
		}

		return stringArray;

	}

	/**
	 * e must not be null. A message that is null, empty or exactly one space logs only
	 * e.getMessage(); otherwise toWrite picks the message alone or both. Example: e.getMessage()
	 * timeout, message load, toWrite true logs "<formatted>: timeout\n(CONT): load".
	 */
	final void logError(Exception e, String message, boolean toWrite, boolean isFatal) {
		// Writes the error to the app log and reports it to analytics
		if (message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")) {
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ProficencyActiv", true);
		} else {
			if (!toWrite) {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', "Weyi-ProficencyActiv", true);
			} else {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', "Weyi-ProficencyActiv", true);
			}
		}
		// Whatever branch logged, the tracker gets the same formatted exception text; isFatal
		// affects only this call, not the log line.
		tracker.a(new com.google.android.gms.analytics.k()
				.a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
				.a(isFatal)
				.a());
	}
}
