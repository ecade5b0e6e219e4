package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galtevex.weyiandroid.adapters.RatingAdapter;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;

import java.util.ArrayList;

/**
 * Activity that shows the rating screen.
 * 
 * 
 */
public class RatingActivity extends BaseToolbarActivity {

	/*************************************
	 * Application Variables
	 *************************************/
	Context context;
	Activity activity;
	private SettingsManager sessionHelper;
	private boolean isOnline;

	/*************************************
	 * Objects
	 *************************************/
	private RatingAdapter ratingAdapter;

	/*************************************
	 * Views
	 *************************************/
	private ListView ratingList;
	/**
	 * Raw list handed to RatingAdapter in setupList. It starts empty.
	 */
	ArrayList ratings = new ArrayList();

	/*************************************
	 * UI Variables
	 *************************************/
	private int ratingColor;

	/*************************************
	 * Data
	 *************************************/
	double startTime;

	/*************************************
	 * Analytics
	 *************************************/
	private final String screenPrefix = "Activity~";
	/**
	 * Analytics sees this screen as "Activity~Rating".
	 */
	private String screenName = "Rating";

	/*************************************
	 * Tracking
	 *************************************/
	private com.google.android.gms.analytics.p tracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize tracker for analytics & logging
		AnalyticsApplication application = (AnalyticsApplication)getApplication();
		tracker = application.getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		context = getApplicationContext();
		activity = this;
		sessionHelper = new SettingsManager(context, this);

		if (com.galtevex.weyiandroid.libs.AppConfig.isDebugBuild(context)) {
			isOnline = true;
		} else {
			isOnline = false;
		}

		// Wall-clock time in milliseconds, taken once in onCreate and not reset on resume.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_rating;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Log activity to analytics
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(sessionHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, sessionHelper.getSystemLanguageCode() + ".json");
		}

		// Runs on every resume, so the questions are fetched again each time the screen comes
		// back.
		setupTitle();
		setupNextButton();
		initRatings();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back is swallowed. Without the super call this screen cannot be left with the back button.
	 */
	@Override
	public void onBackPressed() {

	}

	/*******************************************
	 * PRIVATE METHODS
	 *******************************************/

	/**
	 * Add the title to the actionbar
	 * 
	 */
	private void setupTitle() {
		ratingColor = getToolbarHeight();
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.evaluation)), ratingColor);
	}

	/**
	 * Loads the evaluation questions and sets up the next button at the bottom
	 * 
	 */
	private void setupNextButton() {

		final com.galtevex.weyiandroid.libs.EvaluationManager ratingManager = new com.galtevex.weyiandroid.libs.EvaluationManager(context, this);
		// setupList is not called from this class's own methods, so ratings stays empty until
		// something fills it and calls setupList.
		ratingManager.fetchEvalQuestions(new RatingSelectionListener(this, ratingManager));

		Button nextButton = (Button)findViewById(R.id.rating_next_button);

		nextButton.setOnClickListener(nextClickListener);
		nextButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.next_button)));
		setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));

	}

	private void initRatings() {

	}

	/**
	 * Sets up the ratings list view and attaches the adapter along with the select listener
	 * 
	 */
	final void setupList() {
		//Get reference to the rating list view
		ratingList = (ListView)findViewById(R.id.rating_listview);

		//Setup the list by attached an adapter to it
		ratingAdapter = new RatingAdapter(ratings);
		ratingList.setAdapter(ratingAdapter);

		//Attached a selector listener to the list view
		ratingAdapter.setRatingListener(new RatingChangeListener(this));
	}

	/**
	 * Sets the button background color
	 * 
	 * @param st
	 *            Stateful button to have its background set
	 * @param color
	 *            Color to be used for the background
	 */
	private void setButtonColor(Button st, int color) {
		// The button background must be a GradientDrawable, otherwise this cast throws
		// ClassCastException.
		GradientDrawable sd = (GradientDrawable) st.getBackground();
		sd.setColor(color);
	}

	/*******************************************
	 * EVENT LISTENERS
	 *******************************************/
	private android.view.View.OnClickListener nextClickListener = new RatingNextClickListener(this);

}
