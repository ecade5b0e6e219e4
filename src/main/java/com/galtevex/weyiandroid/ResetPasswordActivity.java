/*
 * Runs the screen where a new password is typed twice and submitted. onCreate installs a
 * CrashReporter only if one is not already the default handler, and creates the SettingsManager,
 * UserPreferences and ProfileApi helpers. onResume rebuilds the toolbar, reloads the saved user,
 * binds the two fields and toolbar buttons, and registers a receiver for the password-update
 * completed and failed broadcasts, which onPause unregisters. The save button on the right appears
 * only while both fields hold text, and both toolbar clicks are handled by same-package listener
 * classes given this activity. Broadcasts with those two actions therefore reach
 * ResetPasswordResultReceiver only between onResume and onPause.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class ResetPasswordActivity extends BaseToolbarActivity {
    UserPreferences profileLoader;
    ProfileApi profileApi;
    /**
     * Reloaded from UserPreferences in every bindViews; keeps its earlier value when loading
     * throws.
     */
    SessionState profile;
    EditText newPasswordField;
    EditText confirmPasswordField;
    Menu optionsMenu;
    private TextView newPasswordTitle;
    private TextView confirmPasswordTitle;
    Context appContext;
    private SettingsManager preferences;
    private int themeColor;
    private com.google.android.gms.analytics.p tracker;
    private String activityPrefix = "Activity~";
    private String screenName = "ResetPassword";
    // Broadcast receiver
    private BroadcastReceiver passwordUpdateReceiver = new ResetPasswordResultReceiver(this);    
    private TextWatcher textWatcher = new ResetPasswordTextWatcher(this);
    
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        // The instanceof check keeps repeated creations from wrapping one CrashReporter in
        // another; the current default handler is passed into the new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.galtevex.weyiandroid.support.CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new com.galtevex.weyiandroid.support.CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));
        }
        appContext = this.getApplicationContext();
        preferences = new SettingsManager(appContext, this);
        profileLoader = new UserPreferences(appContext);
        profileApi = new ProfileApi(appContext, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The combined name given to the tracker is "Activity~ResetPassword".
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
        
        // One filter carries both the completed and the failed action, so a single receiver sees
        // either outcome; LocalBroadcastManager delivers only broadcasts sent inside this app's
        // process.
        IntentFilter pwFilter = new IntentFilter("com.galtevex.weyiandroid.provider.profilePwdUpdateCompleted");
        pwFilter.addAction("com.galtevex.weyiandroid.provider.profilePwdUpdateFailed");
        LocalBroadcastManager.getInstance(this).registerReceiver(passwordUpdateReceiver, pwFilter);        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; a broadcast sent while paused is not delivered
        // to this activity, and LocalBroadcastManager does not hold it for later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(passwordUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupActionBar() {
        // themeColor holds the value of getToolbarHeight and is passed as the color argument to
        // both toolbar calls.
        themeColor = getToolbarHeight();
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.register_12)), themeColor);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_8)), themeColor);        
    }

    /**
     * The saved user is loaded first, so profile is refreshed before the click listeners are
     * bound; a load failure is logged with no extra message and not marked fatal.
     */
    private void bindViews() {
        try {
            profile = profileLoader.loadUser();
        } catch (Exception ex) {
            logError(ex, null, false, false);
        }
        
        newPasswordTitle = (TextView) findViewById(R.id.new_password_title);
        confirmPasswordTitle = (TextView) findViewById(R.id.confirm_password_title);
        newPasswordField = (EditText) findViewById(R.id.new_password_TextField);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password_TextField);
        
        newPasswordTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_12)));
        confirmPasswordTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_13)));
        newPasswordField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_10)));
        confirmPasswordField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_11)));

        // Both fields share one watcher instance, so an edit in either reaches it.
        newPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);
    }

    private void bindActionBarListeners() {
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ResetPasswordAccountClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetPasswordSubmitClickListener(this));
        
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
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
        // Checks only that both fields are non-empty, with whitespace counting as text; this
        // method does not compare the two entries.
        if (!newPasswordField.getText().toString().isEmpty() && !confirmPasswordField.getText().toString().isEmpty()) {
            showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.save_button)), themeColor);
        } else {
            hideRightTextButton();
        }
        return true;
    }
    
    /**
     * With additionalMsg null, "" or " ", the third branch logs the formatted exception and
     * e.getMessage(); "  " (two spaces) is treated as a real message. logException true adds
     * e.getMessage() before "\n(CONT): " and the message. Whatever the branch, the formatted
     * exception and isFatal are then passed to the tracker.
     */
    final void logError(Exception e, String additionalMsg, boolean logException, boolean isFatal) {
        if (additionalMsg!=null && !additionalMsg.equalsIgnoreCase("") && !additionalMsg.equalsIgnoreCase(" ")) {
            if (!logException) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + additionalMsg, 'e', "Weyi-ResetPasswordAc", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + additionalMsg, 'e', "Weyi-ResetPasswordAc", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ResetPasswordAc", true);
        }
        tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .a(isFatal).a());
    }     
}
