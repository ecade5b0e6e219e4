package com.galtevex.weyiandroid;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes links to another app or loads them in the activity's web view.
 */
class MainWebViewClient extends WebViewClient {
    final MainPageActivityLite activity;

    MainWebViewClient(MainPageActivityLite activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Hand URLs that point outside to another app; load the rest here.

        // Returning true keeps the web view from loading the URL itself as well.
        if (activity.containsOutside(url) == true) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else
            activity.urlWebView.loadUrl(url);

        return true;

    }

}
