/*
 * Copies the page-load progress into the activity's progress bar. The bar is shown again when a
 * new load reports less than 100 and is hidden at exactly 100.
 */
package com.galtevex.weyiandroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
	final WebViewActivity activity;

	ProgressChromeClient(WebViewActivity webViewActivity) {
		super();
		activity = webViewActivity;
	}

	public void onProgressChanged(WebView view, int progress) {
		if(progress < 100 && activity.progressBar.getVisibility() == ProgressBar.GONE){
			activity.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		activity.progressBar.setProgress(progress);
		// A bar that has been set to 100 is hidden. For example, 40 shows the bar at 40, and a
		// later 100 hides it until the next load starts.
		if(progress == 100) {
			activity.progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
