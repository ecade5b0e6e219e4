/*
 * Shows either a web page or an HTML body passed through intent extras, inside a toolbar screen
 * that has a separate layout for the RatingActivity mode. onCreate sets up the tracker, the crash
 * handler and the mode string from extra 1019. onResume then reloads localization if needed and
 * runs configureView and initWebView in that order, so the toolbar is rebuilt and the page is
 * reloaded on every resume. In the rating mode the toolbar shows a localized finish button bound
 * to NavigateHomeListener. Otherwise it shows a back arrow and takes its title from extra 1009.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;

public class WebViewActivity extends BaseToolbarActivity {
	Context context;
	ProgressBar progressBar;
	TextView loadingView;
	WebView webView;
	private String url, type = "";
	private SettingsManager appHelper;

	private int pageId;

	private com.google.android.gms.analytics.p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "WebView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The instanceof check stops repeated creations of this activity from wrapping one
		// CrashReporter inside another; the current default handler is passed to the new one along
		// with the tracker.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		}

		context = getApplicationContext();
		appHelper = new SettingsManager(context, this);
		progressBar = new ProgressBar(context);

		// type keeps its empty default unless extra 1019 is present, and an empty type never
		// matches RatingActivity, so configureView then takes the back-arrow branch.
		if (getIntent().getExtras() != null) {
			if (getIntent().getStringExtra("1019") != null) {
				type = getIntent().getStringExtra("1019");
			}
		}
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

		// Localization is reloaded only when Localizer asks for it, and the file name is the
		// system language code plus ".json", so a code of "en" loads "en.json".
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(appHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, appHelper.getSystemLanguageCode() + ".json");
		}

		// configureView must run before initWebView, because bindRatingButton looks up the button
		// that configureView has just shown.
		configureView();
		initWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void configureView() {

		// pageId holds the toolbar height, and showTitle and showRightTextButton both receive it.
		pageId = getToolbarHeight();

		// The mode match ignores case, so "ratingactivity" selects this branch too.
		if (type.equalsIgnoreCase("RatingActivity")) {
			hideHomeUp();

			showTitle(url, pageId);

			showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.finish)), pageId);
			bindRatingButton();
		} else {
			showHomeUpIndicator(R.drawable.ic_action_back_small);

			// url is read from extra 1009 only in this branch, and it then serves as the toolbar
			// title.
			url = getIntent().getStringExtra("1009");
			showTitle(url, pageId);
			setTitlePadding(0, 90);
		}
	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
		loadingView = (TextView) findViewById(R.id.webView_loading_tv);
		loadingView.setText(Localizer.getInstance().localize(getResources().getString(R.string.return_main)));

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		// load the given URL, else the given HTML body, else an empty page
		if (getIntent().getExtras() != null) {
			if (getIntent().getStringExtra("1008") != null) {
				if (!getIntent().getStringExtra("1008").equalsIgnoreCase("")) {
					webView.loadUrl(getIntent().getStringExtra("1008"));
				} else {
					// This block repeats the missing-1008 branch below, so an empty 1008 and a
					// missing 1008 behave the same way and both fall back to the HTML in extra
					// 1018.
					if (getIntent().getStringExtra("1018") != null) {
						if (!getIntent().getStringExtra("1018").equalsIgnoreCase("")) {
							// The HTML body from extra 1018 is handed to loadDataWithBaseURL as
							// text/html encoded in UTF-8.
							webView.loadDataWithBaseURL("", getIntent().getStringExtra("1018"), "text/html", "UTF-8", "");
						} else {
							webView.loadUrl("");
						}
					} else {
						webView.loadUrl("");
					}
				}
			} else {
				if (getIntent().getStringExtra("1018") != null) {
					if (!getIntent().getStringExtra("1018").equalsIgnoreCase("")) {
						webView.loadDataWithBaseURL("", getIntent().getStringExtra("1018"), "text/html", "UTF-8", "");
					} else {
						webView.loadUrl("");
					}
				} else {
					webView.loadUrl("");
				}
			}
		}

		webView.setWebChromeClient(new ProgressChromeClient(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UrlOverrideClient(this));
	}

	private void bindRatingButton() {
		// The right text button is found by id, so this must run after showRightTextButton has put
		// it into the toolbar.
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new NavigateHomeListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toReturn stays true for the handled home item, and every other item is passed to the
		// superclass.
		boolean toReturn = true;

		switch (item.getItemId()) {
			// The toolbar's up arrow closes this activity and returns to whatever is below it in
			// the task.
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return toReturn;
	}
}
