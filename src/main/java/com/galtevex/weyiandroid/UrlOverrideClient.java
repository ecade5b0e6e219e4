/*
 * Keeps link navigation inside the activity's WebView. Each requested URL is loaded there, and
 * returning true stops the system from handing it to another app.
 */
package com.galtevex.weyiandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {
	final WebViewActivity activity;

	UrlOverrideClient(WebViewActivity webViewActivity) {
		super();
		activity = webViewActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView v, String url) {
		activity.webView.loadUrl(url);
		return true;
	}
}
