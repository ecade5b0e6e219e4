/*
 * Opens the feedback screen when the bound view is clicked, starting FeedbackActivity from the
 * AboutActivity, which is not finished and so stays on the back stack beneath it.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class AboutFeedbackClickListener implements View.OnClickListener {

	final AboutActivity activity;


	AboutFeedbackClickListener(
			AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		Intent intent = new Intent(activity.getApplicationContext(), FeedbackActivity.class);
		activity.startActivity(intent);

	}

}
