/*
 * Holds the views, photo and list position of one standard request row built by
 * RequestListAdapter. The request click listeners read the position from it.
 */
package com.galtevex.weyiandroid.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RequestViewHolder {
    final RequestListAdapter owner;
    /**
     * The list index used by RequestItemClickListener and RequestAcceptClickListener.
     */
    int position;
    Bitmap photo;
    // elements of the UI
    View itemView;
    ImageView imageView;
    Button acceptButton;

    TextView typeView;
    TextView nameView;
    TextView languageView;
    TextView serviceMethodView;

    RequestViewHolder(final RequestListAdapter p_owner) {
        this.owner = p_owner;
    }
}
