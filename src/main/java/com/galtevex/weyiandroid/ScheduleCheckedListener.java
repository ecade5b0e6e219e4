/*
 * Updates the schedule switch's label each time it is toggled: localized todaysch_3 when checked
 * and todaysch_4 when unchecked. On every change the text is read from resources and passed
 * through the Localizer singleton.
 */
package com.galtevex.weyiandroid;

import android.widget.CompoundButton;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class ScheduleCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final WorkingScheduleActivity activity;
	ScheduleCheckedListener(WorkingScheduleActivity workingScheduleActivity) {
		activity = workingScheduleActivity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) activity.switchText.setText(Localizer.getInstance().localize(activity.getResources().getString(R.string.todaysch_3)));
        else activity.switchText.setText(Localizer.getInstance().localize(activity.getResources().getString(R.string.todaysch_4)));
	}
}
