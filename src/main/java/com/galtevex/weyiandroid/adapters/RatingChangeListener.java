/*
 * Callback through which RatingAdapter rows report a rating bar change together with the row's
 * list position.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.RatingBar;

public interface RatingChangeListener {
    void onRatingSelected(final RatingBar ratingBar, final float rating, final boolean fromUser, final int position);
}
