/*
 * Feedback form where the user types text and sends it through listeners bound to this activity.
 * onCreate builds an EvaluationManager, kept package-visible with the text field. Each onResume
 * reloads the language file when needed and labels the toolbar, with its left button opening
 * OpenAboutClickListener and its right button ResubmitFeedbackClickListener. It also sets the
 * field hint and the send button, which gets SubmitFeedbackClickListener, and adds
 * FeedbackTextWatcher to the field. onPrepareOptionsMenu shows the right toolbar button only while
 * the field has text, and the system back key does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.EvaluationManager;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class FeedbackActivity extends BaseToolbarActivity {

	private SettingsManager languageHelper;
	private com.google.android.gms.analytics.p tracker;

	Context context;
	Menu menu;

	EditText feedbackEditText;
	/**
	 * Built with the application context and this activity in onCreate; the listeners created in
	 * this class can reach it.
	 */
	EvaluationManager feedbackSubmitter;
	private int headerColor;
	
	private Button sendButton;

	private String screenPrefix = "Activity~";
	private String screenName = "Feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// Wraps whichever default handler is current, keeping it as the next handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));

		context = getApplicationContext();
		languageHelper = new SettingsManager(context, this);

		feedbackSubmitter = new EvaluationManager(context, this);

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context,
					languageHelper.getSystemLanguageCode() + ".json");
		}

		setupActionBar();
		initViews();
		setupClickListeners();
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
		// The value from getToolbarHeight is stored here and passed as the last argument to the
		// toolbar calls, including onPrepareOptionsMenu.
		headerColor = getToolbarHeight();
		// Hides the home/up indicator so the left text button is the only way back.
		hideHomeUp();
		showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.translation_certificate_5)), headerColor);
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.about_4)), headerColor);
	}

	private void initViews() {
		feedbackEditText = (EditText) findViewById(R.id.feedbackTextField);
		sendButton = (Button) findViewById(R.id.send_feedback_btn);
		
		sendButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.feedback_2)));
		// A new click listener replaces the previous one on each resume.
		sendButton.setOnClickListener(new SubmitFeedbackClickListener(this));
        feedbackEditText.setHint(Localizer.getInstance().localize(getResources().getString(R.string.feed_back_place_holder)));
        // The watcher is added on each resume; TextView keeps a list of watchers rather than
        // replacing one.
        feedbackEditText.addTextChangedListener(new FeedbackTextWatcher(this));
	}

	private void setupClickListeners() {
		// Both toolbar buttons get new listeners on every resume, replacing earlier ones.
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(
				new OpenAboutClickListener(this));
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(
				new ResubmitFeedbackClickListener(this));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Any text, even spaces only, counts and shows the right toolbar button.
		if (!feedbackEditText.getText().toString().isEmpty()) {
			showRightTextButton(
		    		   Localizer.getInstance().localize(getResources().getString(R.string.code_verification_3)), headerColor);	
		}
		else {
			hideRightTextButton();
		}
		// Returning true keeps the menu shown after it is prepared.
		return true;
	}
}
