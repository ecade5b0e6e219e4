/*
 * Shows the app version and two rows, privacy and terms, each with its own click listener.
 * onCreate sets up the tracker, crash handler and settings cache. Every onResume reloads localized
 * strings when needed and rebuilds the title, views and back button. It then registers
 * weblinkReceiver for the weblinkRetrieved action, and onPause unregisters it. Errors are written
 * to the log and passed to the tracker through logError.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.m;
import com.google.android.gms.analytics.p;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class LegalActivity extends BaseToolbarActivity {
 	/**
 	 * Holds the application context, used for the settings cache and the localizer file load.
 	 */
 	Context context;

	//Data Cache
	private SettingsManager dataCache;
	
 	private int themeColor;
 	
	//Tracker
    private p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "Legal";
 	
	com.galtevex.weyiandroid.libs.ProfileApi profileApi;

	/**
	 * Built with a reference to this activity; it receives broadcasts only between onResume and
	 * onPause.
	 */
	private BroadcastReceiver weblinkReceiver = new LegalWebLinkReceiver(this);
	
	//Global Components
    private TextView versionLabel;
    private TextView privacyLabel;
    private TextView termsLabel;
    private RelativeLayout privacyRow;
    private RelativeLayout termsRow;
    boolean isEnabled;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
		tracker = ((AnalyticsApplication)getApplication()).getTracker();
		// Installs a CrashReporter as the default uncaught-exception handler, given the tracker,
		// the previous default handler and the application context.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		
		context = getApplicationContext();
		
        dataCache = new SettingsManager(context, this);
	}
	
	// Resume Method
	@Override
    public void onResume() {
        super.onResume();
    
		//Track activity
        tracker.a(screenPrefix + screenName);
		tracker.a(new m().a());
		
        // On a reload the localizer switches to the cached system language code and loads
        // "<code>.json", before any localized text is set below.
        if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(dataCache.getSystemLanguageCode());		

			Localizer.getInstance().loadLanguageFile(context, dataCache.getSystemLanguageCode() + ".json");
		} 

        // setupTitle shows the left image button before setupBackButton looks it up by id and
        // attaches LegalCloseClickListener; setupExtras has an empty body.
        setupTitle();
        setupViews();
        setupExtras();
        setupBackButton();
        
    	//Associate weblinkReceiver with the defined IntentFilter
        IntentFilter weblinkIntentFilter = new IntentFilter();
        weblinkIntentFilter.addAction("com.galtevex.weyiandroid.provider.weblinkRetrieved");      
        LocalBroadcastManager.getInstance(this).registerReceiver(weblinkReceiver, weblinkIntentFilter);
        
	}
	
	@Override
    public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weblinkReceiver);
    }
	
	@Override
    protected int getLayoutResource(){
    	return R.layout.actvity_legal;
    }
    
	private void setupViews() {
		versionLabel = (TextView) findViewById(R.id.version_label); 
		privacyRow = (RelativeLayout) findViewById(R.id.legal_privacy_app); 
		termsRow = (RelativeLayout) findViewById(R.id.legal_terms_app); 

		privacyLabel = (TextView) findViewById(R.id.legal_privacy_app_tv); 
		termsLabel = (TextView) findViewById(R.id.legal_terms_app_tv); 
		
		privacyLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.privacy_1)));
		termsLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.terms_1)));
		
		// Both listeners get this activity; the rows' click handling lives in those listener
		// classes.
		privacyRow.setOnClickListener(new LegalPrivacyClickListener(this));
		termsRow.setOnClickListener(new LegalTermsClickListener(this));
		
		PackageInfo pinfo;
		try {
			// Flag 0 requests basic package info. versionName is appended directly after the
			// localized version_title with no separator added here. NameNotFoundException is
			// logged and leaves the label unset.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.version_title)) + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			logError(e, null, false, false);
		}		
	}
    
	private void setupExtras() {}
	
	private void setupTitle() {	
		// The value from getToolbarHeight() is stored as themeColor and passed as the color
		// argument to showTitle.
		themeColor = getToolbarHeight();
	    
	    showLeftImageButton(R.drawable.ic_action_back_small);
		
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.about_3)), themeColor);
	}
	
	//Back Button
	private void setupBackButton() {
		findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new LegalCloseClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() follows super.onBackPressed, so the activity closes whether or not the base
		// class finishes it.
		finish();
	}
	
	/********************
	 * Logging and Error
	 ********************/
	private void logError(Exception ex, String context, boolean contextSupplied, boolean report){
    	// A non-blank context adds it to the log line, after the exception message when
    	// contextSupplied is true. A null, "" or " " context logs the formatted exception plus its
    	// message. The only call here passes null.
    	if (context != null && !context.equalsIgnoreCase("") && !context.equalsIgnoreCase(" ")){
    		if(!contextSupplied){
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
        				+ context, 'e', "Weyi-LegalActivity..", true);
        	}else{
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() 
        				+ "\n(CONT): " + context, 'e', "Weyi-LegalActivity..", true);
        	}
    	}else{
    		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
    					+ ex.getMessage(), 'e', "Weyi-LegalActivity..", true);
    	}
    	
    	// The formatted exception text and the report flag are also passed to the tracker after
    	// logging.
    	tracker.a(new k()
							     .a(ExceptionFormatter.format(Thread.currentThread().getName(), ex))
							     .a(report)
							     .a());
    }
}
