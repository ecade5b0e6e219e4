package com.galtevex.weyiandroid;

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

/**
 * Sign-in screen. The email and password go to ProviderSession.login; its callback stores the
 * token and starts SplashActivity, which opens the screen the registration status asks for, or
 * shows the server's Description in an alert. The public onXxxClick(View) methods are bound by
 * the layout.
 */
public class LoginActivity extends BaseToolbarActivity {

	private SettingsManager languageHelper;
	private com.google.android.gms.analytics.p tracker;

	Context context;

	EditText emailEditText;
	EditText passwordEditText;
	private Button signInButton;
	private TextView forgotPasswordTextView;
	private TextView languageTextView;
	private int headerColor;

	ProviderSession loginManager;

	private String screenPrefix = "Activity~";
	private String screenName = "Login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));

		context = getApplicationContext();
		languageHelper = new SettingsManager(context, this);
		// Built after the layout is set, so it finds the progress circle of this screen.
		loginManager = new ProviderSession(context, this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_login;
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		// Reloaded on each resume, so a language chosen through the language link applies when
		// the user returns.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, languageHelper.getSystemLanguageCode() + ".json");
		}

		setupActionBar();
		initViews();
		setupBackButton();
	}

	@Override
	public void onBackPressed() {
		// back button is disabled in this activity; the toolbar button leads to the start screen
	}

	private void setupActionBar() {
		headerColor = getToolbarHeight();
		showLeftImageButton(R.drawable.ic_action_back_small);
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.home_page_1)), headerColor);
	}

	private void initViews() {
		emailEditText = (EditText) findViewById(R.id.login_email_edittext);
		passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
		signInButton = (Button) findViewById(R.id.login_signin_btn);
		forgotPasswordTextView = (TextView) findViewById(R.id.login_forgot_password_tv);
		languageTextView = (TextView) findViewById(R.id.login_select_language_tv);

		// The button background must be a shape drawable, as on the other screens.
		setButtonColor(signInButton, getResources().getColor(R.color.theme_lightblue));

		emailEditText.setHint(Localizer.getInstance()
				.localize(getResources().getString(R.string.signin_account_3)));
		passwordEditText.setHint(Localizer.getInstance()
				.localize(getResources().getString(R.string.register_3)));
		signInButton.setText(Localizer.getInstance()
				.localize(getResources().getString(R.string.home_page_1)));
		forgotPasswordTextView.setText(Localizer.getInstance()
				.localize(getResources().getString(R.string.pw_reset_1)));
		languageTextView.setText(Localizer.getInstance()
				.localize(getResources().getString(R.string.select_language_1)));
	}

	private void setupBackButton() {
		findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(
				new LoginStartClickListener(this));
	}

	private void setButtonColor(Button b, int color) {
		GradientDrawable d = (GradientDrawable) b.getBackground();
		d.setColor(color);
	}

	public void onSignInClick(View view) {
		String email = emailEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();

		if (email.isEmpty() || password.isEmpty()) {
			Intent emptyFieldIntent = new Intent(this, AlertDialogActivity.class);
			emptyFieldIntent.putExtra("1001", Localizer.getInstance()
					.localize(getResources().getString(R.string.signin_account_4)));
			startActivity(emptyFieldIntent);
		} else {
			loginManager.login(email, password);
		}
	}

	public void onForgotPasswordClick(View view) {
		Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(forgotPasswordIntent);
	}

	public void onSelectLanguageClick(View view) {
		// SelectLanguageActivity comes back here for this caller and does not send the choice
		// to the server.
		Intent intent = new Intent(this, SelectLanguageActivity.class);
		intent.putExtra("CallingActivity", "LoginActivity");
		intent.putExtra("SystemLanguage", true);
		startActivity(intent);
	}
}
