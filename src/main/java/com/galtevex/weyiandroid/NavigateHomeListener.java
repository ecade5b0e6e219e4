/*
 * Click handler that leaves the web view for the main page. It shows the loading overlay, starts
 * MainPageActivityLite and finishes the web view activity, so back does not return to it.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class NavigateHomeListener implements View.OnClickListener {
	final WebViewActivity activity;

	NavigateHomeListener(WebViewActivity webViewActivity) {
		activity = webViewActivity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingView.setVisibility(View.VISIBLE);
		Intent startMainPage = new Intent(activity.context, MainPageActivityLite.class);
		activity.startActivity(startMainPage);
		activity.finish();
	}
}
