/*
 * Runs the screen where a verification code and a new password, typed twice, are entered. onCreate
 * sets up analytics, the crash handler, a close home-up indicator and the ProviderSession, and
 * reads a region index from the launching intent; onResume then rebuilds the toolbar, the
 * localized titles and hints, and the click listeners. The left cancel button goes to
 * ForgotPasswordClickListener and the right button to ResetPasswordClickListener. That right
 * button is shown by onPrepareOptionsMenu only while all three fields hold text. The fields and
 * registrationManager are package-visible, so same-package listener classes that are given this
 * activity can read them.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;

public class RequestResetPasswordActivity extends BaseToolbarActivity {
    ProviderSession registrationManager;
    EditText verificationField;
    EditText newPasswordField;
    EditText confirmPasswordField;    
    Menu optionsMenu;
    private TextView verificationTitle;
    private TextView newPasswordTitle;
    private TextView confirmPasswordTitle;
    Context appContext;
    private SettingsManager preferences;
    private boolean isOnline;
    private int themeColor;
    /**
     * Read from extra "1011" in onCreate; it stays 0 when there are no extras, and Bundle.getInt
     * also yields 0 when the key is absent.
     */
    int regionIndex;
    private com.google.android.gms.analytics.p tracker;
    private String activityPrefix = "Activity~";
    private String screenName = "RequestResetPassword";
    private TextWatcher textWatcher = new RequestResetPasswordTextWatcher(this);    
    
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_request_reset_password;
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
        showHomeUpIndicator(R.drawable.ic_action_close);        
        registrationManager = new ProviderSession(appContext, this);
        if (AppConfig.isDebugBuild(appContext)) {
            isOnline = true;
        }
        
        Bundle extras=getIntent().getExtras();
        if (extras!=null) {
            regionIndex = extras.getInt("1011");
        }        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The combined name given to the tracker is "Activity~RequestResetPassword".
        tracker.a(activityPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());        

        // Load the correct language file
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(preferences.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, preferences.getSystemLanguageCode() + ".json");              
        }
        
        // Runs on every resume, so views are looked up and texts re-localized each time the screen
        // returns.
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
        themeColor = getToolbarHeight();
        // themeColor holds the value of getToolbarHeight and is passed as the color argument to
        // both toolbar calls.
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), themeColor);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_8)), themeColor);        
    }

    private void bindViews() {
        verificationTitle = (TextView) findViewById(R.id.reset_request_verification_code_title);
        newPasswordTitle = (TextView) findViewById(R.id.reset_request_new_password_title);
        confirmPasswordTitle = (TextView) findViewById(R.id.reset_request_confirm_password_title);
        verificationField = (EditText) findViewById(R.id.reset_request_verification_code_TextField);
        newPasswordField = (EditText) findViewById(R.id.reset_request_new_password_TextField);
        confirmPasswordField = (EditText) findViewById(R.id.reset_request_confirm_password_TextField);
        verificationTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_16)));
        newPasswordTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_12)));
        confirmPasswordTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_13)));
        verificationField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_9)));
        newPasswordField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_10)));
        confirmPasswordField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_11)));

        // The same watcher instance is attached to all three fields, so an edit in any of them
        // reaches it.
        verificationField.addTextChangedListener(textWatcher);
        newPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);
    }

    private void bindActionBarListeners() {
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ForgotPasswordClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetPasswordClickListener(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Whitespace counts as text; the right button's label comes from code_verification_4 and
        // is re-localized on every prepare.
        if (!verificationField.getText().toString().isEmpty() && !newPasswordField.getText().toString().isEmpty()
                && !confirmPasswordField.getText().toString().isEmpty()) {
            showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.code_verification_4)), themeColor);
        } else {
            hideRightTextButton();
        }
        return true;
    }    
}
