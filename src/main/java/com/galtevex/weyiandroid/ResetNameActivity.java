/*
 * Runs the screen for editing the user's name. onCreate sets up analytics, the crash handler and
 * the SettingsManager, UserPreferences and ProfileApi helpers; onResume rebuilds the toolbar,
 * reloads the saved user and binds the name field and the two toolbar buttons. The saved name
 * prefills the field, and onPrepareOptionsMenu shows the save button on the right only while the
 * field is non-empty. Cancel and save go to ResetNameCancelClickListener and
 * ResetNameSubmitClickListener, which receive this activity and can reach its package-visible
 * profile, profileApi and nameField.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.EditText;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class ResetNameActivity extends BaseToolbarActivity {
    UserPreferences profileLoader;
    ProfileApi profileApi;
    /**
     * Refreshed from UserPreferences in every bindViews; keeps its previous value when loading
     * throws.
     */
    SessionState profile;
    EditText nameField;
    Menu optionsMenu;
    private Context appContext;
    private SettingsManager preferences;
    private boolean isOnline;
    private int themeColor;
    private com.google.android.gms.analytics.p tracker;
    private String activityPrefix = "Activity~";
    private String screenName = "ResetName";
    private TextWatcher textWatcher = new ResetNameTextWatcher(this);    
    
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reset_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        // Installed on every creation without an instanceof check; the current default handler is
        // passed into the new CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new com.galtevex.weyiandroid.support.CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));
        appContext = this.getApplicationContext();
        preferences = new SettingsManager(appContext, this);
        profileLoader = new UserPreferences(appContext);
        profileApi = new ProfileApi(appContext, this);
        if (AppConfig.isDebugBuild(appContext)) {
            isOnline = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The combined name given to the tracker is "Activity~ResetName".
        tracker.a(activityPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());        

        // Load the correct language file
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(preferences.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, preferences.getSystemLanguageCode() + ".json");              
        }
        
        setupActionBar();
        bindViews();
        bindActionBarListeners();    
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    private void setupActionBar() {
        // themeColor holds the value of getToolbarHeight and is passed as the color argument to
        // both toolbar calls.
        themeColor = getToolbarHeight();
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.warning_button)), themeColor);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.service_cell_2)), themeColor);        
    }

    /**
     * The saved user is loaded before the field lookup so its name can prefill the field; a load
     * failure is logged with no extra message and not marked fatal.
     */
    private void bindViews() {
        try {
            profile = profileLoader.loadUser();
        } catch (Exception ex) {
            logError(ex, null, false, false);
        }
        
        nameField = (EditText) findViewById(R.id.name_TextField);
        // equalsIgnoreCase with "" matches only the empty string, so any saved name (even a space)
        // is shown as text; an empty name leaves the field empty with a localized hint, keeping
        // the save button hidden until something is typed.
        if (!profile.name.equalsIgnoreCase("")) {
            nameField.setText(profile.name);
        } else {
            nameField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.profile_register_2)));
        }
        // On the first bind the watcher is added after setText, so the prefilled name does not
        // pass through it then.
        nameField.addTextChangedListener(textWatcher);
    }

    private void bindActionBarListeners() {
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ResetNameCancelClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetNameSubmitClickListener(this));
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any character, whitespace included, makes the field non-empty; the save label is
        // re-localized on every prepare.
        if (!nameField.getText().toString().isEmpty()) {
            showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.save_button)), themeColor);
        } else {
            hideRightTextButton();
        }
        return true;
    }    
    
    /**
     * Final and package-visible, so same-package classes holding this activity can call it. A
     * null, "" or " " additionalMsg logs the formatted exception with e.getMessage(); otherwise
     * the message is appended, preceded by e.getMessage() and "\n(CONT): " when logException is
     * true. The formatted exception and isFatal are then passed to the tracker.
     */
    final void logError(Exception e, String additionalMsg, boolean logException, boolean isFatal) {
        if (additionalMsg!=null && !additionalMsg.equalsIgnoreCase("") && !additionalMsg.equalsIgnoreCase(" ")) {
            if (!logException) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + additionalMsg, 'e', "Weyi-ResetNameActivi", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + additionalMsg, 'e', "Weyi-ResetNameActivi", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ResetNameActivi", true);
        }
        tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .a(isFatal).a());
    }    
}
