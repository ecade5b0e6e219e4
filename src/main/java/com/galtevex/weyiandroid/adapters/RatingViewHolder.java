/*
 * Caches the views of one rating row and listens to its rating bar. On each change it notifies the
 * adapter's listener with the row position. If more than 200 ms have passed since the previous
 * change, it also redraws the label from the RatingItem now stored at that position.
 */
package com.galtevex.weyiandroid.adapters;

import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.RatingItem;

class RatingViewHolder implements RatingBar.OnRatingBarChangeListener {
    final RatingAdapter owner;
    int position;
    TextView titleView;
    RatingBar ratingBar;
    TextView labelView;
    /**
     * Wall-clock milliseconds of the last handled change, compared against the 200 ms threshold.
     */
    private double lastClickTime;

    String[] labels;


    public RatingViewHolder(RatingAdapter owner, View itemView) {
        this.owner = owner;
        titleView = (TextView)itemView.findViewById(R.id.rating_title);
        ratingBar = (RatingBar)itemView.findViewById(R.id.rating_ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
        labelView = (TextView)itemView.findViewById(R.id.rating_text);
        // Starting the timer at construction means a change within 200 ms of creating the holder
        // notifies the listener without redrawing the label.
        lastClickTime = System.currentTimeMillis();
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (owner.listener != null) {
            // The listener runs before the label refresh, so the refresh reads the value the
            // listener left in the RatingItem.
            owner.listener.onRatingSelected(ratingBar, rating, fromUser, position);

            // Changes closer together than 200 ms only notify. For example, a change 150 ms after
            // the last one leaves the label as it is.
            if (System.currentTimeMillis() - lastClickTime > 200.0) {
                Log.i("RatingAdapter", "OnRatingBarClicked is passing position: " + position);
                RatingItem rating2 = (RatingItem)owner.ratings.get(position);
                this.labels = rating2.getLabels();
                int l = rating2.getRating() -1;
                if (l < 0) l = 0;
                // This is the same 0 to 4 clamp as in RatingAdapter.getView, so both places pick
                // the same label for a given rating.
                if (l > 4) l =4;
                this.labelView.setText(this.labels[l]);
            }
            // Updated only while a listener is set, so the timer measures the gap between notified
            // changes.
            lastClickTime = System.currentTimeMillis();
        }

    }
}
