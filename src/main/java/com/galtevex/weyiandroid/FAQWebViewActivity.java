/*
 * Shows a web page in a WebView, taking the page title from extra "1009" and the address from
 * extra "1008" of the launching intent. Each onResume reloads the language file when needed, sets
 * a back indicator and the title on the toolbar, then finds the WebView, enables JavaScript, loads
 * the address and attaches ProgressWebChromeClient and WebViewUrlClient. The toolbar's home/up
 * item and the back key both leave the screen.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class FAQWebViewActivity extends BaseToolbarActivity {

	private SettingsManager languageHelper;
	private com.google.android.gms.analytics.p tracker;

	private Context context;

	/**
	 * Package-visible, like progressBar, and replaced with the layout's view on every resume.
	 */
	WebView webView;
	ProgressBar progressBar;
	private int headerColor;
	private String pageTitle;	

	private String screenPrefix = "Activity~";
	private String screenName = "FAQWebView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Wraps the default handler current at this point, keeping it as the next handler in the
        // chain.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, 
                		Thread.getDefaultUncaughtExceptionHandler(),
                		getApplicationContext()));
        
        context = getApplicationContext();
        languageHelper = new SettingsManager(context, this);
        progressBar = new ProgressBar(context);    
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_web_view;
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

		setupActionBar();
		initWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupActionBar() {
		headerColor = getToolbarHeight();
		Intent intent = this.getIntent();
		// The title is shown as passed, without going through the Localizer.
		pageTitle = intent.getStringExtra("1009");
		showHomeUpIndicator(R.drawable.ic_action_back_small);
		showTitle(pageTitle, headerColor);
		setTitlePadding(0, 90);
	}

	private void initWebView() {
		// Replaces the ProgressBar made in onCreate with the one from the layout.
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The address comes only from the intent; no default is used.
		String url = getIntent().getStringExtra("1008");

		// Runs on every resume, so coming back to this screen loads the page again from its start
		// address.
		webView.loadUrl(url);

		// Both clients are bound to this activity.
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewUrlClient(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates an empty menu; the toolbar items shown are set up in setupActionBar.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home/up arrow finishes the activity directly instead of going to a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
