/*
 * Writes rating bar changes from the rating list into the matching EvalQuestion in
 * activity.ratings, rounding the float rating to the nearest int. Changes that follow the previous
 * one too closely are dropped.
 */
package com.galtevex.weyiandroid;

import android.widget.RatingBar;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.EvalQuestion;

class RatingChangeListener implements com.galtevex.weyiandroid.adapters.RatingChangeListener {

    final RatingActivity activity;

    RatingChangeListener(RatingActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onRatingSelected(RatingBar ratingBar, float rating, boolean fromUser, int position) {

        // Ignore rating changes that arrive within 200 ms of the previous one
        if (System.currentTimeMillis() - activity.startTime > 200.0) {

            Logger2.getInstance().log("OnItemRatingChangeListener is passing position: " + position, 'i', "Sample-RatingActivity.", false);
            ((EvalQuestion) activity.ratings.get(position)).setRating(Math.round(rating));

        }

        // startTime is updated even for dropped changes, so each change is timed against the one
        // just before it. For example, with changes at 1000, 1150 and 1300 ms, the last two are
        // dropped, since each comes 150 ms after the previous one.
        activity.startTime = System.currentTimeMillis();

    }

}
