/*
 * Binds Region entries to rows showing a flag drawable and the country name. The flag is found by
 * turning the country code into a drawable resource name at runtime. Unknown codes fall back to a
 * shared "zzzz" drawable. Rows are inflated once and then reused through a RegionViewHolder kept
 * in the view's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.models.Region;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter is raw, and getView casts each item to Region.
 */
public class RegionAdapter extends ArrayAdapter {
    public RegionAdapter(Context context, ArrayList c) {
        super(context, R.layout.region_item_layout, c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Region region = (Region)getItem(position);

        RegionViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new RegionViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.region_item_layout, parent, false);
            viewHolder.flagView = (ImageView)convertView.findViewById(R.id.region_flag_iv);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.region_country_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RegionViewHolder)convertView.getTag();

        }

        // Refreshed on every bind, from the flag view the holder owns.
        viewHolder.context = viewHolder.flagView.getContext();

        // Locale.ROOT keeps the lowercase form the same on every device locale, so the resource
        // name lookup does not vary with the user's language.
        String cc = region.getCountryCode().toLowerCase(Locale.ROOT);

        // Android resource names must be valid Java identifiers, and "do" is a Java keyword, so
        // this code's flag is looked up under "doalt".
        if (cc.equalsIgnoreCase("do")) {
            cc = "doalt";
        }

        // getIdentifier returns 0 when no drawable has that name. Zero is the case the fallback
        // below handles.
        int id = viewHolder.context.getResources().getIdentifier(cc, "drawable", viewHolder.context.getPackageName());
        if (id == 0) {
            // Unable to find the image, just use 'zzzz'
            id = viewHolder.context.getResources().getIdentifier("zzzz", "drawable", viewHolder.context.getPackageName());
        }

        viewHolder.flagView.setImageResource(id);
        viewHolder.nameView.setText(region.getCountryName());

        return convertView;

    }
}
