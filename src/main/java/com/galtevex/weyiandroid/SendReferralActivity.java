package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

import java.util.Locale;

/**
 * Sends a referral to a friend, by email or by text message, as chosen on ReferralActivity through
 * the "ReferralType" extra ("email" or "text"). For a text the region of the number is picked on
 * SelectRegionActivity. The right toolbar button sends and is shown only while the field has text.
 * On referralComplete the screen closes; on referralFailed the reply handler has already shown the
 * error and the typed text stays for another try.
 */
public class SendReferralActivity extends BaseToolbarActivity implements View.OnClickListener {

	private com.google.android.gms.analytics.p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "SendReferral";

	private SettingsManager activityHelper;
	private Context applicationContext;
	private ProviderRepository referralSender;

	Menu optionsMenu;
	private String referralType;
	private String regionCode;
	private String regionAbbreviation;
	private int titleColor;

	//UI components
	private TextView instructionText;
	private LinearLayout emailLayout;
	private LinearLayout phoneLayout;
	private EditText emailField;
	private EditText phoneField;
	private TextView prefixText;
	ImageButton regionButton;

	private BroadcastReceiver referralReceiver = new SendReferralResultReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		applicationContext = getApplicationContext();
		activityHelper = new SettingsManager(applicationContext, this);
		referralSender = new ProviderRepository(applicationContext, this);

		// Anything but "text" sends by email.
		referralType = "email";
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("ReferralType") != null) {
			referralType = extras.getString("ReferralType");
		}

		// The number's region starts as the provider's own region.
		regionCode = activityHelper.getPhonePrefix();
		regionAbbreviation = activityHelper.getCountryCode();

		// Views and their listeners are bound once, so text typed before picking a region stays.
		setupViews();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_send_referral;
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(applicationContext, activityHelper.getSystemLanguageCode() + ".json");
		}

		setupActionBar();
		setTexts();
		onPrepareOptionsMenu(optionsMenu);

		// Registered here and unregistered in onPause, so the result reaches only the screen in
		// front.
		IntentFilter referralFilter = new IntentFilter();
		referralFilter.addAction("com.galtevex.weyiandroid.provider.referralComplete");
		referralFilter.addAction("com.galtevex.weyiandroid.provider.referralFailed");
		LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, referralFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	private boolean isTextReferral() {
		return referralType.equalsIgnoreCase("text");
	}

	private void setupViews() {
		instructionText = (TextView) findViewById(R.id.send_referral_instruction_tv);
		emailLayout = (LinearLayout) findViewById(R.id.send_referral_email_layout);
		phoneLayout = (LinearLayout) findViewById(R.id.send_referral_phone_layout);
		emailField = (EditText) findViewById(R.id.send_referral_email_edittext);
		phoneField = (EditText) findViewById(R.id.send_referral_phone_edittext);
		prefixText = (TextView) findViewById(R.id.send_referral_prefix_tv);
		regionButton = (ImageButton) findViewById(R.id.send_referral_region_btn);

		if (isTextReferral()) {
			emailLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			phoneField.addTextChangedListener(new SendReferralTextWatcher(this));
			regionButton.setOnTouchListener(new SendReferralTouchListener(this));
			showRegion();
		} else {
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
			emailField.addTextChangedListener(new SendReferralTextWatcher(this));
		}

		findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(this);
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(this);
	}

	private void setupActionBar() {
		titleColor = getToolbarHeight();
		showLeftImageButton(R.drawable.ic_action_back_small);
		if (isTextReferral()) {
			showTitle(Localizer.getInstance().localize(getResources().getString(R.string.send_text_label)), titleColor);
		} else {
			showTitle(Localizer.getInstance().localize(getResources().getString(R.string.send_email_label)), titleColor);
		}
	}

	private void setTexts() {
		if (isTextReferral()) {
			instructionText.setText(Localizer.getInstance().localize(getResources().getString(R.string.send_referral_phone_hint)));
			phoneField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.send_referral_phone_hint)));
		} else {
			instructionText.setText(Localizer.getInstance().localize(getResources().getString(R.string.send_referral_email_hint)));
			emailField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.signin_account_3)));
		}
	}

	private void showRegion() {
		prefixText.setText(regionCode);
		regionButton.setImageResource(getFlagResourceId(regionAbbreviation));
	}

	private String getTypedText() {
		if (isTextReferral()) {
			return phoneField.getText().toString().trim();
		}
		return emailField.getText().toString().trim();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed on every edit: the send button shows only while there is text to send.
		if (!getTypedText().isEmpty()) {
			showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.send_referral_send)), titleColor);
		} else {
			hideRightTextButton();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_lft_image_btn:
				this.finish();
				break;
			case R.id.actionbar_rt_text_btn:
				sendReferral();
				break;
		}
	}

	private void sendReferral() {
		String typedText = getTypedText();
		if (typedText.isEmpty()) {
			return;
		}
		if (isTextReferral()) {
			referralSender.postReferralByPhone(regionAbbreviation, typedText);
		} else {
			referralSender.postReferralEmail(typedText);
		}
	}

	public void onRegionClick(View view) {
		Intent selectRegion = new Intent(this, SelectRegionActivity.class);
		// In referral mode the region is handed back instead of being saved as the provider's own.
		selectRegion.putExtra("IsReferral", true);
		startActivityForResult(selectRegion, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			if (data.getStringExtra("RegionCode") != null) {
				regionCode = data.getStringExtra("RegionCode");
			}
			if (data.getStringExtra("RegionAbbreviation") != null) {
				regionAbbreviation = data.getStringExtra("RegionAbbreviation");
			}
			showRegion();
		}
	}

	/**
	 * Flag drawables are named by the lower-case region abbreviation, "doalt" for "do", with
	 * "zzzz" for regions that have none.
	 */
	private int getFlagResourceId(String abbreviation) {
		String resourceName = abbreviation.toLowerCase(Locale.ROOT);
		if (resourceName.equalsIgnoreCase("do")) {
			resourceName += "alt";
		}
		int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
		if (resId == 0) {
			resId = getResources().getIdentifier("zzzz", "drawable", getPackageName());
		}
		return resId;
	}
}
