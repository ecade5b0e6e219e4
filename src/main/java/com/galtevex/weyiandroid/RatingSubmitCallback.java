/*
 * Chooses where to go after the ratings are submitted. With no baseEndpoint the user lands on
 * MainPageActivityLite, otherwise WebViewActivity opens on that endpoint, and either way the
 * rating screen is finished.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.listeners.Callback;
import com.galtevex.weyiandroid.libs.EvaluationManager;

class RatingSubmitCallback implements Callback {

    final RatingNextClickListener parent;
    final EvaluationManager submitter;

    RatingSubmitCallback(RatingNextClickListener parent, EvaluationManager submitter) {

        this.parent = parent;
        this.submitter = submitter;

    }

    @Override
    public void onComplete() {

        // A null submitter makes this callback do nothing, which leaves the rating screen open.
        if (submitter != null) {

            // A null endpoint and an empty one are both treated as absent.
            if (submitter.baseEndpoint == null || submitter.baseEndpoint.isEmpty()) {

                Intent intent = new Intent(parent.activity.context, MainPageActivityLite.class);
                parent.activity.startActivity(intent);
                parent.activity.finish();


            } else {

                // Extra 1008 carries the page address and 1019 names this screen as the caller.
                Intent cidKeeper = new Intent(parent.activity.context, WebViewActivity.class);
                cidKeeper.putExtra("1009", "");
                cidKeeper.putExtra("1019", "RatingActivity");
                cidKeeper.putExtra("1008", submitter.baseEndpoint);
                parent.activity.startActivity(cidKeeper);
                parent.activity.finish();

            }

        }

    }

}
