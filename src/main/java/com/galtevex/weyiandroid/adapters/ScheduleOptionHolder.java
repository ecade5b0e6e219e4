/*
 * Holds a schedule row's title TextView and arrow ImageView; ScheduleOptionsAdapter stores it as
 * the row's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ScheduleOptionHolder
{
    TextView titleView;
    ImageView arrowView;

    ScheduleOptionHolder()
    {
    }
}
