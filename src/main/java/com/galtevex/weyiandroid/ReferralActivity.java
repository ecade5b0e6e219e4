package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

/**
 * This is the referral page, a simple description on how to do referral. Provider can choose to send referral to a friend or just
 * simply get their QR Code image. If provider chooses to send referral, this activity will direct him to "SendReferralActivity".
 * If provider chooses to get his QR Code image, then this activity will direct him to "ReferQRCodeActivity"
 *
 */
public class ReferralActivity extends BaseToolbarActivity implements View.OnClickListener {

	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "Referral";

    private SettingsManager activityHelper;
	private Context applicationContext;

    //Text view UI components
    private TextView versionLabel;
    private TextView sendRefText;
    private TextView qrCodeText;
    private TextView infoText;

    //Layout UI components
    private RelativeLayout sendRefLayout;
    private RelativeLayout qrCodeLayout;
    private RelativeLayout infoLayout;
    private LinearLayout choiceLayout;

    //Button UI components
    private Button emailButton;
    private Button textButton;
    private Button cancelButton;
    private int titleColor;

    //On Create method is where class variables are declared and initialized
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		applicationContext = getApplicationContext();
        activityHelper = new SettingsManager(applicationContext, this);
	}

    //Method returns layout file associated to this class
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_referral;
	}

	//This activity is called every time it comes to foreground.
	@Override
	protected void onResume() {
		super.onResume();

        // The screen name is reported as "Activity~Referral".
        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		//Localization handler
        if (Localizer.getInstance().needsReload()){
            Localizer.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(applicationContext, activityHelper.getSystemLanguageCode() + ".json");
        }

        //Call to setup toolbar
        setupActionBar();

        //Call to setup UI components
        setupViews();
	}

    //This activity is called every time it goes to background
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        this.finish();
    }

    //Private method - set up components
    private void setupViews(){
        //Get app version
        String versionName = "0.0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // Only the part of the version name before the first "-" is kept; for example
            // "2.3.1-release" gives "2.3.1". The fallback "0.0.0" stays only when the package
            // lookup fails.
            int dashIndex = version.indexOf("-");
            versionName = dashIndex >= 0 ? version.substring(0, dashIndex) : version;
        } catch (PackageManager.NameNotFoundException nnfe) {
            logError(nnfe, null, false, false);
        }

        //Load UI components
        sendRefLayout = (RelativeLayout) findViewById(R.id.referral_send_ref_layout);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.referral_qrcode_layout);
        infoLayout = (RelativeLayout) findViewById(R.id.referral_info_layout);
        choiceLayout = (LinearLayout) findViewById(R.id.referral_choice_layout);
        versionLabel = (TextView) findViewById(R.id.referral_version_label);
        sendRefText = (TextView) findViewById(R.id.referral_send_ref_tv);
        qrCodeText = (TextView) findViewById(R.id.referral_qrcode_tv);
        infoText = (TextView) findViewById(R.id.referral_info_tv);
        emailButton = (Button) findViewById(R.id.referral_email_btn);
        textButton = (Button) findViewById(R.id.referral_text_btn);
        cancelButton = (Button) findViewById(R.id.referral_cancel_btn);
        // versionName is appended straight after the translated title, with no separator added.
        versionLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.version_title)) + versionName);
        sendRefText.setText(Localizer.getInstance().localize(getResources().getString(R.string.send_referral_label)));
        qrCodeText.setText(Localizer.getInstance().localize(getResources().getString(R.string.ur_qrcode_label)));
        infoText.setText(Localizer.getInstance().localize(getResources().getString(R.string.refer_info_android)));
        emailButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.send_email_label)));
        textButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.send_text_label)));
        cancelButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)));
        sendRefLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(this);
        emailButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // This runs on every resume, so returning from SendReferralActivity always shows the info
        // panel with the choices closed.
        hideChoices();
    }

    private void setupActionBar(){
        titleColor = this.getToolbarHeight();
        //Adds back icon button to the toolbar
		this.showLeftImageButton(R.drawable.ic_action_back_small);
		//Sets the title to the toolbar
		this.showTitle(Localizer.getInstance().localize(getResources().getString(R.string.m_refer_title)), titleColor);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.referral_send_ref_layout:
                //If provider press send send_referral
                showChoices();
			    break;
			case R.id.referral_qrcode_layout:
                //If provider press qr_code button
                Intent goToReferPage = new Intent(this, ReferQRCodeActivity.class);
                startActivity(goToReferPage);
                // This screen finishes itself after opening the QR screen. That screen's back
                // handling starts it again.
                this.finish();
			    break;
            case R.id.referral_email_btn:
                //If provider press email button from the email/text choices
                hideChoices();
                // The choices are hidden before leaving, and this screen stays on the back stack,
                // so back returns here in the default state.
                Intent sendEmailReferral = new Intent(this, SendReferralActivity.class);
                // SendReferralActivity must read the same "ReferralType" key. Only "email" and
                // "text" are sent.
                sendEmailReferral.putExtra("ReferralType", "email"); //Extra argument passed - email
                startActivity(sendEmailReferral);
                break;
			case R.id.referral_text_btn:
                //If provider press text button from the email/text choices
                hideChoices();
                Intent sendTextReferral = new Intent(this, SendReferralActivity.class);
                sendTextReferral.putExtra("ReferralType", "text"); //Extra argument passed - text
                startActivity(sendTextReferral);
                break;
			case R.id.referral_cancel_btn:
                //If provider press cancel button from the email/text choices
                hideChoices();
                break;
			case R.id.actionbar_lft_image_btn:
                //If provider presses back button (arrow pointing left)
                this.finish();
                break;
        }
	}
	
	private void showChoices(){ 
		// The info panel and the choice panel are never visible together. While choosing, the two
		// top rows are disabled so the other action cannot be started.
		infoLayout.setVisibility(View.GONE);
		choiceLayout.setVisibility(View.VISIBLE);
		sendRefLayout.setEnabled(false);
		qrCodeLayout.setEnabled(false);
		emailButton.setEnabled(true);
		textButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}
	
	private void hideChoices(){
		// This is the exact inverse of showChoices. Any view added to one of the two methods needs
		// the opposite setting in the other.
		infoLayout.setVisibility(View.VISIBLE);
		choiceLayout.setVisibility(View.GONE);
		sendRefLayout.setEnabled(true);
		qrCodeLayout.setEnabled(true);
		emailButton.setEnabled(false);
		textButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	//Private method - logging errors
	private void logError(Exception e, String strE, boolean continued, boolean isFatal){
        // A null, empty or single-space strE means the exception message alone is logged.
        // Otherwise continued chooses between replacing the message with strE and appending strE
        // after "\n(CONT): ".
        if (strE == null || strE.equalsIgnoreCase("") || strE.equalsIgnoreCase(" ")) { //When errors do not require extra arguments
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-ReferralActivit", true);
        } else { //When errors require extra arguments
            if (!continued) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + strE, 'e', "Acme-ReferralActivit", true);
            } else { //When a string is to be appended to the end of the error message
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() +
                        "\n(CONT): " + strE, 'e', "Acme-ReferralActivit", true);
            }
        }
        //logs crash errors
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());
    }
}
