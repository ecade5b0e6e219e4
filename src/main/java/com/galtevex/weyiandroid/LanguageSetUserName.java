/*
 * Lets the user enter the name to attach to the language passed in the intent extras, then sends
 * the user on to the next screen. bindViews re-reads the routing extras on every resume: calling
 * screen, language id and name, proficiency id and the setting flag. It also prefills the edit box
 * from the stored user. On Save the name either goes to ProfileApi.addLanguage before returning to
 * the calling screen, or the app goes to SplashActivity. Back and the toolbar home button both
 * rebuild the extras for ProficiencyActivity so that screen reopens on the same language.
 */
package com.galtevex.weyiandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.m;
import com.google.android.gms.analytics.p;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class LanguageSetUserName extends BaseToolbarActivity {
    private Context context;
	/**
	 * Boxed flag read from the "Setting" extra; when true it is forwarded as "Setting" so the next
	 * screen receives the same mode.
	 */
	private Boolean isSetting;
	private boolean isSystemLanguage;
	/**
	 * Becomes true only when AppConfig.isDebugBuild returns true in onCreate; otherwise it keeps
	 * the false default.
	 */
	private boolean isOnline;
	SessionState userNameInfo;
	ProfileApi languageSkillRepository;
	private int languageId, proficiencyId, themeColor;
	UserPreferences userNameLoader;
	private String languageName, callingActivity;

	TextView usernameLabel;
	EditText usernameEdit;
	Button clearButton, saveButton;
	ProgressDialog progressDialog;	
	
	private SettingsManager dataCache;
	
	//Tracker
    private p tracker;
	/**
	 * screenPrefix + screenName, giving "Activity~LanguageSetUser", is passed to the tracker on
	 * every resume.
	 */
	private String screenPrefix = "Activity~";
	private String screenName = "LanguageSetUser";

    // OnCreate Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		tracker = ((AnalyticsApplication)getApplication()).getTracker();
		// Installs a CrashReporter as the default uncaught-exception handler, handing it the
		// tracker, the handler that was the default before this call, and the application context.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
				
		// The application context, not the activity, is kept here; it is given to the helpers
		// below and used to build the Intents in onSaveUserNameClick.
		context = getApplicationContext();

		showHomeUpIndicator(R.drawable.ic_action_back_small);
		
		//Initialize cache
		dataCache = new SettingsManager(context, this);
		
		if(AppConfig.isDebugBuild(context)) {
			isOnline = true;
		}

		//Load User Info
		languageSkillRepository = new ProfileApi(context, this);
		userNameLoader = new UserPreferences(context);
		userNameInfo = new SessionState();
		
		progressDialog = new ProgressDialog(this);
    }
    
    @Override
    protected int getLayoutResource(){
    	return R.layout.language_set_username;
    }
    
	// Resume Method
	@Override
    protected void onResume() {
        super.onResume();

        //Track activity
        tracker.a(screenPrefix + screenName);
		tracker.a(new m().a());
		
		// When the localizer asks for a reload, it is switched to the cached system language code
		// and given the matching JSON file, e.g. code "fr" loads "fr.json"; this runs before
		// setupTitle and bindViews, which read localized strings.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(dataCache.getSystemLanguageCode());		
			Localizer.getInstance().loadLanguageFile(context, dataCache.getSystemLanguageCode() + ".json");
		} 
		
        setupTitle();
        // bindViews runs on every resume, so the extras are re-read and the edit box is refilled
        // from the stored user each time, replacing text typed before the screen was left.
        bindViews();
        
	}

	// Pause Method
	@Override
    protected void onPause() {
        super.onPause();
	}
	
	// Destroy Method
	@Override
    protected void onDestroy() {
        super.onDestroy();
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The extras let ProficiencyActivity reopen on the same language; ProficiencyId and
		// LanguageName are not passed back.
		Intent mainActivity = new Intent(this, ProficiencyActivity.class);
		mainActivity.putExtra("CallingActivity", callingActivity);
		mainActivity.putExtra("SystemLanguage", isSystemLanguage);
		mainActivity.putExtra("LanguageId", languageId);
		
		// Setting is added only when true, so otherwise the receiving screen falls back to its own
		// default.
		if(isSetting){
			mainActivity.putExtra("Setting", true);
		}
		
		startActivity(mainActivity);
		finish();
	}
	
	/**************
	 * Action Bar
	 **************/
	private void setupTitle() {	
		// The value from getToolbarHeight() is stored as themeColor and passed as the color
		// argument to showTitle.
		themeColor = getToolbarHeight();
		
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.add_name_1)), themeColor);
		setTitlePadding(0, 90);
	}

	private void bindViews() {
		// Extras are optional: with none, every routing field keeps its earlier value, which on
		// first run is null for the strings and isSetting, 0 for the ids and false for
		// isSystemLanguage.
		Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		callingActivity = extras.getString("CallingActivity");
    		isSystemLanguage = extras.getBoolean("SystemLanguage");
    		languageId = extras.getInt("LanguageId");
    		proficiencyId = extras.getInt("ProficiencyId");
    		languageName = extras.getString("LanguageName");
    		isSetting = extras.getBoolean("Setting", false);
    	}
    	
		usernameLabel = (TextView) findViewById(R.id.username_tv); 
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		clearButton = (Button) findViewById(R.id.username_clear_edit_btn);
		saveButton = (Button) findViewById(R.id.username_save_btn);
		
		//Populate data
		try{
			// Loading and display share one try block: if loadUser or a setText throws, the error
			// goes to logError and the rest of bindViews still runs, leaving the label or field
			// unchanged.
			userNameInfo = userNameLoader.loadUser();
			
			// The label is add_name_2, the language name, then add_name_3, joined by single
			// spaces; a missing LanguageName extra is shown as the text "null".
			usernameLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.add_name_2)) 
					+ " " 
					+ languageName 
					+ " "  
					+ Localizer.getInstance().localize(getResources().getString(R.string.add_name_3)));
			usernameEdit.setText(userNameInfo.name);
			
		} catch (Exception ex) {
			logError(ex, null, false, false);
		}
		
		//Set button text
		saveButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.save_button)));
		
		//Override button theme color
		setButtonColor(saveButton, getResources().getColor(R.color.theme_lightblue)); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
	    switch (item.getItemId()) {
	    // Toolbar home repeats the navigation of onBackPressed to ProficiencyActivity, but without
	    // calling super.onBackPressed first.
	    case android.R.id.home: {
	    	Intent mainActivity = new Intent(this, ProficiencyActivity.class);
			mainActivity.putExtra("CallingActivity", callingActivity);
			mainActivity.putExtra("SystemLanguage", isSystemLanguage);
			mainActivity.putExtra("LanguageId", languageId);
			
			if(isSetting){
				mainActivity.putExtra("Setting", true);
			}
			
			startActivity(mainActivity);
			finish();
	    	break;
	    }
	    default: {
	            // Any other item is handed to the base class and its answer is returned.
	            result = super.onOptionsItemSelected(item);
	    		break;
	    	}
	    }
	    
	    return result;
	}
	
	/******************* 
	 * Button Clicks
	 *******************/
	public void onClearUserNameClick(View theButton){
		usernameEdit.setText("");
	}

	public void onSaveUserNameClick(View theButton){
		String userName = usernameEdit.getText().toString();
		
		// equalsIgnoreCase("") matches only the empty string, so a name made of spaces passes this
		// check and is saved.
		if(userName.equalsIgnoreCase("")){
    		//Alert that user name cannot be blank
			Intent registerUserAlert = new Intent(this, AlertDialogActivity.class);
			registerUserAlert.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_3)));
			startActivity(registerUserAlert);
    	}
    	else{
    		// Routing depends on the CallingActivity extra, which must be non-null here because
    		// equalsIgnoreCase is called on it.
    		if (callingActivity.equalsIgnoreCase("LanguageSkillActivity")){
	    		// The typed name is sent to addLanguage together with the language and proficiency
	    		// ids.
	    		languageSkillRepository.addLanguage(languageId, proficiencyId, userName);

	    		Intent languageSkillEdit = new Intent(context, LanguageSkillActivity.class);
	    		
	    		if(isSetting){
	    			languageSkillEdit.putExtra("Setting", true);
	    		}
	    		
	    		// This activity is not finished after starting the next screen, so it stays on the
	    		// back stack.
	    		startActivity(languageSkillEdit);
    		}
    		else if(callingActivity.equalsIgnoreCase("AccountActivity")){
    			languageSkillRepository.addLanguage(languageId, proficiencyId, userName);

	    		Intent accountEdit = new Intent(context, AccountActivity.class);

	    		startActivity(accountEdit);
    		}else{
    			Intent mainActivity = new Intent(context, SplashActivity.class);
				startActivity(mainActivity);	
    		}
    			
    	}
	}
	
	private void setButtonColor(Button button, int color){
    	// Precondition: the button background must be a GradientDrawable, or this cast throws
    	// ClassCastException.
    	GradientDrawable drawable = (GradientDrawable) button.getBackground();
    	drawable.setColor(color);
    }
	
	/********************
	 * Logging and Error
	 ********************/
	private void logError(Exception ex, String context, boolean contextSupplied, boolean report){
    	// Three message shapes. A non-blank context without contextSupplied logs "<formatted>:
    	// <context>". With contextSupplied it logs "<formatted>: <message>\n(CONT): <context>". A
    	// null, "" or " " context logs "<formatted>: <message>". Every call in this class passes
    	// null, so only the last form occurs.
    	if (context != null && !context.equalsIgnoreCase("") && !context.equalsIgnoreCase(" ")){
    		if(!contextSupplied){
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
        				+ context, 'e', "Weyi-LanguageSetUser", true);
        	}else{
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() 
        				+ "\n(CONT): " + context, 'e', "Weyi-LanguageSetUser", true);
        	}
    	}else{
    		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
    					+ ex.getMessage(), 'e', "Weyi-LanguageSetUser", true);
    	}
    	
    	// Whichever branch ran, the formatted exception text and the report flag are also passed
    	// to the tracker.
    	tracker.a(new k()
							     .a(ExceptionFormatter.format(Thread.currentThread().getName(), ex))
							     .a(report)
							     .a());
    }
}
