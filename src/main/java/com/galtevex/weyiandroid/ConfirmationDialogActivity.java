/*
 * Dialog-style activity with a title, a message and two buttons, working in one of two modes
 * chosen from the launching intent. In plain mode it shows the message from extra "1002" and
 * returns "YES" or "NO" under that same key with RESULT_OK before closing. When the intent also
 * contains key "1004", verification mode relabels the title and buttons and keeps the phone
 * number. In that mode, yes closes the dialog without a result and no asks ProviderSession to
 * validate the number again. Views and labels are rebuilt on every onResume, after the language
 * file is reloaded if the Localizer needs it.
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

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

//Activity for displaying a confirmation dialog
public class ConfirmationDialogActivity extends Activity {

    private SettingsManager languageHelper;
	private com.google.android.gms.analytics.p tracker;
	
    private Context context;

    private Button noButton;
    private Button yesButton;
	private TextView titleTextView;
	private TextView messageTextView = null;
	/**
	 * Set in initViews and read by onConfirmDialogBtnClick to choose what each button does.
	 */
	private boolean isVerificationMode = false;
	
	private ProviderSession verificationSender;
	private String phoneNumber;
    
    private String screenPrefix = "Activity~";
	private String screenName = "ConfirmationDialog";
	private boolean isOnline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Installs the crash reporter only when the current handler is not one already, passing
        // the existing handler along so it stays in the chain.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, 
                		Thread.getDefaultUncaughtExceptionHandler(),
                		getApplicationContext()));
        }
    	
        // requestWindowFeature must run before setContentView, or Android throws and the activity
        // fails to start.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getApplicationContext();
        languageHelper = new SettingsManager(context, this);

        if (AppConfig.isDebugBuild(context))
        {
        	isOnline = true;
        }

        // Used only by the no button in verification mode.
        verificationSender = new ProviderSession(context, this);

        setContentView(R.layout.activity_confirmation_dialog);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        tracker.a(screenPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());
        
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, languageHelper.getSystemLanguageCode() + ".json");
        }
        	
        initViews();
    }

	@Override
    protected void onPause()
    {
		super.onPause();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// back button is disabled in this activity
	}
	
	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.alert_confirm_title_tv);
		messageTextView = (TextView) findViewById(R.id.alert_confirm_msg_tv);
		
		noButton = (Button) findViewById(R.id.alert_confirm_no_btn);
		yesButton = (Button) findViewById(R.id.alert_confirm_yes_btn);
		
		// Both buttons share one color; only their labels differ between modes.
		setButtonColor(noButton, getResources().getColor(R.color.dialog_yellow));
		setButtonColor(yesButton, getResources().getColor(R.color.dialog_yellow));
		
		Intent intent = getIntent();
		
		if (intent != null) {

			String message = intent.getStringExtra("1002");
			titleTextView.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_title)));
			// The message is shown as passed, without going through the Localizer.
			messageTextView.setText(message);
			yesButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_yes)));
			noButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_no)));
			
			Bundle extras = intent.getExtras();
			
			// The mere presence of key "1004" switches modes, even when its value is null.
			if (extras.containsKey("1004")) {
				isVerificationMode = true;
				// These labels replace the ones set just above, so in verification mode the
				// plain-mode labels never show.
				titleTextView.setText(Localizer.getInstance().localize(getResources().getString(R.string.code_verification_9)));

				yesButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_button)));
				noButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_ok)));
				this.phoneNumber = intent.getStringExtra("1004");
			}
		}
	}
	
	private void setButtonColor(Button b, int color) {
        GradientDrawable d = (GradientDrawable) b.getBackground();
        d.setColor(color);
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
		// The settings item is consumed with no action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onConfirmDialogBtnClick(View view) {
		// The result intent is filled only in plain mode; verification mode never sets a result.
		Intent data = new Intent();
		switch (view.getId()) {
			case R.id.alert_confirm_yes_btn:
				if (isVerificationMode) {
					// Finishing without setResult leaves the caller with the default
					// RESULT_CANCELED.
					ConfirmationDialogActivity.this.finish();
				}
				else {
					data.putExtra("1002", "YES");
					setResult(RESULT_OK, data);
					ConfirmationDialogActivity.this.finish();
				}
				break;
			case R.id.alert_confirm_no_btn:
				if (isVerificationMode) {
					// This branch neither finishes the activity nor sets a result, so the dialog
					// stays open after the request.
					verificationSender.validateMobileNumber(phoneNumber, false);
				}
				else {
					data.putExtra("1002", "NO");
					setResult(RESULT_OK, data);
					ConfirmationDialogActivity.this.finish();
				}
				break;
			default:
					break;
		}
	}
}
