/*
 * Submits the feedback text on click, passing a completion listener that opens the success screen
 * and finishes this activity.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SubmitFeedbackClickListener implements View.OnClickListener {
    final FeedbackActivity owner;

    SubmitFeedbackClickListener(FeedbackActivity feedbackActivity) {
        owner = feedbackActivity;
    }

    @Override
    public void onClick(View v) {
        owner.feedbackSubmitter.submit(owner.feedbackEditText.getText().toString(),
                new SubmitFeedbackCompletionListener(this));
    }
}
