/*
 * Handles completion of an EvaluationManager request. With no questions left it opens
 * MainPageActivityLite and finishes the rating screen, otherwise it sets the returned questions as
 * the activity's ratings and rebuilds the list.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.listeners.Callback;
import com.galtevex.weyiandroid.libs.EvaluationManager;

class RatingSelectionListener implements Callback {

    final RatingActivity activity;
    final EvaluationManager submitter;

    RatingSelectionListener(RatingActivity activity, EvaluationManager submitter) {

        this.activity = activity;
        this.submitter = submitter;

    }

    @Override
    public void onComplete() {

        if (submitter.questions.isEmpty()){

            Intent intent = new Intent(activity.context, MainPageActivityLite.class);
            activity.startActivity(intent);
            activity.finish();

        }else{

            // This assigns a reference, so the activity and the manager share one list.
            activity.ratings = submitter.questions;
            activity.setupList();

        }

    }

}
