/*
 * Holds the views and photo of one DPT request row built by RequestListAdapter. The position field
 * is what the DPT click listeners pass to dispatchSelection.
 */
package com.galtevex.weyiandroid.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class DptRequestViewHolder {
    final RequestListAdapter owner;
    /**
     * Set to the list index when RequestListAdapter builds the row.
     */
    int position;
    Bitmap photo;
    View itemView;
    ImageView iconView;
    TextView titleView;
    TextView typeTitleView;
    TextView typeView;
    TextView detailView;
    TextView languageTitleView;
    TextView languageView;
    TextView priceTitleView;
    TextView priceView;
    Button acceptButton;



    DptRequestViewHolder(final RequestListAdapter p_owner) {
        this.owner = p_owner;
    }
}
