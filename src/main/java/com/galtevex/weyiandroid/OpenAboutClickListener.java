/*
 * Starts AboutActivity from the feedback screen on click, building the intent with the activity's
 * stored context; the feedback screen is not finished.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {
    final FeedbackActivity owner;

    OpenAboutClickListener(FeedbackActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.context, AboutActivity.class);
        owner.startActivity(intent);
    }
}
