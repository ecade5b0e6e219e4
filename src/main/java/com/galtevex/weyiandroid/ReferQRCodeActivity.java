package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.libs.QrCodeEncoder;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.CapturePhotoUtils;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

/**
 * This class is shown when a provider press on QR Code button from Referral page. This class is responsible generating, showing,
 * and saving a QR Code image to the gallery.
 *
 */
public class ReferQRCodeActivity extends BaseToolbarActivity implements View.OnClickListener {
	
	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "ReferQRCode";

	private SettingsManager activityHelper;
	private Context applicationContext;
    private ProviderRepository qrContentBuilder;
    private BroadcastReceiver referralReceiver = new ReferralReceiver(this);
    private UserPreferences profileLoader;
    private LinearLayout choiceLayout;
    private TextView nameText; //text view - provider name
    private TextView emailText; //text view - provider email
    TextView saveInfoText; //text view - "click qrcode to save" message
    ImageButton qrImageButton; //image button - shows QR Code generated
    private Button saveButton;
    private Button cancelButton;
    private SessionState profile; //profile of the provider
    private Bitmap qrBitmap; //bitmap (image - QR Code)
    private int titleColor;
    
    //On Create method is where class variables are declared and initialized
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The current default handler is read first and handed to CrashReporter before the new
		// handler replaces it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		
        applicationContext = getApplicationContext();
        activityHelper = new SettingsManager(applicationContext, this);
        profileLoader = new UserPreferences(applicationContext);
        qrContentBuilder = new ProviderRepository(applicationContext, this);
        // The referral URL is requested once per creation. The result arrives as a local broadcast
        // and is only received between onResume and onPause; a URL that arrived while paused is
        // shown on the next onResume.
        qrContentBuilder.fetchReferUrl(); //gets referral URL
	}
	
	//Method returns layout file associated to this class
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_refer_qrcode;
    }

    //This activity is called every time it comes to foreground.
	@Override
    protected void onResume() {
        super.onResume();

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
        
        //Listens for the result of the request to fetch the referral URL.
        IntentFilter intentFilter = new IntentFilter();
        // Both action strings must match the ones the referral request broadcasts, or neither
        // result is received.
        intentFilter.addAction("com.galtevex.weyiandroid.provider.referralComplete");
        intentFilter.addAction("com.galtevex.weyiandroid.provider.referralFailed");
        // This is paired with unregisterReceiver in onPause, so the receiver is registered only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver,intentFilter);
        if (qrBitmap == null && !qrContentBuilder.getReferUrl().isEmpty()) {
            showQrCode();
        }
    }
    
    //This activity is called every time it goes to background
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver); //Stop listening
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
    	// ReferralActivity finished itself when it opened this screen, so it is no longer on the
    	// back stack and has to be started again here.
    	super.onBackPressed();
    	
    	//If back button is pressed, the previous page will be shown onscreen - referral page
    	Intent goToReferralPage = new Intent(this, ReferralActivity.class);
		startActivity(goToReferralPage);
		this.finish();
    }
    
    private void setupViews(){
    	choiceLayout = (LinearLayout) this.findViewById(R.id.qrcode_ref_choice_layout);
        nameText = (TextView) this.findViewById(R.id.qrcode_ref_provider_name_tv);
        emailText = (TextView) this.findViewById(R.id.qrcode_ref_provider_email_tv);
        saveInfoText = (TextView) this.findViewById(R.id.qrcode_ref_save_info_tv);
        qrImageButton = (ImageButton) this.findViewById(R.id.qrcode_ref_qrcode_ibtn);
    	saveButton = (Button) this.findViewById(R.id.qrcode_ref_save_btn);
        cancelButton = (Button) this.findViewById(R.id.qrcode_ref_cancel_btn);
        
        //Load provider's info
        try {
            profile = profileLoader.loadUser();
        } catch (Exception e) {
            // A load failure is only logged. profile keeps whatever value it held before.
            logError(e, null, false, false);
        }
        
        //Assign provider's info to the UI components
        if (profile.name != null){
        	nameText.setText(profile.name);
        }
        
        if (profile.email != null){
        	emailText.setText(profile.email);
        }

        saveButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.save_image_label)));
        cancelButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)));
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The toolbar's back arrow is routed into this class's onClick.
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(this);
        // Choices start hidden. INVISIBLE keeps their space in the layout, so the QR image does
        // not move when they appear.
        hideChoices();
    }
    
    private void setupActionBar(){
    	titleColor = this.getToolbarHeight();
    	//Adds back icon button to the toolbar
		this.showLeftImageButton(R.drawable.ic_action_back_small);
		//Sets the title to the toolbar
		this.showTitle(Localizer.getInstance().localize(getResources().getString(R.string.ur_qrcocd_cap)), titleColor);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The QR image button only gets its listener in showQrCode, so tapping it does nothing
			// until a code has been shown.
			case R.id.qrcode_ref_qrcode_ibtn: //When QR Code button is pressed
	        	showChoices();
	        	break;
			case R.id.qrcode_ref_save_btn: //When save button is pressed
				Toast.makeText(this, "Saved to Gallery", Toast.LENGTH_SHORT).show();
				
				//Saves the QR Code image to the gallery
				CapturePhotoUtils.saveImageToGallery(getContentResolver(), qrBitmap, "ACME QRCode Capture", "ACME QRCode Capture");
				//Hides the options again
				hideChoices();
	            break;
	        case R.id.qrcode_ref_cancel_btn: //When cancel button is pressed
	        	hideChoices();
	            break;
	        case R.id.actionbar_lft_image_btn: //When back button (arrow pointing left) is pressed
	        	// This mirrors onBackPressed so the toolbar arrow and the system back key lead to
	        	// the same place.
	        	Intent goToReferralPage = new Intent(this, ReferralActivity.class);
	    		startActivity(goToReferralPage);
	    		this.finish();
	    		break;
        }
	}
	
	private void showChoices(){
        choiceLayout.setVisibility(View.VISIBLE);
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }
    
    private void hideChoices(){
        choiceLayout.setVisibility(View.INVISIBLE);
        saveButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }
    
	
	//Shows the QR Code for the fetched referral URL.
	final void showQrCode(){
	    String referUrl = qrContentBuilder.getReferUrl();
	    // createQrBitmap returns null when encoding fails.
	    qrBitmap = createQrBitmap(referUrl);
	    
	    //Shows the generated QR Code and informs the provider that he can click on the QR Code to save
	    qrImageButton.setImageBitmap(qrBitmap);
	    qrImageButton.setOnClickListener(this);
	    saveInfoText.setText(Localizer.getInstance().localize(getResources().getString(R.string.click_save)));
	}
	
	//Responsible for transforming the referUrl in a QR Code
	private Bitmap createQrBitmap(String referUrl){
		// The referral URL is encoded as plain text in QR format, with no extra contents bundle.
		QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(referUrl, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 700);
		try {
			return qrCodeEncoder.encodeAsBitmap();
		} catch (WriterException e) {
			logError(e, null, false, false);
		}
		return null;
	}
	
	//Private method - logging errors
	private void logError(Exception e, String strE, boolean continued, boolean isFatal){
        // A null, empty or single-space strE counts as "no extra text". For example, with strE
        // "timeout": if continued is false, the log reads "<formatted>: timeout"; if it is true,
        // it reads "<formatted>: <message>\n(CONT): timeout".
        if (strE == null || strE.equalsIgnoreCase("") || strE.equalsIgnoreCase(" ")) { //When errors do not require extra arguments
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-ReferQRCodeActi", true);
        } else { //When errors require extra arguments
            if (!continued) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + strE, 'e', "Acme-ReferQRCodeActi", true);
            } else { //When a string is to be appended to the end of the error message
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() +
                        "\n(CONT): " + strE, 'e', "Acme-ReferQRCodeActi", true);
            }
        }
        //logs crash errors
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());
    }
}
