/*
 * Runs a phone-code verification screen for the number passed in the launching intent. onCreate
 * installs the crash handler and builds the settings helper and a ProviderSession. Each onResume
 * logs the screen, reloads the language file when the Localizer asks, rebuilds the toolbar and
 * views, wires the toolbar buttons and restarts a 60-second resend countdown, which onPause
 * cancels. Submitting passes the typed code to confirmMobileNumber, and a resend goes through only
 * while resendEnabled is true. onPrepareOptionsMenu shows or hides both Next buttons depending on
 * whether the code field holds any text.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.libs.Utilities;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class CodeVerificationActivity extends BaseToolbarActivity {

    private SettingsManager languageHelper;
	/**
	 * Fetched from the application in onCreate and used on every resume, so it is non-null before
	 * any onResume runs.
	 */
	private com.google.android.gms.analytics.p tracker;
	
    Context context;
    Menu menu;
	
	private TextView phoneNumberTextView = null;
	private TextView verificationTextView;
	TextView resendTextView;
    TextView timerTextView = null;
	private EditText codeEditText = null;
	private Button nextButton;

	private ProviderSession verificationSender;
	private String phoneNumber = null;
    /**
     * Starts false and this class only ever clears it, so resend taps are ignored until other code
     * in the package sets it to true.
     */
    boolean resendEnabled = false;
    private boolean isOnline;
    private int headerColor;

	/**
	 * Joined with screenName on each resume, giving "Activity~CodeVerification".
	 */
	private String screenPrefix = "Activity~";
	private String screenName = "CodeVerification";

  	/**
  	 * One watcher per activity instance, bound to this activity and attached to the code field in
  	 * initViews.
  	 */
  	private TextWatcher codeTextWatcher = new CodeTextWatcher(this);
    /**
     * Runs for 60000 ms with a tick every 500 ms, so about 120 ticks per run; restarted from the
     * full minute on each resume and after each accepted resend.
     */
    private CountDownTimer resendTimer = new CodeVerificationTimer(this, 60000L, 500L);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // The application object must be an AnalyticsApplication, or this cast throws a
        // ClassCastException and the screen never opens.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Installs a crash reporter once, around whatever handler is current at this point, so that
        // earlier handler stays in the chain.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, 
                		Thread.getDefaultUncaughtExceptionHandler(),
                		getApplicationContext()));
        }
        
        // The application context, not the activity, is what the Localizer and ProviderSession
        // receive.
        context = getApplicationContext();
        languageHelper = new SettingsManager(context, this);

        // Only debug builds set isOnline; in other builds it keeps its default of false.
        if (AppConfig.isDebugBuild(context))
        {
        	isOnline = true;
        }

        verificationSender = new ProviderSession(context, this);
	}

    @Override
    protected int getLayoutResource()
    {
        return R.layout.code_verification;
    }

	@Override
    protected void onResume() {
        super.onResume();
        
        tracker.a(screenPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());
        
        // The file name is the language code plus ".json", so a code of "en" loads "en.json".
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, languageHelper.getSystemLanguageCode() + ".json");
        }
        
        // Views are looked up again on every resume; onPause and onPrepareOptionsMenu read
        // codeEditText, so initViews must run before either of them.
        setupActionBar();
        initViews();
        setupClickListeners();
        
        resendTimer.start();
    }
	
	@Override
    protected void onPause()
    {
		super.onPause();
        // Cancelling stops the ticks while the screen is hidden; the keyboard is then closed
        // through the code field's window token.
        resendTimer.cancel();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
		// back button is disabled in this activity
	}
	
    private void setupActionBar() {
        // The value from getToolbarHeight is kept here and passed as the last argument to the
        // toolbar button and title calls, here and in onPrepareOptionsMenu.
        headerColor = getToolbarHeight();
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.back_button)), headerColor);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.code_verification_9)), headerColor);
    }
	
	private void initViews() {
		phoneNumberTextView = (TextView) findViewById(R.id.verification_phone_number);
        verificationTextView = (TextView) findViewById(R.id.verification_tv);
		codeEditText = (EditText) findViewById(R.id.verification_text);
        resendTextView = (TextView) findViewById(R.id.verification_resend_text);
        timerTextView = (TextView) findViewById(R.id.verification_timer_text);
        nextButton = (Button) findViewById(R.id.verification_next_btn);

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open each time the screen resumes, so the user can type the
        // code at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	        
        Intent intent = getIntent();
        if (intent != null) {
        	// The number comes from extra "1004"; only a non-blank value replaces the label's
        	// text, otherwise the layout's own text stays.
        	phoneNumber = intent.getStringExtra("1004");
        	if (Utilities.isNotBlank(phoneNumber)) {
						phoneNumberTextView.setText(phoneNumber);
        	}
        }

        codeEditText.setHint("");
        verificationTextView.setText(Localizer.getInstance().localize(getResources().getString(R.string.code_verification_1)));
        resendTextView.setText(Localizer.getInstance().localize(getResources().getString(R.string.code_verification_8)));
        nextButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)));

        codeEditText.addTextChangedListener(codeTextWatcher);
	}
	
	private void setupClickListeners() {
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new RegisterClickListener(this));
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new SubmitClickListener(this));
	}

	public void onSubmitClick(View view) {
		// The code is sent exactly as typed, with no trimming or length check.
		verificationSender.confirmMobileNumber(codeEditText.getText().toString());
	}

    public void onResendCodeClick(View view) {
    	// The guard means repeated taps during one countdown send at most one new request.
    	if (resendEnabled) {
    		resendEnabled = false;
    		resendTextView.setTextColor(getResources().getColor(R.color.silver));
            // Requests a new code for the stored number, passing true as the second argument,
            // where the confirmation dialog passes false.
            verificationSender.validateMobileNumber(phoneNumber, true);
            Intent intent = new Intent(CodeVerificationActivity.this, SuccessDialogActivity.class);
        	// The number is appended straight after the localized text, with no separator, e.g.
        	// text "Code sent to" and number "555" give "Code sent to555".
        	intent.putExtra("1007", Localizer.getInstance().localize(getResources().getString(R.string.code_verification_1)) + phoneNumber);
        	intent.putExtra("1009", Localizer.getInstance().localize(getResources().getString(R.string.code_verification_7)));
        	startActivity(intent);
            
            // Restarts the 60-second countdown after a successful resend request.
            resendTimer.start();
    	}
    }

    private void setButtonColor(Button b, int color) {
        // Assumes the button's background is a GradientDrawable; any other drawable makes this
        // cast throw a ClassCastException.
        GradientDrawable d = (GradientDrawable) b.getBackground();
        d.setColor(color);
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       // Any non-empty text, even spaces only, counts as entered and enables both Next buttons.
       if (!codeEditText.getText().toString().isEmpty()) {
           showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)), headerColor);
           nextButton.setEnabled(true);
           nextButton.setVisibility(View.VISIBLE);
           setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));
       }
       else {
           hideRightTextButton();
           nextButton.setEnabled(false);
           nextButton.setVisibility(View.INVISIBLE);
       }
       // Returning true keeps the menu shown after it is prepared.
       return true; 
    }
}
