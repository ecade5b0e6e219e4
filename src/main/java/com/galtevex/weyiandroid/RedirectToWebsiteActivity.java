package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

/**
 * This class is responsible for directing the user to the provider section of the website.
 *
 */
public class RedirectToWebsiteActivity extends BaseToolbarActivity implements View.OnClickListener{
	
	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "RedirectToWebsite";
    private SettingsManager activityHelper;
    private int titleColor;
    private TextView bodyText;
    private Button cancelButton;
    private Button acceptButton;
    private Context applicationContext;

    //On create method is where components are declared and initialized.
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The current default handler is read before the new one is set, so the handler in place
		// until now is passed to CrashReporter rather than lost.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		
        applicationContext = getApplicationContext();
        activityHelper = new SettingsManager(getApplication().getBaseContext(), this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.redirect_to_website;
    }

    //This activity is called every time it comes to foreground.
	@Override
	protected void onResume() {
		// The toolbar and views are set up on every resume, not in onCreate, so their texts are
		// translated again after a language reload.
		super.onResume(); 
		
		tracker.setScreenName(screenPrefix + screenName);
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		//Localization handler
        if (Localizer.getInstance().needsReload()){
            // The language is set before its translations are loaded. The file name is the
            // language code plus ".json", for example "es" gives "es.json".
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
	public void onBackPressed (){
		super.onBackPressed();
	}

    private void setupActionBar() {
        titleColor = this.getToolbarHeight();
        //Adds back icon button to the toolbar
        this.showLeftImageButton(R.drawable.ic_action_back_small);
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(this);
        //Sets the title to the toolbar
        this.showTitle(Localizer.getInstance().localize(getResources().getString(R.string.setting_disable_title)), titleColor);
    }

    private void setupViews() {
        //UI components are set here
        bodyText = (TextView) findViewById(R.id.redirect_tv);
        bodyText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_disable_body)));
        cancelButton = (Button) findViewById(R.id.redirect_cancel_btn);
        acceptButton = (Button) findViewById(R.id.redirect_accept_btn);
        cancelButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)));
        acceptButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_cell_5)));
        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        //Setting buttons' colors
        setButtonColor(cancelButton, getResources().getColor(R.color.theme_lightblue));
        setButtonColor(acceptButton, getResources().getColor(R.color.theme_darkblue));
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.redirect_cancel_btn: //When cancel button is pressed
			    this.finish();
			    break;
			case R.id.redirect_accept_btn: //When accept button is pressed
                //Redirecting user to the provider section of the website.
                String BASE_URL = "https://www.acme.example/provider/";
                Uri providerPage = Uri.parse(BASE_URL);
                Intent goToWebsite = new Intent(Intent.ACTION_VIEW, providerPage);
                // ACTION_VIEW opens the page in whichever app handles web links. This screen is
                // not finished, so returning from that app lands here again.
                startActivity(goToWebsite);
                break;
            case R.id.actionbar_lft_image_btn: //When back button (arrow pointing left) is pressed
                this.finish();
                break;
        }
	}

    private void setButtonColor(Button btn, int color){
        // This cast throws ClassCastException if the background is any other drawable type.
        GradientDrawable drawable = (GradientDrawable) btn.getBackground();
        drawable.setColor(color);
    }
}
