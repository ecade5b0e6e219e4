/*
 * Runs the sign-up screen: it collects an email, a phone number with a country prefix and flag,
 * and a password, checks the email and password locally, then hands all of them with the stored
 * region id to ProviderSession.register. onCreate sets up analytics, the crash handler and the two
 * helpers once, while onResume rebuilds the toolbar, views and listeners each time the screen
 * returns, so the view fields exist only after the first onResume. SettingsManager is the shared
 * store for the phone prefix, country code and region id, and onActivityResult re-reads prefix and
 * flag from it after the region picker returns. Back goes through a confirmation dialog whose yes
 * answer cancels registration and returns to StartActivity. The next button is shown only while
 * all three fields hold text, as decided in onPrepareOptionsMenu.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends BaseToolbarActivity {
    ProviderSession registrationManager;
    ProfileApi termsManager;
    /**
     * Set in onWeyiConditionsClick; nothing in this class sets it back to false.
     */
    Boolean termsRequested = false;
    Menu optionsMenu;
    private ImageView emailImage;
    private ImageView phoneImage;
    private ImageView passwordImage;    
    ImageButton flagButton;
    private TextView phonePrefixView;
    private TextView termsText1;
    private TextView termsText2;
    private EditText emailField;
    private EditText phoneField;
    private EditText passwordField;
    Context appContext;
    private SettingsManager preferences;
    private boolean isOnline;
    private Button nextButton;
    /**
     * Holds whatever getToolbarHeight returns and is passed as the color argument to showTitle.
     */
    private int themeColor;
    /**
     * Taken from the flag button in bindViews; getFlagResourceId resolves drawables through it, so
     * it must be set before the first flag lookup.
     */
    private Context viewContext;
    private com.google.android.gms.analytics.p tracker;
    /**
     * Joined with screenName into the name handed to the tracker on each resume, here
     * "Activity~Registration".
     */
    private String activityPrefix = "Activity~";
    private String screenName = "Registration";
    // Broadcast receiver
    private BroadcastReceiver weblinkReceiver = new WeblinkReceiver(this);
    /**
     * One watcher instance shared by all three input fields; bindViews removes it before adding it
     * back.
     */
    private TextWatcher textWatcher = new RegistrationTextWatcher(this);

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_registration_update;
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
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        appContext = this.getApplicationContext();
        preferences = new SettingsManager(appContext, this);
        if (AppConfig.isDebugBuild(appContext)) {
            isOnline = true;
        }
        
        // Both helpers get the application context and this activity; registrationManager is used
        // later for register and cancelRegistration, termsManager for fetchTermsUrl.
        registrationManager = new ProviderSession(appContext, this);
        termsManager = new ProfileApi(appContext, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.a(activityPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

        // Load the correct language file
        if (Localizer.getInstance().needsReload()) {
            // The file name is the system language code plus ".json", e.g. "en" gives "en.json";
            // setLanguage is given the same code first.
            Localizer.getInstance().setLanguage(preferences.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, preferences.getSystemLanguageCode() + ".json");            
        }
        
        // These run on every resume, not only once, so views, localized texts and listeners are
        // bound afresh each time the screen comes back.
        setupActionBar();
        bindViews();
        bindActionBarListeners();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtevex.weyiandroid.provider.weblinkRetrieved");
        // LocalBroadcastManager only delivers broadcasts sent within this app's process; the
        // matching unregister is in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(weblinkReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weblinkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly: it opens ConfirmationDialogActivity with request code 1 and
        // the localized question under key "1002", and onActivityResult decides whether to leave.
        Intent intent = new Intent(RegistrationActivity.this,ConfirmationDialogActivity.class);
        intent.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_7)));
        startActivityForResult(intent, 1);
    }
    
    private void setupActionBar() {
        themeColor = getToolbarHeight();
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.register_1)), themeColor);        
    }

    /**
     * Looks up every view and fills localized texts, then restores email and phone from the saved
     * user, and only then (re)attaches the text watcher.
     */
    private void bindViews() {
        emailImage = (ImageView) findViewById(R.id.register_emailImage);
        phoneImage = (ImageView) findViewById(R.id.register_phoneImage);
        passwordImage = (ImageView) findViewById(R.id.register_passwordImage);        
        phonePrefixView = (TextView) findViewById(R.id.register_phone_prefix_tv);
        phonePrefixView.setText(preferences.getPhonePrefix());
        
        termsText1 = (TextView) findViewById(R.id.register_termsAndConditions_text1);
        termsText2 = (TextView) findViewById(R.id.register_termsAndConditions_text2);
        termsText1.setText(Localizer.getInstance().localize(getResources().getString(R.string.register_28)));
        termsText2.setText(Localizer.getInstance().localize(getResources().getString(R.string.register_7)));
        
        flagButton = (ImageButton) findViewById(R.id.register_flag_imageButton);
        // Must come before the next line, because getFlagResourceId resolves the drawable through
        // viewContext.
        viewContext = flagButton.getContext();
        flagButton.setImageResource(getFlagResourceId());
        
        emailField = (EditText) findViewById(R.id.register_emailTextField);
        phoneField = (EditText) findViewById(R.id.register_phoneTextField);
        passwordField = (EditText) findViewById(R.id.register_passwordField);
        // These are translated placeholder texts, shown as hints so they never count as input.
        emailField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.register_2)));
        passwordField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.register_3)));
        
        nextButton = (Button) findViewById(R.id.register_nextBtn);
        // setButtonColor casts the button background to GradientDrawable, so the layout must give
        // this button that kind of background or a ClassCastException follows.
        setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));

        setupFlagTouch();
        
        // The next button starts hidden and disabled; onPrepareOptionsMenu is what reveals it once
        // all three fields are non-empty.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);
        // Prefills email and phone from the saved user on each bind; if loading throws, the error
        // is logged with no extra message, not marked fatal, and the fields keep their current
        // text.
        UserPreferences profileLoader = new UserPreferences(appContext);
        SessionState prevSession = new SessionState();
        try {
            prevSession = profileLoader.loadUser();
            emailField.setText(prevSession.email);
            phoneField.setText(prevSession.phone);
        } catch (Exception e) {
            logError(e, null, false, false);
        }
        
        // Removing before adding keeps a single copy of the watcher on each field across repeated
        // onResume calls; removing a watcher that was never added has no effect.
        emailField.removeTextChangedListener(textWatcher);
        phoneField.removeTextChangedListener(textWatcher);
        passwordField.removeTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);
        phoneField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
    }

    private void bindActionBarListeners() {
        // The back arrow shown by setupActionBar gets its own click listener, separate from the
        // hardware back handled in onBackPressed.
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new RegistrationConfirmClickListener(this));        
    }

    private void setupFlagTouch() {
        flagButton.setOnTouchListener(new RegionTouchListener(this));   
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
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Ask if the user really wants to cancel registration
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("1002").equals(getResources().getString(R.string.confirm_dialog_yes_text))) {
                    registrationManager.cancelRegistration();
                    Intent backBtn = new Intent(appContext,StartActivity.class);
                    startActivity(backBtn);
                    finish();                  
                }
            }
        }

        // Returning from choosing a new prefix
        if (requestCode == 2) {
            phonePrefixView.setText(preferences.getPhonePrefix());
            
            flagButton.setImageResource(getFlagResourceId());
        }
    }

    // User hit the go/next button
    public void onGoClick(View button) {
        // Email is checked before password, so only the first failure is reported, e.g. a bad
        // email with a 3-character password shows only the email message. When both pass, register
        // gets the prefix as shown in phonePrefixView, the phone as typed and the region id from
        // SettingsManager. A non-empty message is shown through AlertDialogActivity under key
        // "1001".
        String outstanding = "";
        // Validate Email here
        if (!isValidEmail(emailField.getText().toString())) {
            outstanding = Localizer.getInstance().localize(getResources().getString(R.string.register_11));
        } else if (!isValidPassword(passwordField.getText().toString())) {
            outstanding = Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_17));
        } else {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String phoneCountryCode = phonePrefixView.getText().toString();
            String phone = phoneField.getText().toString();
            int region = preferences.getRegionId();
            registrationManager.register(email, phoneCountryCode, phone, password, region);
        }
        if (!outstanding.isEmpty()) {
            Intent alertDialog = new Intent(RegistrationActivity.this,AlertDialogActivity.class);
            alertDialog.putExtra("1001",outstanding);              
            startActivity(alertDialog);
        }
    }

    public void onRegionClick(View button) {
        // Sends the current email, phone and password texts under keys "1010", "1004" and "1011"
        // and waits for request code 2.
        Intent selectRegionAct = new Intent(RegistrationActivity.this,SelectRegionActivity.class);
        // Add extra intent values here
        selectRegionAct.putExtra("1010", emailField.getText().toString());
        selectRegionAct.putExtra("1004", phoneField.getText().toString());
        selectRegionAct.putExtra("1011", passwordField.getText().toString());        
        startActivityForResult(selectRegionAct, 2);
    }
    
    public void onWeyiConditionsClick(View button) {
        // No link is returned here; termsRequested only records that a request was started.
        termsManager.fetchTermsUrl();
        termsRequested = true;
    }
    
    public static boolean isValidEmail(String email) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }
    
    public static boolean isValidPassword(String password) {
        // Only length is checked: more than 5 characters, so "abcde" fails and "abcdef" passes; a
        // null argument throws.
        if (password.length()>5) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared or invalidated; all three fields must be non-empty
        // (whitespace counts) for the next button to become visible and enabled, otherwise it is
        // hidden and disabled again.
        if (!passwordField.getText().toString().isEmpty() && !emailField.getText().toString().isEmpty() 
                && !phoneField.getText().toString().isEmpty()) {
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);
        }
        return true;
    }
    
    private int getFlagResourceId() 
    {
        // Locale.ROOT keeps lowercasing independent of the device language, so "IT" always becomes
        // "it" and not a dotless-i variant.
        final String languageCode = preferences.getCountryCode().toLowerCase(Locale.ROOT);
        String resourceName = languageCode;
        int resId = 0;
        
        // "do" is a reserved Java word and cannot be a resource name, so that country looks up the
        // "doalt" drawable instead.
        if (languageCode.equalsIgnoreCase("do")) {
            resourceName += "alt";
        }
        
        resId = viewContext.getResources().getIdentifier(
                resourceName,
                "drawable", viewContext.getPackageName());
        
        // getIdentifier returns 0 when no drawable has that name; "zzzz" is the fallback, and if
        // it is missing too the result stays 0.
        if (resId == 0) {
            resId = viewContext.getResources().getIdentifier("zzzz",
                    "drawable", viewContext.getPackageName());
        }
        
        return resId;
    }

    // Set color of rounded button
    private void setButtonColor(Button btn, int color) {
        ((GradientDrawable)btn.getBackground()).setColor(color);
    }
    
    /**
     * Builds the log line in one of three shapes: a non-blank additionalMsg with logException
     * false gives formatted exception plus the message; logException true adds e.getMessage() and
     * puts the extra text after "\n(CONT): "; a null or blank message gives formatted exception
     * plus e.getMessage(). Only "" and " " count as blank, so "  " is logged as a message. In
     * every case the formatted exception and isFatal are then passed to the tracker through calls
     * on a new k.
     */
    private void logError(Exception e, String additionalMsg, boolean logException, boolean isFatal) {
        if (additionalMsg!=null && !additionalMsg.equalsIgnoreCase("") && !additionalMsg.equalsIgnoreCase(" ")) {
            if (!logException) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + additionalMsg, 'e', "Weyi-RegistrationAct", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + additionalMsg, 'e', "Weyi-RegistrationAct", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-RegistrationAct", true);
        }
        tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .a(isFatal).a());
    }    
}
