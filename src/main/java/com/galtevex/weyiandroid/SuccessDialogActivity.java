/*
 * Dialog-styled screen that shows a message passed in its starting intent and closes only from its
 * OK button, since the back key is ignored. onCreate drops the window title, recolors the OK
 * button's shape background, and fills the message from extra "1007" and, when present, the title
 * from extra "1009". onResume only reloads the language file; no text on this screen goes through
 * the Localizer.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class SuccessDialogActivity extends Activity {
	private Context context;
	private SettingsManager appPrefs;
	private Button okButton;
	private TextView messageText;
	private TextView titleText;
	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "SuccessDialog";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_success_dialog);
		context = getApplicationContext();
		appPrefs = new SettingsManager(context, this);
		okButton = (Button) findViewById(R.id.success_dialog_ok_btn);
		GradientDrawable drawable = (GradientDrawable) okButton
				.getBackground();
		drawable.setColor(getResources().getColor(R.color.dialog_yellow));
		messageText = (TextView) findViewById(R.id.success_dialog_msg_tv);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// Without the "1009" extra, the title keeps the text from the layout.
		if (bundle.containsKey("1009")) {
			titleText = (TextView) findViewById(R.id.success_dialog_title_tv);
			String message = i
					.getStringExtra("1009");
			titleText.setText(message);
		}
		if (i != null) {
			String message = i
					.getStringExtra("1007");
			// getStringExtra returns null for a missing "1007" extra, and setText(null) leaves the
			// view empty.
			messageText.setText(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());
		// Update the localized strings (if applicable)
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(
					appPrefs.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(
					context,
					appPrefs.getSystemLanguageCode()
							+ ".json");
		} 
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Consumes action_settings without doing anything; any other item gets the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes only when the view has the OK button's id; any other view does nothing.
	 */
	public void onSuccessOkBtnClick(View v) {
		switch (v.getId()) {
		case R.id.success_dialog_ok_btn:
			finish();
			break;
		default:
			break;
		}

	}
}
