/*
 * Password-reset screen where the user types an email address. Each onResume reloads the language
 * file when needed, labels the toolbar and views, and starts the next button gray and not
 * clickable. It then wires the left toolbar button to OpenLoginClickListener and attaches
 * PasswordTextWatcher to the email field, which can recolor the button through recolorButton.
 * onNextClick checks the address with isValidEmail. A match opens an AlertDialog with two
 * localized reset options handled by ResetOptionClickListener, and a failure opens
 * AlertDialogActivity with an error message.
 */
package com.galtevex.weyiandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseToolbarActivity {

	private SettingsManager languageHelper;
	private com.google.android.gms.analytics.p tracker;

	Context context;

	EditText emailEditText;
	Button nextButton;
	private int headerColor;
	private TextView descriptionTextView;

	/**
	 * Built in onCreate; the listener classes bound to this activity can reach it.
	 */
	ProviderSession verificationSender;

	private String screenPrefix = "Activity~";
	private String screenName = "ForgotPassword";

	// Gives the email watcher access to the private button coloring
	static void recolorButton(ForgotPasswordActivity activity, Button button, int color) {
		activity.setButtonColor(button, color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Wraps the default handler current at this point, keeping it as the next handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, 
                		Thread.getDefaultUncaughtExceptionHandler(),
                		getApplicationContext()));
        
        context = getApplicationContext();
        verificationSender = new ProviderSession(context, this);
        languageHelper = new SettingsManager(context, this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_forgot_password;
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, languageHelper.getSystemLanguageCode() + ".json");
		}

		setupActionBar();
		initViews();
		setupBackButton();
		setupEmailWatcher();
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
	public void onBackPressed() {
		// back button is disabled in this activity
	}

	private void setupActionBar() {
		headerColor = getToolbarHeight();
		showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), headerColor);
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_1)), headerColor);
	}

	private void initViews() {
		descriptionTextView = (TextView) findViewById(R.id.enterEmail_textView);
		emailEditText = (EditText) findViewById(R.id.verification_emailTextField);
		nextButton = (Button) findViewById(R.id.nextBtn);

		// Each resume starts the button gray and not clickable; only the email watcher can change
		// that afterwards.
		setButtonColor(nextButton, getResources().getColor(R.color.lightgray));
		nextButton.setClickable(false);
		descriptionTextView.setText(Localizer.getInstance()
				.localize(getResources().getString(R.string.pw_reset_2)));
		emailEditText.setHint(Localizer.getInstance()
				.localize(getResources().getString(R.string.signin_account_3)));
		nextButton.setText(Localizer.getInstance()
				.localize(getResources().getString(R.string.code_verification_3)));
	}

	private void setupBackButton() {

		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(
				new OpenLoginClickListener(this));

	}

	private void setupEmailWatcher() {
		emailEditText.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * Package-private so recolorButton can reach it; the background must be a GradientDrawable or
	 * the cast throws.
	 */
	void setButtonColor(Button b, int color) {
		GradientDrawable d = (GradientDrawable) b.getBackground();
		d.setColor(color);
	}

	/**
	 * Case-insensitive, so "COM" and "com" both match the final letters part.
	 */
	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile(
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		// matches() needs the whole string to fit, so a leading or trailing space makes a
		// valid-looking address fail.
		return matcher.matches();
	}

	public void onNextClick(View view) {
		// The field text is checked untrimmed, exactly as typed.
		if (isValidEmail(emailEditText.getText().toString())) {
			// The pw_reset_5 option is index 0 and pw_reset_4 is index 1; ResetOptionClickListener
			// receives the index of the tapped item.
			CharSequence[] cs = {
					Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_5)),
					Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_4)) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_3)));
			builder.setItems(cs, new ResetOptionClickListener(this));
			// A null listener on the negative button only closes the dialog.
			builder.setNegativeButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), null);
			builder.show();
		}
		else {
			Intent invalidEmailIntent = new Intent(this, AlertDialogActivity.class);
			// This error text is a fixed English string and does not go through the Localizer.
			invalidEmailIntent.putExtra("1001", "Please enter a valid email address.");
			startActivity(invalidEmailIntent);
		}
	}
}
