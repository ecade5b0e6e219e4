/*
 * Shows the user's language skills in a list and keeps the user from moving on until enough are
 * added. On each resume it localizes the toolbar, binds views and calls ProfileApi.fetchLanguages.
 * It then registers two local broadcast receivers, one for the language-list action and one for
 * the removed-skill action, and onPause unregisters both. populateList puts a list into the
 * ListView and sets the Next controls from the languageSkills field. settingMode, read from the
 * Setting extra, switches between account-settings use and registration. In account-settings use
 * there is no Next and Back goes to AccountActivity. In registration Back asks to cancel and Next
 * needs at least two skills.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.m;
import com.google.android.gms.analytics.p;
import com.galtevex.weyiandroid.adapters.LanguageAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.models.LanguageSkillItem;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.libs.Utilities;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

public class LanguageSkillActivity extends BaseToolbarActivity {
    
	//ListView and its data
    private ListView skillsListView;
    /**
     * Raw list of LanguageSkillItem entries, starting empty in onCreate. List row positions index
     * it directly in onClearLanguageClick, and its size decides populateList and
     * onLanguageSelectedClick.
     */
    ArrayList languageSkills;
    
    private Utilities languageListLoader;
    private ProviderSession languageSkillStore;
    private ProviderSession languageSkillRemover;	
    com.galtevex.weyiandroid.libs.ProfileApi languageSkillRepository;
    private UserPreferences userNameLoader;
	private SessionState userNameInfo;
	private boolean isOnline;
	private int themeColor;
	
	Context context;

	//Buttons
	private TextView addLanguageLabel;
	private ImageView addLanguageImage;
	private Button nextButton;
	
	//Account Setting
	public boolean settingMode = false;	
		
	//Data Cache
	private SettingsManager dataCache;
	
	//Tracker
    private p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "LanguageSkill";
	
	// Broadcast receiver for receiving status updates from LanguageList
    private BroadcastReceiver languageListReceiver = new LanguageListReceiver(this);
        
    //Removed language skill
    private BroadcastReceiver languageRemovedReceiver = new LanguageRemovedReceiver(this);
	
    // OnCreate Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker = ((AnalyticsApplication)getApplication()).getTracker();
		// Installs a CrashReporter as the default uncaught-exception handler, given the tracker,
		// the previous default handler and the application context.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		
		context = getApplicationContext();
		
		//Initializations
		dataCache = new SettingsManager(context, this);
		
		// isOnline is true only in debug builds; it gates the test log lines in
		// onClearLanguageClick.
		if(AppConfig.isDebugBuild(context)) {
			isOnline = true;
		}
		
		//Set Store 
		languageSkillStore = new ProviderSession(context, this);
		
		// Set loader to load data.
		userNameLoader = new UserPreferences(context);

		//Remove Store
		languageSkillRemover = new ProviderSession(context, this);
		
		languageSkillRepository = new ProfileApi(context, this);
		
		languageListLoader = new Utilities(context);
				
		//Initialize languages
		languageSkills = new ArrayList();
    			
		//Set Bundle
        Bundle localBundle = getIntent().getExtras();
    	if (localBundle != null) {
	    	// getBoolean yields false when the key is absent, so settingMode is true only when
	    	// Setting was passed as true.
	    	settingMode = localBundle.getBoolean("Setting");
    	}else{
    		settingMode = false;    		
    	}

    }
    
    @Override
    protected int getLayoutResource(){
    	return R.layout.activity_language_skill_edit;
    }

	// Resume Method
	@Override
    protected void onResume() {
        super.onResume();
	
		//Track activity
        tracker.a(screenPrefix + screenName);
		tracker.a(new m().a());

		// The localizer is reloaded with the cached system language code and its "<code>.json"
		// file before any localized text is read below.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(dataCache.getSystemLanguageCode());		
			Localizer.getInstance().loadLanguageFile(context, dataCache.getSystemLanguageCode() + ".json");
		} 
        
        // setupActionBar runs after setupTitle has shown the toolbar text buttons it looks up by
        // id. bindViews assigns nextButton before the receivers are registered, and populateList
        // uses that button.
        setupTitle();
        bindViews();
		setupActionBar();

        //Associate languageListReceiver with the defined IntentFilter
        IntentFilter languageListIntentFilter = new IntentFilter();
        languageListIntentFilter.addAction("com.galtevex.weyiandroid.provider.retrieveLanguageList");
		// Registration here is paired with unregistration in onPause, so each receiver is
		// registered at most once at a time and never while paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(languageListReceiver, languageListIntentFilter);

        //Associate languageRemovedReceiver with the defined IntentFilter
        IntentFilter languageRemovedIntentFilter = new IntentFilter();
        languageRemovedIntentFilter.addAction("com.galtevex.weyiandroid.provider.removedLanguageSkill");
		LocalBroadcastManager.getInstance(this).registerReceiver(languageRemovedReceiver, languageRemovedIntentFilter);
	}
	
	// Pause Method
	@Override
    protected void onPause() {
        super.onPause();
        // Unregister receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(languageListReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(languageRemovedReceiver);
	}
	
	// Destroy Method
	@Override
    protected void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// In setting mode Back goes straight to AccountActivity and finishes. During registration
		// it opens a confirmation dialog with request code 2, handled in onActivityResult;
		// super.onBackPressed is not called in either case.
		if (settingMode){
			Intent accountActivity = new Intent(context, AccountActivity.class);
			startActivity(accountActivity);
			finish();
		}else{
			//Ask to confirm cancelling the registration
			Intent cancelDialogConfirm = new Intent(context, ConfirmationDialogActivity.class);
	    	// The dialog text goes under extra key "1002", the same key read back from the result.
	    	cancelDialogConfirm.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_7)));
	    	startActivityForResult(cancelDialogConfirm, 2);
		}
	}
	
    private void setupTitle() {
		themeColor = getToolbarHeight();
		
    	showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), themeColor);
		
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.language_vc_1)), themeColor);
		
		// The toolbar Next button is shown only in registration mode; populateList may hide it
		// again when the list is empty.
		if(!settingMode){
    		showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)), themeColor);
    	}
    }

	private void bindViews() {
		addLanguageLabel = (TextView) findViewById(R.id.ls_add_language_tv);
		addLanguageImage = (ImageView) findViewById(R.id.ls_account_add_img);
		nextButton = (Button) findViewById(R.id.language_next_btn);		
		
		if(settingMode){
			// GONE in setting mode removes the button from the layout; in registration mode
			// populateList switches it between VISIBLE and INVISIBLE.
			nextButton.setVisibility(View.GONE);
		}
		
		addLanguageLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.language_vc_2)));
		
		nextButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)));
		
		//Populate data
		try{
			// The loaded user is kept in userNameInfo; a failure is logged and does not stop the
			// fetch below.
			userNameInfo = userNameLoader.loadUser();

		} catch (Exception ex) {
			logError(ex, null, false, false);
		}
		
		// Asks ProfileApi for the language skills on every resume; the ListView itself changes
		// only in populateList.
		languageSkillRepository.fetchLanguages();
		
    }
	
	/**************
	 * Action Bar
	 **************/
	private void setupActionBar(){
		//Left Button: Cancel
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new LanguageSkillNextClickListener(this));
				
		//Right Button: 
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new LanguageSkillOkClickListener(this));
	}

	/****************
	 * Cancel Dialog
	 *****************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
    	// Only request code 2, the cancel confirmation from onBackPressed, is handled; other codes
    	// are ignored.
    	switch(requestCode){
    		case (2):{    			
    			if (resultCode == RESULT_OK){
    				String confirmText = getResources().getString(R.string.confirm_dialog_yes_text);
    				        				
    		    	// With RESULT_OK the reply under "1002" is compared with the
    		    	// confirm_dialog_yes_text resource as-is, not passed through Localizer; any
    		    	// other reply leaves the registration in place.
    		    	String returnData = data.getStringExtra("1002");
    		    	
    		    	if (returnData.equals(confirmText)){
    		    		// On a match the registration is cancelled and StartActivity opens,
    		    		// finishing this screen.
    		    		languageSkillStore.cancelRegistration();
    		    		
    		    		Intent welcomeActivity = new Intent(context, StartActivity.class);
						startActivity(welcomeActivity);
			   			finish();   
    		    	}
    			}
    			break;
    		}  
    	}
    } 
    
    /*
     * Populate ListView
     */
    void populateList(ArrayList fullList) {
    	
    	//Create adapter to mate data with view
    	LanguageAdapter languageListAdapter = new LanguageAdapter(this, fullList);
    	
    	//Create instance of ListView
    	skillsListView = (ListView) findViewById(R.id.language_skills_listview);

    	//Assign adapter to ListView
    	skillsListView.setAdapter(languageListAdapter);

    	// Button state follows languageSkills, not fullList. When the list is non-empty in
    	// registration mode, the toolbar Next shows and the bottom Next is enabled, visible and
    	// recolored. When it is empty, the toolbar Next hides and the bottom button is disabled
    	// but keeps its space (INVISIBLE). In setting mode neither changes.
    	if(!languageSkills.isEmpty()){
    		if(!settingMode){
	    		showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)), themeColor);
	    		nextButton.setEnabled(true);
	    		nextButton.setVisibility(View.VISIBLE);
	    		setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));
    		}
    	}
    	else{
    		if(!settingMode){
	    		hideRightTextButton();
	 			nextButton.setEnabled(false);
	 			nextButton.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    /**************
     * Button Clicks
     **************/
    
    //Add More Languages
    public void onAddLanguageClick(View theButton){
		Intent selectLanguageActivity = new Intent(this, SelectLanguageActivity.class);
		// CallingActivity "LanguageSkillActivity" matches the branch in
		// LanguageSetUserName.onSaveUserNameClick that calls addLanguage and returns here.
		selectLanguageActivity.putExtra("CallingActivity", "LanguageSkillActivity");
		selectLanguageActivity.putExtra("SystemLanguage", false);
		
		if (settingMode){
			selectLanguageActivity.putExtra("Setting", true);
		}
		
		startActivity(selectLanguageActivity);
    }
    
    //Clear Language from List
    public void onClearLanguageClick(View theButton){
    	// The clear button sits inside a list row, so its parent view gives the row position. That
    	// position indexes languageSkills, so the row order must match that list for the right
    	// language id to be deleted.
    	int position = skillsListView.getPositionForView((View)theButton.getParent());
    	
		// Only the delete request is made here; languageSkills and the adapter are not changed in
		// this method.
		languageSkillRepository.deleteLanguage(((LanguageSkillItem) languageSkills.get(position)).getLanguageId());
		
		// This and the four blocks below only log details of the item at position, so they run
		// only in debug builds.
		if(isOnline){
			//Log id for testing
	    	Logger2.getInstance().log("Position: " + Integer.toString(position), 'd', "Weyi-LanguageSkillsA", false);
		}
    	
		if(isOnline){
			//Log id for testing
	    	Logger2.getInstance().log("Testing LanguageId: " + Integer.toString(((LanguageSkillItem) languageSkills.get(position)).getLanguageId()), 'd', "Weyi-LanguageSkillsA", false);
		}
    	
		if(isOnline){
			//Log id for testing
	    	Logger2.getInstance().log("Testing LanguageName: " + ((LanguageSkillItem) languageSkills.get(position)).getLanguageName(), 'd', "Weyi-LanguageSkillsA", false);
		}
    
		if(isOnline){
			//Log id for testing
	    	Logger2.getInstance().log("Testing ProficiencyCodeId: " + Integer.toString(((LanguageSkillItem) languageSkills.get(position)).getProficiencyCodeId()), 'd', "Weyi-LanguageSkillsA", false);
		}
    	
		if(isOnline){
			//Log id for testing
	    	Logger2.getInstance().log("Testing Proficiency: " 
	    					+ ((LanguageSkillItem) languageSkills.get(position)).getProficiency(), 
	    					'd', 
	    					"Weyi-LanguageSkillsA", 
	    					false);
		}
    }
    
    //Proceed
    public void onLanguageSelectedClick(View theButton){
    	if(languageSkills != null){
	    	// Two or more skills are required: with size 2, ServiceActivity opens with extra
	    	// "1009" set to "". With 0 or 1 entries, or a null list, an alert with language_vc_3
	    	// is shown instead.
	    	if (languageSkills.size() >= 2){
	    		Intent registerServiceActivity = new Intent(context, ServiceActivity.class);
	    		registerServiceActivity.putExtra("1009", "");
	    		startActivity(registerServiceActivity);
	    	}else{
	    		Intent registerLanguageAlert = new Intent(context, AlertDialogActivity.class);
	    		registerLanguageAlert.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.language_vc_3)));
	    		startActivity(registerLanguageAlert);
	    	}
    	}
    	else{
    		Intent registerLanguageAlert = new Intent(context, AlertDialogActivity.class);
    		registerLanguageAlert.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.language_vc_3)));
    		startActivity(registerLanguageAlert);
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
    	// A non-blank context adds it to the log line, after the exception message when
    	// contextSupplied is true. A null, "" or " " context logs the formatted exception plus its
    	// message. The only call here passes null.
    	if (context != null && !context.equalsIgnoreCase("") && !context.equalsIgnoreCase(" ")){
    		if(!contextSupplied){
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
        				+ context, 'e', "Weyi-LanguageSkillsA", true);
        	}else{
        		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() 
        				+ "\n(CONT): " + context, 'e', "Weyi-LanguageSkillsA", true);
        	}
    	}else{
    		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), ex) + ": " 
    					+ ex.getMessage(), 'e', "Weyi-LanguageSkillsA", true);
    	}
    	
    	// The formatted exception text and the report flag are also passed to the tracker after
    	// logging.
    	tracker.a(new k()
							     .a(ExceptionFormatter.format(Thread.currentThread().getName(), ex))
							     .a(report)
							     .a());
    }
}
