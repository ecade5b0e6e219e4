/*
 * Submits the feedback text again on click, with a completion listener that opens the success
 * screen and closes the activity.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResubmitFeedbackClickListener implements View.OnClickListener {
    final FeedbackActivity owner;

    ResubmitFeedbackClickListener(FeedbackActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.feedbackSubmitter.submit(owner.feedbackEditText.getText().toString(),
                new ResubmitFeedbackCompletionListener(this));
    }
}
