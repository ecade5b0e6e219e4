/*
 * Mirrors the page load progress of the FAQ web view in the activity's progress bar, hiding the
 * bar once loading reaches 100.
 */
package com.galtevex.weyiandroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressWebChromeClient extends WebChromeClient {
    final FAQWebViewActivity owner;

    ProgressWebChromeClient(FAQWebViewActivity webViewActivity) {
        owner = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A hidden bar is shown again only below 100, so a new load after completion brings it
        // back. At 100 the progress is set first and then the bar is hidden.
        if (newProgress < 100 && owner.progressBar.getVisibility() == ProgressBar.GONE) {
            owner.progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        owner.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            owner.progressBar.setVisibility(ProgressBar.GONE);
        }
    }
}
