/*
 * When the first submission completes, launches the success dialog activity with the localized
 * feedback_3 text and closes the feedback activity.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.listeners.Callback;
import com.galtevex.weyiandroid.provider.R;

class SubmitFeedbackCompletionListener implements Callback {
    final SubmitFeedbackClickListener owner;

    SubmitFeedbackCompletionListener(SubmitFeedbackClickListener feedbackClickListener) {
        owner = feedbackClickListener;
    }

    @Override
    public void onComplete() {
        Intent intent = new Intent(owner.owner.context, SuccessDialogActivity.class);
        // The text is passed under the extra key "1007", so the reading side must use that same
        // key.
        intent.putExtra("1007",
                Localizer.getInstance().localize(owner.owner.getResources().getString(R.string.feedback_3)));
        owner.owner.startActivity(intent);
        // The activity is finished only after the success screen has been started, so back does
        // not return to the submitted form.
        owner.owner.finish();
    }
}
