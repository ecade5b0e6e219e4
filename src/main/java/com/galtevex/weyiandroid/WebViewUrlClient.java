/*
 * Keeps link navigation inside the FAQ WebView: each requested URL is loaded there, and returning
 * true tells the WebView the request was handled.
 */
package com.galtevex.weyiandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewUrlClient extends WebViewClient {
    final FAQWebViewActivity owner;

    WebViewUrlClient(FAQWebViewActivity webViewActivity) {
        owner = webViewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        owner.webView.loadUrl(url);
        return true;
    }

}
