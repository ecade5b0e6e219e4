/*
 * Submits the collected ratings when rating_next_button is clicked. The EvaluationManager it
 * creates is also handed to RatingSubmitCallback, which reads its result after submission.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.libs.EvaluationManager;

class RatingNextClickListener implements View.OnClickListener {

    final RatingActivity activity;

    RatingNextClickListener(RatingActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick (View v) {

        // Clicks from any other view id fall through and are ignored.
        switch (v.getId()) {

            case R.id.rating_next_button:

                EvaluationManager submitter = new EvaluationManager(activity.context, activity.activity);
                submitter.submitEvalAnswers(activity.ratings, new RatingSubmitCallback(this, submitter));

                break;

        }

    }

}
