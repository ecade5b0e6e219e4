/*
 * Shows a list of languages to pick from, in one of two modes chosen by the caller's
 * SystemLanguage extra: system languages through loadSystemLanguages, or provider languages
 * through fetchLanguagesToSelect. onCreate reads the caller's extras and starts the matching
 * request. onResume registers two local broadcast receivers and onPause removes them, so
 * broadcasts sent while the screen is paused are not received here. Parsed names reach the list
 * view through setupLanguageList, which also attaches the item click listener. navigateBack picks
 * the next screen from the mode, the CallingActivity name and the Setting flag, and both the back
 * key and the home item go through it.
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
import android.widget.ListView;
import android.widget.Toast;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import org.json.JSONArray;

import java.util.ArrayList;

public class SelectLanguageActivity extends BaseToolbarActivity {

    /**
     * Last parsed language array; each successful reply replaces it, and every entry must carry a
     * LanguageName string.
     */
    JSONArray languages;
    String selectedLanguage;
    ListView languageListView;
    /**
     * Caller's screen name, compared ignoring case in navigateBack, so 'settingactivity' still
     * matches the SettingActivity branch.
     */
    String callingActivity;
    /**
     * True selects system-language mode; it picks the request in onCreate, the screen label in
     * onResume and the return path in navigateBack.
     */
    Boolean systemLanguage;
    /**
     * When true, a return to LanguageSkillActivity passes Setting=true on to it.
     */
    Boolean setting;
    ProfileApi languageHelper;
    ProgressDialog progressDialog;
    Context context;
    /**
     * Set to true only on debug builds; then authorization replies show the raw Message and
     * UnregisteredString extras instead of the localized text.
     */
    private boolean connected;
    /**
     * Holds getToolbarHeight(), passed as the second argument of showTitle.
     */
    private int selectedIndex;
    /**
     * Assigned before the crash reporter is built, since the reporter receives it; onResume and
     * logError also use it.
     */
    private com.google.android.gms.analytics.p tracker;
    private String activityPrefix = "Activity~";
    private String screenName = "SelectLanguage";
    /**
     * Supplies the system language code used to reload the Localizer in onResume.
     */
    SettingsManager jsonLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup analytics
        final AnalyticsApplication application = (AnalyticsApplication)getApplication();
        tracker = application.getTracker();

        // Setup handler for uncaught exception
        // Wraps whatever default handler is current, unless a reporter is already installed, so
        // recreating this screen does not add another reporter around the previous chain.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        // Application context used for the intents and toasts started from this screen.
        context = getApplicationContext();
        showHomeUpIndicator(R.drawable.ic_action_back_small);

        jsonLoader = new SettingsManager(context, this);

        // Check debug mode
        if (AppConfig.isDebugBuild(context))
            connected = true;

        // Get datahelper
        languageHelper = new ProfileApi(context, this);

        // Initialise progress dialog
        progressDialog = new ProgressDialog(SelectLanguageActivity.this);

        // Get data sent by caller

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callingActivity = extras.getString("CallingActivity");
            // Bundle.getBoolean returns false for an absent key, so a caller that omits
            // SystemLanguage gets the provider-language mode.
            systemLanguage = extras.getBoolean("SystemLanguage");
            setting = extras.getBoolean("Setting", false);
        }

        // Load language listview to memory
        languageListView = (ListView) findViewById(R.id.select_language_listview);

        // Load system or provider languages
        if (systemLanguage)
            languageHelper.loadSystemLanguages();
        else
            languageHelper.fetchLanguagesToSelect();
    }

    /**
     * Runs on every return to the foreground: passes a mode-specific label to the tracker (for
     * example 'Activity~SelectLanguage(Provider Language)'), reloads the Localizer when needed,
     * rebuilds the toolbar and registers both receivers.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Log screen view to analytics
        if (systemLanguage)
            tracker.a(activityPrefix + screenName + "(System Language)");
        else
            tracker.a(activityPrefix + screenName + "(Provider Language)");

        tracker.a(new com.google.android.gms.analytics.m().a());

        // Reinitialise Localizer if required
        if (Localizer.getInstance().needsReload()) {
            // The stored system language code selects both the Localizer language and the file it
            // loads, e.g. code 'fr' loads 'fr.json'; this runs before setupActionBar so the title
            // comes out in that language.
            Localizer.getInstance().setLanguage(jsonLoader.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, jsonLoader.getSystemLanguageCode() + ".json");
        }

        // Setup action bar
        setupActionBar();
        // setOnClickListener replaces any earlier listener, so repeating this on each resume does
        // not stack handlers.
        setupBackButtons();

        // Register broadcast receiver
        IntentFilter languageReceiver = new IntentFilter();
        // Receivers only get intents whose action matches exactly, so these strings must equal the
        // ones the senders broadcast.
        languageReceiver.addAction("com.galtevex.weyiandroid.provider.clientSystemLanguage");
        LocalBroadcastManager.getInstance(this).registerReceiver(systemLanguageListReceiver, languageReceiver);

        IntentFilter selectLanguageReceiver = new IntentFilter();
        selectLanguageReceiver.addAction("com.galtevex.weyiandroid.provider.clientSelectLanguage");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageToSelectReceiver, selectLanguageReceiver);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(systemLanguageListReceiver);
        // Pairs with the registration in onResume; every resume registers both again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageToSelectReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key goes through navigateBack instead of simply closing, so the caller screen is
     * started again where needed.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void setupActionBar() {

        // Show back button and title
        selectedIndex = getToolbarHeight();

        showHomeUpIndicator(R.drawable.ic_action_back_small);
        // The title is the resource string passed through Localizer.localize, so it follows the
        // language loaded in onResume.
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.select_language_1)), selectedIndex);
        setTitlePadding(0, 90);
    }

    /**
     * The toolbar's text button and image button get different listener classes, each constructed
     * with this activity.
     */
    private void setupBackButtons() {

        // Setup click listeners
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new SelectLanguageDoneClickListener(this));
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new SelectLanguageBackClickListener(this));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_language;
    }

    /**
     * System mode: a LoginActivity caller gets LoginActivity started, a SettingActivity caller
     * gets nothing started, and any other caller gets SplashActivity. Provider mode: a
     * LanguageSkillActivity caller gets it started again, with Setting=true when setting is true;
     * other callers get SplashActivity. Each path then reaches finish() at the end.
     */
    final void navigateBack() {

        // Return to the activity that opened this one
        if (systemLanguage) {

            if (callingActivity.equalsIgnoreCase("LoginActivity"))
                startActivity(new Intent(context, LoginActivity.class));
            else {
                if (callingActivity.equalsIgnoreCase("SettingActivity"))
                    finish();
                else
                    startActivity(new Intent(context, SplashActivity.class));
            }
        }
        else {

            if (callingActivity.equalsIgnoreCase("LanguageSkillActivity")) {
                Intent languageSkillActivity = new Intent(context, LanguageSkillActivity.class);

                if (setting) {
                    languageSkillActivity.putExtra("Setting", true);
                }

                startActivity(languageSkillActivity);
            } else
                startActivity(new Intent(context, SplashActivity.class));
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle home button
        int id = item.getItemId();

        // The toolbar home item takes the same route as the back key.
        if (id == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each string fills the language_tv view of one language_layout row, in array order, so row i
     * shows entry i of languages; the click listener also receives the list view.
     */
    void setupLanguageList(ListView listView, String[] languages) {

        listView.setAdapter(new ArrayAdapter<String>(SelectLanguageActivity.this, R.layout.language_layout, R.id.language_tv, languages));
        listView.setOnItemClickListener(new SelectLanguageItemClickListener(this, listView));
    }

    /**
     * A blank description (null, empty or a single space) logs the exception message alone.
     * Otherwise isException chooses between the description alone and the exception message
     * followed by a '(CONT): ' line holding the description. Every call then passes the formatted
     * exception and the isError flag to the tracker.
     */
    final void logError(Exception exception, String errorDesc, boolean isException, boolean isError) {

        // Log error/exceptions
        if (errorDesc == null || errorDesc.equalsIgnoreCase("") || errorDesc.equalsIgnoreCase(" ")) {

            // Just log exception
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e', "Weyi-SelectLanguageA", true);

            // Log description, with the exception message if requested
        } else {
            if (!isException)
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + errorDesc, 'e', "Weyi-SelectLanguageA", true);
            else
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + errorDesc, 'e', "Weyi-SelectLanguageA", true);
        }

        // Log error to analytics
        tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), exception)).a(isError).a());
    }

    // The list requests answer with bare broadcasts and keep their data in languageHelper,
    // which these two receivers read.
    private BroadcastReceiver systemLanguageListReceiver = new SelectLanguageSystemReceiver(this);
    private BroadcastReceiver languageToSelectReceiver = new SelectLanguageChangeReceiver(this);

    /**
     * Handles a reply by its ResultCode: 11 binds the names; 12 logs, toasts and leaves; 14 toasts
     * an authorization message; 15 logs and toasts but stays. Any other code only closes the
     * progress dialog.
     */
    private BroadcastReceiver systemLanguageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Hide dialog when data received
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            try {

                // A reply without ResultCode reads as 0, which matches no case.
                switch (intent.getIntExtra("ResultCode", 0)) {
                    case 11: // Data retrieved successfully

                        // Bind languages to listview
                        languages = new JSONArray(intent.getStringExtra("languages"));
                        // For languages '[{"LanguageName":"English"},{"LanguageName":"French"}]'
                        // the list shows English then French; an entry without LanguageName, or
                        // text that is not a JSON array, throws JSONException into the catch
                        // below.
                        ArrayList<String> languageArray = new ArrayList<String>();

                        for (int i = 0; i < languages.length(); i ++) {
                            languageArray.add(languages.getJSONObject(i).getString("LanguageName"));
                        }

                        // The array is sized to the JSON length, which equals the list size
                        // because the loop adds one name per entry.
                        setupLanguageList(languageListView, languageArray.toArray(new String[languages.length()]));
                        break;

                    case 12: // Http response error

                        logError(null, "Unable to load system language(s)", true, false);

                        Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_system_language_error_3)), Toast.LENGTH_LONG).show();

                        // After the toast the screen leaves: to LanguageSkillActivity with
                        // Setting=true when setting is true, otherwise to SplashActivity, and then
                        // it finishes.
                        if (setting) {
                            Intent languageSkillActivity = new Intent(context, LanguageSkillActivity.class);
                            languageSkillActivity.putExtra("Setting", true);
                            startActivity(languageSkillActivity);
                        } else
                            startActivity(new Intent(context, SplashActivity.class));

                        finish();
                        break;

                    case 14:

                        // Debug builds show the sender's raw text; other builds show the localized
                        // authorization error.
                        if (connected)
                            Toast.makeText(context, intent.getStringExtra("Message") + "\n" + intent.getStringExtra("UnregisteredString"), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_authorization_error_1)), Toast.LENGTH_LONG).show();
                        break;

                    // Unlike case 12, this case shows the toast but leaves the screen open.
                    case 15:

                        logError(null, "Unspecified error while loading system language(s)", true, false);

                        // Unspecified error
                        Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_system_language_error_3)), Toast.LENGTH_LONG).show();

                        break;
                }

            } catch (Exception ex) {
                // An empty description makes logError log the exception message alone.
                logError(ex, "", false, false);
            }
        }
    };

    /**
     * Handles codes 11 and 14 like systemLanguageReceiver; for 12 and 15 it logs, toasts and then
     * leaves through onBackPressed, which runs navigateBack.
     */
    private BroadcastReceiver selectLanguageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Hide dialog when data received
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            try {
                switch (intent.getIntExtra("ResultCode", 0)) {
                    case 11: // Data retrieved successfully

                        // Bind languages to listview
                        languages = new JSONArray(intent.getStringExtra("languages"));
                        ArrayList<String> languageArray = new ArrayList<String>();

                        for (int i = 0; i < languages.length(); i ++) {
                            languageArray.add(languages.getJSONObject(i).getString("LanguageName"));

                        }

                        setupLanguageList(languageListView, languageArray.toArray(new String[languages.length()]));
                        break;

                    case 12: // Http response error

                        // The localized toast text doubles as the log description.
                        logError(null, Localizer.getInstance().localize(getResources().getString(R.string.toast_selected_language_error_2)),true, false);

                        Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_selected_language_error_2)), Toast.LENGTH_LONG).show();
                        onBackPressed();
                        break;

                    case 14: // Authorization error

                        if (connected)
                            Toast.makeText(context, intent.getStringExtra("Message") + "\n" + intent.getStringExtra("UnregisteredString"), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_authorization_error_1)), Toast.LENGTH_LONG).show();
                        break;

                    case 15: // Error in loading data

                        logError(null, "Unspecified error while loading selected language(s)", true, false);

                        Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_selected_language_error_2)), Toast.LENGTH_LONG).show();
                        onBackPressed();
                        break;
                }

            } catch (Exception ex) {
                logError(ex, "", false, false);
            }
        }
    };
}
