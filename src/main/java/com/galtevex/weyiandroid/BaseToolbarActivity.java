/*
 * Provides a base activity for screens with a custom toolbar. Subclasses supply the layout.
 * onCreate installs a crash handler, inflates that layout, binds the toolbar's left, centre and
 * right views, colours the toolbar by server mode and makes it the support action bar. Subclasses
 * then call the protected show and hide methods to set up each side. Showing the image or text
 * button on one side hides the other, so at most one control is shown there. The home-up helpers
 * do nothing when no support action bar was set.
 */
package com.galtevex.weyiandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.AppConfig;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;
import com.galtevex.weyiandroid.utils.UserRole;

public abstract class BaseToolbarActivity extends AppCompatActivity {

	private ImageButton leftImageButton;
	private Button leftTextButton;
	private TextView titleView;
	private ImageButton rightImageButton;
	private Button rightTextButton;
	private Toolbar toolbar;
	private int buttonTextSize = 16;
	private int titleTextSize = 18;
    private com.google.android.gms.analytics.p analyticsTracker;

	/**
	 * Must return a layout that contains action_toolbar and the five actionbar_* views, because
	 * onCreate looks them up and uses the toolbar at once.
	 */
	protected abstract int getLayoutResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set uncaught exception handler for this class
        this.analyticsTracker = ((AnalyticsApplication)this.getApplication()).getTracker();
        // The current default handler is handed to the new CrashReporter, which takes the place
        // of an earlier CrashReporter and wraps whatever other handler was installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

		// The layout has to be set before any findViewById call below, otherwise every lookup
		// returns null.
		setContentView(getLayoutResource());

        this.toolbar = (Toolbar)this.findViewById(R.id.action_toolbar);

        this.leftImageButton = (ImageButton)this.findViewById(R.id.actionbar_lft_image_btn);
        this.leftTextButton = (Button)this.findViewById(R.id.actionbar_lft_text_btn);

        this.titleView = (TextView)this.findViewById(R.id.actionbar_center_title);

        this.rightImageButton = (ImageButton)this.findViewById(R.id.actionbar_rt_image_btn);
        this.rightTextButton = (Button)this.findViewById(R.id.actionbar_rt_text_btn);

        // Provider builds get a dedicated blue bar; every other server mode uses the primary
        // colour.
        if (AppConfig.serverMode == UserRole.PROVIDER){
            this.toolbar.setBackgroundResource(R.color.provider_tool_bar_blue);
        }else{
            this.toolbar.setBackgroundResource(R.color.colorPrimary500);
        }

        // If the toolbar class cannot be loaded, setSupportActionBar throws NoClassDefFoundError.
        // The error is logged and shown through AlertDialogActivity, with the text under extra key
        // "1001", and onCreate carries on without an action bar.
        try {
            setSupportActionBar(this.toolbar);
        }catch (NoClassDefFoundError error){
            this.analyticsTracker.a(new com.google.android.gms.analytics.k().a(this.getClass().getName() + ":" + ExceptionFormatter.getCallerInfo() + "Caught Exception: " + error).a(false).a());
            Logger2.getInstance().log("Error initializing AppCompat Toolbar: " + error.getMessage(), 'e', "Weyi-CustomActionBar", true);
            Intent alertIntent = new Intent(this, AlertDialogActivity.class);
            alertIntent.putExtra("1001", "Android 4.2.2 error initializing\nAppCompat Toolbar\nclosing application.");
            startActivity(alertIntent);
        }
        // The support action bar is null when setSupportActionBar failed above, so every action
        // bar call in this class is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
	}

    protected void showHomeUpIndicator(int iconId){
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(iconId);
    }

    protected void hideHomeUp(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

	/**
	 * Shows and enables the icon button, then hides the left text button so only one left control
	 * is shown.
	 */
	protected void showLeftImageButton(int resId) {
		this.leftImageButton.setVisibility(View.VISIBLE);
		this.leftImageButton.setImageResource(resId);
		this.leftImageButton.setEnabled(true);
		hideLeftTextButton();
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring views do
	 * not shift.
	 */
	protected void hideLeftImageButton() {
		this.leftImageButton.setVisibility(View.INVISIBLE);
		this.leftImageButton.setEnabled(false);
	}

	protected void showLeftTextButton(String text, int marginLeft) {
		this.leftTextButton.setVisibility(View.VISIBLE);
		this.leftTextButton.setText(text);
		
		// setTextSize(float) takes scaled pixels, so buttons use 16sp and the title 18sp, whatever
		// the layout declares.
		this.leftTextButton.setTextSize(buttonTextSize);

		this.leftTextButton.setEnabled(true);
		hideLeftImageButton();
	}

	protected void hideLeftTextButton() {
		this.leftTextButton.setText("");
		this.leftTextButton.setVisibility(View.INVISIBLE);
		this.leftTextButton.setEnabled(false);
	}

	protected void showTitle(String title, int marginLeft) {
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText(title);
	
		this.titleView.setTextSize(titleTextSize);
	}
	
	protected void setTitlePadding(int paddingLeft, int paddingRight){
		this.titleView.setPadding(paddingLeft, 0, paddingRight, 0);
	}
	
	protected void hideRightImageButton() {
		this.rightImageButton.setVisibility(View.INVISIBLE);
		this.rightImageButton.setEnabled(false);
	}

	protected void showRightTextButton(String text, int marginLeft) {
		this.rightTextButton.setVisibility(View.VISIBLE);
		this.rightTextButton.setText(text);

		this.rightTextButton.setTextSize(buttonTextSize);
	
		this.rightTextButton.setEnabled(true);
		hideRightImageButton();
	}

	protected void hideRightTextButton() {
		this.rightTextButton.setVisibility(View.INVISIBLE);
		this.rightTextButton.setEnabled(false);
	}

    /**
     * Returns the toolbar height in pixels from the theme's actionBarSize; for example, 56dp at
     * density 2.0 converts to 112 px. If the attribute is missing, it falls back to the toolbar's
     * minimum height on SDK versions above 16, and to 168 px otherwise.
     */
    @SuppressLint("NewApi")
	public int getToolbarHeight() {
		int height;
		final TypedValue typedValue = new TypedValue();

		if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				typedValue, true)) {
			height = TypedValue.complexToDimensionPixelSize(typedValue.data,
					getResources().getDisplayMetrics());
		} else if (com.galtevex.weyiandroid.libs.AppConfig.sdkVersion > 16) {
			height = toolbar.getMinimumHeight();
		} else {
			height = 168;
		}

		return height;
	}

}
