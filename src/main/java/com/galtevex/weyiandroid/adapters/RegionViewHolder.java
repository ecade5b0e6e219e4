/*
 * Caches the flag and name views of a region row, plus the context used to look up flag drawables.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

class RegionViewHolder {
    ImageView flagView;
    TextView nameView;

    Context context;
}
