/*
 * Shows ScheduleEntry items as single text rows. A ScheduleOptionHolder kept in each row's tag
 * lets recycled rows skip findViewById. A row's text is the entry's title, date and time on the
 * first line, and its subtitle and details on the second.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.model.ScheduleEntry;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

public class ScheduleOptionsAdapter extends ArrayAdapter
{


    public ScheduleOptionsAdapter(Context context, ArrayList scheduleOptions)
    {
        super(context, R.layout.adapter_daily_schedule_options, scheduleOptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ScheduleEntry scheduleEntry =  (ScheduleEntry) getItem(position);

        ScheduleOptionHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ScheduleOptionHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_daily_schedule_options, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.daily_schedule_option);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.next_arrow_image);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ScheduleOptionHolder) convertView.getTag();
        }

        // Only the first 10 characters of getDate() are shown, and a shorter date string makes
        // substring throw StringIndexOutOfBoundsException. The result reads "title (date time)"
        // then a newline, then "subtitle details".
        String title = scheduleEntry.getTitle() + " (" + scheduleEntry.getDate().substring(0, 10) + " " + scheduleEntry.getTime() + ")" + "\n"
                + scheduleEntry.getSubtitle() + " " + scheduleEntry.getDetails();
        viewHolder.titleView.setText(title);
        // Text size (18 sp) and the hidden arrow are set on every bind, so recycled rows always
        // match fresh ones.
        viewHolder.titleView.setTextSize(18.0f);
        viewHolder.arrowView.setVisibility(View.GONE);

        return convertView;
    }


}
