/*
 * Landing screen with sign-in, register and language-selection actions; each public onXClick
 * method starts one activity. onCreate applies the fade transition, colors the two button
 * backgrounds and places the logo. onResume reloads the language file when the Localizer asks for
 * it and then sets the button and language texts, so they follow a language picked in
 * SelectLanguageActivity. The back key is ignored.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class StartActivity extends Activity {

	private Context context;
	private SettingsManager appPrefs;
	private ProviderSession sessionManager;
	private ImageView logoImage;
	private Button signInButton;
	private Button registerButton;
	private TextView languageText;
	private boolean loggingEnabled;
	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "Start";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));

		// Applies the fade_in and fade_out animations to the transition into this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		context = getApplicationContext();
		appPrefs = new SettingsManager(context, this);

		if (AppConfig.isDebugBuild(context)) {
			loggingEnabled = true;
		}
		setContentView(R.layout.activity_start);
		logoImage = (ImageView) findViewById(R.id.startWeyiLogo);
		// Must follow setContentView and the logoImage lookup above, since it reads the logo
		// drawable's intrinsic height.
		positionLogo();
		sessionManager = new ProviderSession(context, this);
		signInButton = (Button) findViewById(R.id.signinBtn);
		registerButton = (Button) findViewById(R.id.registerBtn);
		languageText = (TextView) findViewById(R.id.start_selectlanguage_tv);
		// The button backgrounds must be GradientDrawables; otherwise the cast in setButtonColor
		// throws ClassCastException.
		setButtonColor(signInButton, getResources().getColor(
				R.color.theme_lightblue));
		setButtonColor(registerButton, getResources().getColor(
				R.color.theme_darkblue));
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(
					appPrefs.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(
					context,
					appPrefs.getSystemLanguageCode()
							+ ".json");
		}

		signInButton.setText(Localizer.getInstance().localize(
				getResources().getString(R.string.home_page_1)));
		registerButton.setText(Localizer.getInstance().localize(
				getResources().getString(R.string.home_page_2)));
		String language = Localizer.getInstance().localize(
				getResources().getString(R.string.select_language_1));
		SpannableString spanString = new SpannableString(language);
		spanString.setSpan(null, 0, language.length(), 0);
		languageText.setText(spanString);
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
		// Don't allow back-presses while in this activity
	}

	private void setButtonColor(Button b, int color) {
		// The cast fails with ClassCastException if the background is not a GradientDrawable;
		// setColor replaces the shape's fill color.
		GradientDrawable drawable = (GradientDrawable) b.getBackground();
		drawable.setColor(color);
	}

	public void onSignInClick(View v) {
		Intent intent;
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	public void onRegisterClick(View v) {
		Intent intent;
		intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	public void onSelectLanguageClick(View v) {
		Intent intent;
		intent = new Intent(this, SelectLanguageActivity.class);
		// Unlike SettingActivity, this sends no "Setting" extra, only the caller name and the
		// SystemLanguage flag.
		intent.putExtra("CallingActivity", "StartActivity");
		intent.putExtra("SystemLanguage", true);
		startActivity(intent);

	}

	/**
	 * Sets the logo's Y inside its parent to minus half the height left over after the logo, plus
	 * 64 dp converted to pixels (densityDpi / 160 gives pixels per dp).
	 */
	private void positionLogo() {
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;

		float density = getResources().getDisplayMetrics().densityDpi;
		float densityFactor = density / 160f;
		int percentageShift = 64;

		// -1 * (h - ih) / 2 uses integer math and truncates toward zero before the float is added.
		// Example: screen 1920 px, logo 320 px, 480 dpi gives -1600 / 2 = -800 and factor 3.0, so
		// 64 * 3 = 192 and Y = -608.
		float shiftPixels = -1
				* (screenHeight - logoImage.getDrawable().getIntrinsicHeight())
				/ 2 + percentageShift * densityFactor;

		// X is fixed at the parent's left edge.
		logoImage.setX(0);
		logoImage.setY(shiftPixels);
	}
}
