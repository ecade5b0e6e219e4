package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

/**
 * Activity for entering a promo code.
 * 
 * 
 */
public class PromoActivity extends BaseToolbarActivity implements View.OnClickListener, VisibilityListener {
	

	/*************************************
	 * Data Store
	 *************************************/
	PromoActivity promoActivity;
	com.galtevex.weyiandroid.libs.ProviderRepository promoApi;

	/*************************************
	 * Views
	 *************************************/
	private AlertDialogFragment alertDialog;
	private AlertDialogFragment confirmDialog;
	EditText promoField;
	private TextView promoLabel;
	private Button finishButton;

	/*************************************
	 * UI Variables
	 *************************************/
	private int actionBarColor;

	/*************************************
	 * Analytics
	 *************************************/
	private final String screenPrefix = "Activity~";
	/**
	 * Analytics sees this screen as "Activity~Home", not under its class name.
	 */
	private String screenName = "Home";
	AlertDialogFragment warningDialog;
	private SettingsManager sessionHelper;
	private com.google.android.gms.analytics.p tracker;
	private String promoCode;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_promo_code;
	}

	// Setup the activity's logic
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize tracker for analytics & logging
		AnalyticsApplication application = (AnalyticsApplication)getApplication();
		tracker = application.getTracker();
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(currentHandler instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, currentHandler, getApplicationContext()));
		}

		promoActivity = this;
		sessionHelper = new SettingsManager(getApplicationContext(), this);

		Intent promoIntent = getIntent();

		// The promo code comes from the optional "Promo" extra. With no intent or no extras
		// promoCode stays null and the field starts empty.
		if (promoIntent != null) {
			if (promoIntent.getExtras() != null) {
				promoCode = promoIntent.getExtras().getString("Promo");
			}

		}
		

	}

	@Override
	public void onResume() {
		super.onResume();

		// Log activity to analytics
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		// Load the language file if needed before continuing
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(sessionHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(getApplicationContext(), sessionHelper.getSystemLanguageCode() + ".json");
		}

		// All four steps run on every resume. Receivers are registered here and removed in
		// onPause, so results are only handled while in the foreground.
		bindViews();
		setupActionBar();
		registerReceivers();

		setupActionBarListeners();
	}

	private void bindViews() {
		promoField = (EditText)findViewById(R.id.promo_edit_text);
		promoLabel = (TextView)findViewById(R.id.promo_text_label);
		finishButton = (Button)findViewById(R.id.finish_button);
		promoField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.promo_info)));
		promoLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.promo_info)));

		// bindViews runs on every resume, so a non-null promoCode replaces whatever was typed into
		// the field before the pause.
		if (promoCode != null) {
			promoField.setText(promoCode);
		}

		finishButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.finish)));
		// The bottom finish button and the right toolbar button get different listeners:
		// PromoSendClickListener here, PromoSendRetryClickListener in setupActionBarListeners.
		finishButton.setOnClickListener(new PromoSendClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with registerReceivers in onResume, so each receiver is registered once
		// per resume and removed once per pause.
		unregisterReceivers();

	}

	/**
	 * Setup all the broadcast receivers.
	 * 
	 */
	private void registerReceivers() {
		// Each action string must match exactly the one its broadcast is sent with; a broadcast
		// with any other action is not delivered to these receivers.
		LocalBroadcastManager.getInstance(this).registerReceiver(promoReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.promopost"));
		LocalBroadcastManager.getInstance(this).registerReceiver(promoFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.promopostFailed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(registerCompleteReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.registerComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(registerFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.registerCompleteFailed"));
	}

	/**
	 * Unregisters all receivers.
	 */
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(promoReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(promoFailedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registerCompleteReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registerFailedReceiver);
	}

	/**
	 * Shows an alert dialog with a single button unless one is already visible.
	 * 
	 */
	final void showAlertDialog(final String title, final String text, AlertActionListener callback) {

		// Check to see if the dialog is already visible
		if ((alertDialog == null) || (alertDialog.isVisible() == false)) {
			// Setup the names for the buttons
			String[] names = new String[1];
			// The guard above only skips a new dialog while the last alert dialog is visible. A
			// dismissed one, or one not yet shown, lets another be added.
			names[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_yes));

			// Setup the responses from the buttons
			boolean[] responses = new boolean[1];
			// One response per button name, so both arrays are kept the same length.
			responses[0] = false;

			// Create a new bundle
			Bundle numInfo = new Bundle();
			numInfo.putString("TITLE", title);
			numInfo.putString("TEXT", text);
			numInfo.putStringArray("BUTTON TEXT", names);
			numInfo.putBooleanArray("BUTTON RESPONSE", responses);

			AlertDialogFragment alertFragment = new AlertDialogFragment();

			// Send the bundle to the fragment
			alertFragment.setArguments(numInfo);
			// The callback is set on the fragment directly and is not in the arguments bundle, so
			// a fragment recreated by the system from its arguments comes back without it.
			alertFragment.callback = callback;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// All three dialog kinds use the tag "Alert Dialog", so the tag alone does not tell
			// them apart.
			transaction.add(alertFragment, "Alert Dialog");
			// commitAllowingStateLoss lets the dialog be added even after the activity state was
			// saved instead of throwing IllegalStateException. Such a dialog can be lost on
			// restore.
			transaction.commitAllowingStateLoss();
			alertDialog = alertFragment;
		}

	}

	/**
	 * Shows a dialog with <b>NO</b> and <b>RETRY</b> buttons unless one is already visible.
	 * 
	 */
	final void showRetryDialog(final String title, final String text, AlertActionListener callback) {

		// Retry dialogs are tracked in warningDialog, apart from alertDialog and confirmDialog, so
		// one dialog of each kind can be open at the same time.
		if ((warningDialog == null) || (warningDialog.isVisible() == false)) {

			// Setup the names for the buttons
			String[] names = new String[2];
			names[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
			// Button order: index 0 is no, index 1 is retry.
			names[1] = Localizer.getInstance().localize(getResources().getString(R.string.retry));

			// Setup the responses from the buttons
			boolean[] responses = new boolean[2];
			responses[0] = false;
			responses[1] = false;

			// Create a new bundle
			Bundle numInfo = new Bundle();
			numInfo.putString("TITLE", title);
			numInfo.putString("TEXT", text);
			numInfo.putStringArray("BUTTON TEXT", names);
			numInfo.putBooleanArray("BUTTON RESPONSE", responses);

			AlertDialogFragment alertFragment = new AlertDialogFragment();

			// Send the bundle to the fragment
			alertFragment.setArguments(numInfo);
			alertFragment.callback = callback;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(alertFragment, "Alert Dialog");
			transaction.commitAllowingStateLoss();
			warningDialog = alertFragment;
		}
	}

	/**
	 * Not used by this screen.
	 * 
	 */
	@Override
	public void onClick(final View v) {

	}

	/**
	 * Sets up the action bar buttons and title.
	 * 
	 */
	private void setupActionBar() {
		actionBarColor = getToolbarHeight();

		showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.translation_certificate_5)), R.id.actionbar_lft_text_btn);
		showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.finish)), R.id.actionbar_rt_text_btn);
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.promo)), actionBarColor);
	}

	/**
	 * Sets up the click listener for the action bar buttons.
	 * 
	 */
	private void setupActionBarListeners() {
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new PromoSkipClickListener(this));
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new PromoSendRetryClickListener(this));
	}

	/**
	 * Shows a dialog with <b>NO</b> and <b>YES</b> buttons unless one is already visible.
	 * 
	 */
	final void showConfirmDialog(final String title, final String text, AlertActionListener callback) {

		// Check to see if the dialog is already visible
		if ((confirmDialog == null) || (confirmDialog.isVisible() == false)) {
			// Setup the names for the buttons
			String[] names = new String[2];
			names[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
			// Button order: index 0 is no, index 1 is yes.
			names[1] = Localizer.getInstance().localize(getResources().getString(R.string.warning_yes));

			// Setup the responses from the buttons
			boolean[] responses = new boolean[2];
			responses[0] = false;
			responses[1] = false;

			// Create a new instance of the bundle
			Bundle info = new Bundle();

			info.putString("TITLE", title);
			info.putString("TEXT", text);
			info.putStringArray("BUTTON TEXT", names);
			info.putBooleanArray("BUTTON RESPONSE", responses);

			AlertDialogFragment alertFragment = new AlertDialogFragment();

			// Send the bundle to the fragment
			alertFragment.setArguments(info);
			alertFragment.callback = callback;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(alertFragment, "Alert Dialog");
			transaction.commitAllowingStateLoss();
			confirmDialog = alertFragment;
		}
	}

	/*******************************************
	 * EVENT LISTENERS
	 *******************************************/

	private BroadcastReceiver promoFailedReceiver = new PromoFailReceiver(this);
	private BroadcastReceiver registerCompleteReceiver = new RegisterCompleteReceiver(this);
	private BroadcastReceiver registerFailedReceiver = new RegisterFailReceiver(this);

	/**
	 * Receives the result of posting the promo code
	 */
	private BroadcastReceiver promoReceiver = new PromoPostReceiver(this);

	/**
	 * Not used by this screen.
	 */
	@Override
	public void onToggle(final boolean isChecked) {

	}

	/*******************************************
	 * ERROR LOGGING
	 *******************************************/

	/**
	 * Logs an error to the logger and reports it to Google Analytics.
	 * 
	 * @param exception
	 *            Exception that was thrown
	 * @param message
	 *            Message to attached to the exception. <b>Note:</b> Null, empty or a single space only logs the exception's message
	 * @param continuing
	 *            When true the exception's message is logged along with the custom message
	 * @param exit
	 *            Flag passed on to the analytics exception report
	 */
	final void logError(final Exception exception, final String message, final boolean continuing, final boolean exit) {

		// "" and " " count as no message, while any other text, even two spaces, is logged. The
		// analytics report only gets the formatted exception, never the custom message.
		if ((message != null) && (message.equalsIgnoreCase("") == false) && (message.equalsIgnoreCase(" ") == false)) {
			// Show the exception and our custom message
			if (continuing == false) {
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + message, 'e', "Weyi-PromoActivity..", true);
			}
			// Show the exception, its message and our custom message
			else {
				Logger2.getInstance().log(
						ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + message,
						'e', "Weyi-PromoActivity..", true);
			}
		} else {
			// Show ONLY the exception
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e',
					"Weyi-PromoActivity..", true);
		}

		// Create the message to be send to Google Analytics
		tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), exception)).a(exit).a());
	}

}
