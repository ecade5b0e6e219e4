/*
 * Binds a list of DailyScheduleOption items to rows of one layout, writing each option's label
 * into a single TextView and colouring it by row index. A row is inflated only when the list
 * passes no recycled view. Otherwise the holder stored in the view's tag is reused, so every bind
 * must set both the text and the colour again.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtevex.weyiandroid.model.DailyScheduleOption;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

/**
 * The adapter is raw. getView casts each item to DailyScheduleOption, so the list must hold only
 * that type or binding throws ClassCastException.
 */
public class DailyScheduleAdapter extends ArrayAdapter {
    public DailyScheduleAdapter(Context context, ArrayList c) {
        super(context, R.layout.adapter_daily_schedule_options, c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyScheduleOption option = (DailyScheduleOption)getItem(position);

        ChatTextHolder viewHolder = null;

        // A view that arrives here was built by this method, so its tag is always the holder set
        // below.
        if (convertView == null) {
            viewHolder = new ChatTextHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_daily_schedule_options, parent, false);
            viewHolder.label = (TextView)convertView.findViewById(R.id.daily_schedule_option);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatTextHolder) convertView.getTag();

        }

        viewHolder.label.setText(option.getLabel());

        // The colour depends only on position, not on the option. Positions 0–1 get "#228B22", 2–3
        // get "#DAA520" and 4–6 get "#B22222". For example, position 5 gets "#B22222" and position
        // 9 falls to the default branch.
        switch (position) {
            case 0:
                viewHolder.label.setTextColor(Color.parseColor("#228B22"));
                break;
            case 1:
                viewHolder.label.setTextColor(Color.parseColor("#228B22"));
                break;
            case 2:
                viewHolder.label.setTextColor(Color.parseColor("#DAA520"));
                break;
            case 3:
                viewHolder.label.setTextColor(Color.parseColor("#DAA520"));
                break;
            case 4:
                viewHolder.label.setTextColor(Color.parseColor("#B22222"));
                break;
            case 5:
                viewHolder.label.setTextColor(Color.parseColor("#B22222"));
                break;
            case 6:
                viewHolder.label.setTextColor(Color.parseColor("#B22222"));
                break;
            // This branch also resets colour on a recycled row that was last bound at a low
            // position.
            default:
                viewHolder.label.setTextColor(Color.parseColor("black"));
                break;
        }

        return convertView;

    }
}
