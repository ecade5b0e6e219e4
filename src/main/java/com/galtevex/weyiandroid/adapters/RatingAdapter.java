/*
 * Shows RatingItem entries as rows with a title, a rating bar and a text label picked from the
 * item's labels by rating. Each row's RatingViewHolder listens to its bar and reports changes to
 * the RatingChangeListener set on this adapter. The holder's position is refreshed on every bind
 * so that recycled rows report the right index.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.RatingItem;

import java.util.ArrayList;

public class RatingAdapter extends BaseAdapter {
    /**
     * This is a raw list. getRating and getView cast each element to RatingItem.
     */
    ArrayList ratings;
    RatingChangeListener listener;
    public RatingAdapter(ArrayList objects) {
        ratings = objects;
    }

    @Override
    public int getCount() {
        return this.ratings.size();
    }

    public RatingItem getRating(int position) {
        return (RatingItem)ratings.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getRating(i);
    }

    @Override
    public long getItemId(int i) {
        // The list index doubles as the row id.
        return i;
    }

    /**
     * RatingViewHolder reads this field on every bar change. While it is null, no callback fires
     * and no label is refreshed.
     */
    public void setRatingListener(final RatingChangeListener p_listener) {
        this.listener = p_listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatingViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_rating_item_layout, parent, false);

            holder = new RatingViewHolder(this, convertView);
            convertView.setTag(holder);

        } else {
            holder = (RatingViewHolder) convertView.getTag();
        }

        // Updated on each bind, before setRating fires the change callback, so the callback reports
        // this row's current position after recycling.
        holder.position = position;

        RatingItem rating = (RatingItem)ratings.get(position);
        holder.titleView.setText(rating.getTitle());
        holder.ratingBar.setRating(rating.getRating());

        String[] ratingList = rating.getLabels();
        // The rating is turned into a clamped label index. A rating of 0 gives index 0, 3 gives 2,
        // and 7 gives 4, so the labels array needs an entry at every index the clamp can reach.
        int l = rating.getRating() -1;
        if (l < 0) l = 0;
        if (l > 4) l = 4;
        holder.labelView.setText(ratingList[l]);

        return convertView;
    }
}
