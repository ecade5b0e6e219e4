/*
 * Turns a switch toggle into a change of today's schedule, passing 2 when checked and 5 when
 * unchecked.
 */
package com.galtevex.weyiandroid;

import android.widget.CompoundButton;

class MainCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MainPageActivityLite activity;

    MainCheckedChangeListener(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
        // The switch stays disabled until MainScheduleReceiver hears the update result, so repeat
        // toggles and programmatic setChecked calls made while it is disabled send nothing.
        if (activity.scheduleSwitch.isEnabled() == true) {
            activity.scheduleSwitch.setEnabled(false);

            if (status == true)
                activity.notificationRegistrar.changeTodaySchedule(2);
            else if (status == false)
                activity.notificationRegistrar.changeTodaySchedule(5);

        }
    }
}
