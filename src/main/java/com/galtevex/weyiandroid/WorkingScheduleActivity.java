/*
 * Runs the screen where a provider enters a date range, a time range, an availability code and a
 * switch, then posts them as one WorkingScheduleEntry through ProviderRepository. onCreate sets up
 * the analytics tracker, the crash handler, settings and the repository. onResume then localizes
 * and binds the views, asks the repository for availability codes and registers a local broadcast
 * receiver, which onPause removes again. Tapping a date or time field opens one picker and hides
 * the switch and save button. Done validates the pick against the other end of the range and
 * writes the text. Save posts only when all four texts are filled, and a time-order conflict goes
 * through a confirmation dialog whose result can clear both times.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.m;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.model.ScheduleAvailableCode;
import com.galtevex.weyiandroid.model.WorkingScheduleEntry;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * State shared across handlers: the two selection flags record which side the open picker edits,
 * and fromDate/toDate plus fromTimeValue/toTimeValue keep the last accepted values. Each new pick
 * is checked against these values for the opposite end.
 */
public class WorkingScheduleActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * The one repository instance both fetches the availability codes that populateSpinner reads
     * and posts the finished schedule in saveSchedule.
     */
    private ProviderRepository scheduleRepository;
    Button datePickCancelButton, timePickCancelButton, datePickDoneButton, timePickDoneButton, saveButton;
    private TextView fromDateText, toDateText, fromTimeText, toTimeText;
    Spinner spinnerAvailable;
    Switch availableSwitch;
    TextView switchText;
    /**
     * A null fromDate or toDate means no date is accepted on that side; a rejected range sets both
     * back to null.
     */
    private Calendar now, fromDate = null, toDate = null;
    private ArrayAdapter spinnerAdapter;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Times are kept as 24-hour HHMM integers, so 14:05 becomes 1405; -1 means not chosen yet and
     * is restored when the confirmation dialog is declined.
     */
    private int fromTimeValue = -1, toTimeValue = -1;
    /**
     * Snapshot of the current date and time, retaken in bindViews on every resume, and used as the
     * cutoff for past-date checks; currentMonth is zero-based like Calendar.MONTH.
     */
    private int currentYear, currentMonth, currentDay, currentHour, currentMinute;
    private LinearLayout fromDateLayout, toDateLayout, fromTimeLayout, toTimeLayout, datePickerLayout, timePickerLayout;
    /**
     * The flags are true when the open picker edits the From field and false for To; onClick sets
     * them before showing a picker, and the Done handlers read them.
     */
    private Boolean fromDateSelected = false, fromTimeSelected = false, debugMode = false;
    private TextView fromDateTitle, toDateTitle, fromTimeTitle, toTimeTitle;
    private SettingsManager session;
    Context appContext;
    /**
     * The literal 1 passed to startActivityForResult and tested in onActivityResult has the same
     * value as this field.
     */
    int requestCode = 1; //for confirmation dialog
    private int titleIndex;

    /**
     * Analytics screen names are built as screenPrefix + screenName, which gives
     * "Activity~WorkingSchedule".
     */
    private String screenPrefix = "Activity~";
    private String screenName = "WorkingSchedule";
    private Tracker tracker;

    /**
     * The receiver is built once with a reference to this activity and is only registered between
     * onResume and onPause.
     */
    private BroadcastReceiver updateReceiver = new WorkingScheduleReceiver(this);

    //region *** ACTIVITY FUNCTIONS ****

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast needs the application object to be an AnalyticsApplication; any other
        // Application class throws ClassCastException here.
        tracker = application.getTracker();

        //initialize Crash Reporter (Google Analytics)
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // The previous default handler is handed to CrashReporter, so the new handler wraps it;
        // each onCreate repeats this and wraps whatever handler is current at that moment.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        // The application context outlives this activity; it is used for dialog intents, the
        // settings manager and the repository.
        appContext = getApplicationContext(); //for class level methods
        session = new SettingsManager(appContext, this); //for session management

        // debugMode only gates the Logger2 lines in saveSchedule.
        if(AppConfig.isDebugBuild(appContext)) { debugMode = true; } //for debugging

        // The repository receives both the application context and this activity instance.
        scheduleRepository = new ProviderRepository(appContext, this); //initialize Data Repository
    }

    @Override
    protected int getLayoutResource() {
        // Supplies the layout holding every view that bindViews looks up by id.
        return R.layout.activity_set_working_schedule;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //region *** GOOGLE ANALYTICS ****
        tracker.a(screenPrefix + screenName);
        tracker.send(new m().a());
        //endregion

        //language translator
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(session.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, session.getSystemLanguageCode() + ".json");
        }

        // Action bar setup, the back button and bindViews all run on every resume, so views are
        // looked up again and the "now" snapshot is refreshed each time the screen returns.
        setupActionBar();
        setupBackButton();

        bindViews();

        scheduleRepository.fetchScheduleAvailableCodes();

        //region *** LISTENER REGISTRATION ****
        IntentFilter filter = new IntentFilter();
        // The receiver gets exactly these three actions, and only through LocalBroadcastManager,
        // so only broadcasts sent inside this process reach it.
        filter.addAction("com.galtevex.weyiandroid.provider.manualWorkscheduleAvailabilities");
        filter.addAction("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdated");
        filter.addAction("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdateFailed");
        // This must stay paired with the unregister in onPause so that each resume adds exactly
        // one registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        //endregion
    }

    @Override
    protected void onPause() {
        super.onPause();
        //remove listener registration
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //endregion

    //region *** VIEW FUNCTIONS ***

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed();
        // finish() is called after the base back handling so the activity ends in either case.
        finish();
    }

    //endregion

    //region *** CLASS FUNCTIONS ***

    private void setupActionBar() {
        titleIndex = getToolbarHeight();

        showLeftImageButton(R.drawable.ic_action_close);

        // Each static text on this screen is read from resources and then passed through
        // Localizer.localize before it is shown.
        String title = getResources().getString(R.string.working_schedule_5);
        showTitle(Localizer.getInstance().localize(title), titleIndex);
    }

    private void bindViews()
    {
        fromDateLayout = (LinearLayout) this.findViewById(R.id.setwork_date_lin_from);
        toDateLayout = (LinearLayout) this.findViewById(R.id.setwork_date_lin_to);
        fromTimeLayout = (LinearLayout) this.findViewById(R.id.setwork_time_lin_from);
        toTimeLayout = (LinearLayout) this.findViewById(R.id.setwork_time_lin_to);
        datePickerLayout = (LinearLayout) this.findViewById(R.id.setwork_datepicker_layout);
        timePickerLayout = (LinearLayout) this.findViewById(R.id.setwork_timepicker_layout);

        datePicker = (DatePicker) this.findViewById(R.id.setwork_datepicker);
        timePicker =(TimePicker) this.findViewById(R.id.setwork_timepicker);

        now = Calendar.getInstance();
        currentYear = now.get(now.YEAR);
        // Calendar.MONTH is zero-based, so January is 0; updateDateText compares it with
        // DatePicker.getMonth, which uses the same base.
        currentMonth = now.get(now.MONTH);
        // Calendar.DATE is the day of the month.
        currentDay = now.get(now.DATE);
        currentHour = now.get(now.HOUR_OF_DAY);
        currentMinute = now.get(now.MINUTE);

        fromDateTitle = (TextView)this.findViewById(R.id.setwork_date_lin_from_title);
        fromDateTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_2)));
        toDateTitle = (TextView)this.findViewById(R.id.setwork_date_lin_to_title);
        toDateTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_3)));
        fromTimeTitle = (TextView)this.findViewById(R.id.setwork_time_lin_from_title);
        fromTimeTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.add_business_hour_2)));
        toTimeTitle = (TextView)this.findViewById(R.id.setwork_time_lin_to_title);
        toTimeTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.add_business_hour_3)));

        fromDateText = (TextView)this.findViewById(R.id.setwork_edt_date_from);
        toDateText = (TextView)this.findViewById(R.id.setwork_edt_date_to);
        fromTimeText = (TextView)this.findViewById(R.id.setwork_edt_time_from);
        toTimeText = (TextView)this.findViewById(R.id.setwork_edt_time_to);

        spinnerAvailable = (Spinner)this.findViewById(R.id.setwork_spin_available);
        availableSwitch = (Switch)this.findViewById(R.id.setwork_switch_available);
        switchText = (TextView)this.findViewById(R.id.setwork_switch_text);
        switchText.setText(Localizer.getInstance().localize(getResources().getString(R.string.todaysch_3))); //translate this static text

        saveButton = (Button)this.findViewById(R.id.setwork_save_btn);
        datePickCancelButton = (Button)this.findViewById(R.id.setwork_datepick_cancel_btn);
        timePickCancelButton = (Button)this.findViewById(R.id.setwork_timepick_cancel_btn);
        datePickDoneButton = (Button)this.findViewById(R.id.setwork_datepick_done_btn);
        timePickDoneButton = (Button)this.findViewById(R.id.setwork_timepick_done_btn);

        //set button background color
        setButtonColor(saveButton, getResources().getColor(R.color.blue));
    }

    //endregion

    //region *** BUTTON HANDLER FUNCTIONS ****
    private void setupBackButton()
    {
        // The close image in the action bar gets its own listener class rather than this
        // activity's onClick.
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new WorkingScheduleCloseClickListener(this));
    }

    //endregion

    private void showTimePicker()
    {
        timePickCancelButton.setEnabled(true);
        timePickDoneButton.setEnabled(true);
        timePickerLayout.setVisibility(View.VISIBLE);
        hideDatePicker();
    }
    private void hideTimePicker()
    {
        timePickCancelButton.setEnabled(false);
        timePickDoneButton.setEnabled(false);
        // INVISIBLE rather than GONE keeps the picker's space in the layout, so the surrounding
        // views do not move. The buttons are also disabled so that hidden buttons cannot be
        // clicked.
        timePickerLayout.setVisibility(View.INVISIBLE);
    }
    private void showDatePicker()
    {
        datePickCancelButton.setEnabled(true);
        datePickDoneButton.setEnabled(true);
        datePickerLayout.setVisibility(View.VISIBLE);
        hideTimePicker();
    }
    private void hideDatePicker()
    {
        datePickCancelButton.setEnabled(false);
        datePickDoneButton.setEnabled(false);
        datePickerLayout.setVisibility(View.INVISIBLE);
    }
    private void showDefaultControls()
    {
        availableSwitch.setVisibility(View.VISIBLE);
        availableSwitch.setEnabled(true);
        switchText.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(true);
    }
    /**
     * The switch and save button are hidden and disabled while a picker is open, so a schedule
     * cannot be saved during an edit.
     */
    private void hideDefaultControls()
    {
        availableSwitch.setVisibility(View.INVISIBLE);
        availableSwitch.setEnabled(false);
        switchText.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setEnabled(false);
    }

    //region *** PROCESSING FUNCTIONS ***

    final void populateSpinner()
    {
        new ArrayList<String>();

        ArrayList<ScheduleAvailableCode> availableCodes = scheduleRepository.getScheduleAvailableCodes();

        // If the repository holds no codes, the array and the spinner are empty.
        String[] stringArray = new String[availableCodes.size()];

        for (int i = 0; i < availableCodes.size();i++)
        {
            stringArray[i] = availableCodes.get(i).getName();
        }

         // Each row is inflated from adapter_spinner, and the name goes into its spinner_text
         // view.
         spinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.adapter_spinner, R.id.spinner_text, stringArray);
        spinnerAvailable.setAdapter(spinnerAdapter);
    }

    /**
     * The four fields, the save button and the four picker buttons all go to this activity's
     * onClick; only the switch has its own checked-change listener.
     */
    final void setListeners()
    {
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        fromTimeLayout.setOnClickListener(this);
        toTimeLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        availableSwitch.setOnCheckedChangeListener(new ScheduleCheckedListener(this));

        timePickCancelButton.setOnClickListener(this);
        datePickCancelButton.setOnClickListener(this);
        timePickDoneButton.setOnClickListener(this);
        datePickDoneButton.setOnClickListener(this);
    }

    /**
     * Every click is routed by view id. A tap on a field records its side, opens the matching
     * picker, hides the default controls and gives that field a red border. Cancel and Done close
     * the picker, remove the highlight and show the defaults again.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.setwork_date_lin_from:
                fromDateSelected = true;
                showDatePicker();
                hideDefaultControls();
                // All four backgrounds are set on each tap so that only the tapped field keeps the
                // red border.
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner);
                fromDateLayout.setBackgroundResource(R.drawable.square_corner_red_border);
                toDateLayout.setBackgroundResource(R.drawable.square_corner);
                break;
            case R.id.setwork_date_lin_to:
                fromDateSelected = false;
                showDatePicker();
                hideDefaultControls();
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner);
                fromDateLayout.setBackgroundResource(R.drawable.square_corner);
                toDateLayout.setBackgroundResource(R.drawable.square_corner_red_border);
                break;
            case R.id.setwork_time_lin_from:
                fromTimeSelected = true;
                showTimePicker();
                hideDefaultControls();
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner_red_border);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner);
                fromDateLayout.setBackgroundResource(R.drawable.square_corner);
                toDateLayout.setBackgroundResource(R.drawable.square_corner);
                break;
            case R.id.setwork_time_lin_to:
                fromTimeSelected = false;
                showTimePicker();
                hideDefaultControls();
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner_red_border);
                fromDateLayout.setBackgroundResource(R.drawable.square_corner);
                toDateLayout.setBackgroundResource(R.drawable.square_corner);
                break;
            // Save does nothing while a picker is open, because hideDefaultControls disables the
            // button.
            case R.id.setwork_save_btn:
                saveSchedule();
                break;
            // Cancel only removes the highlight; the text and the stored time value stay as they
            // were.
            case R.id.setwork_timepick_cancel_btn:
                //clear selection
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner);
                hideTimePicker();
                showDefaultControls();
                break;
            case R.id.setwork_timepick_done_btn:
                //clear selection
                fromTimeLayout.setBackgroundResource(R.drawable.square_corner);
                toTimeLayout.setBackgroundResource(R.drawable.square_corner);
                // updateTimeText runs before the picker is hidden and reads the picker's current
                // hour and minute.
                updateTimeText();
                hideTimePicker();
                showDefaultControls();
                break;
            case R.id.setwork_datepick_cancel_btn:
                //clear selection
                fromDateLayout.setBackgroundResource(R.drawable.square_corner);
                toDateLayout.setBackgroundResource(R.drawable.square_corner);
                hideDatePicker();
                showDefaultControls();
                break;
            case R.id.setwork_datepick_done_btn:
                //clear selection
                fromDateLayout.setBackgroundResource(R.drawable.square_corner);
                toDateLayout.setBackgroundResource(R.drawable.square_corner);
                // updateDateText validates the pick and may clear a field or both; the picker is
                // hidden whatever the result.
                updateDateText();
                hideDatePicker();
                showDefaultControls();
                break;
        }
    }

    private void saveSchedule()
    {
        // All four texts must be non-empty; otherwise an alert dialog gets the localized message
        // under extra key "1001" and nothing is posted.
        if (toDateText.getText().equals("") || fromDateText.getText().equals("") || toTimeText.getText().equals("") || fromTimeText.getText().equals(""))
        {
            Intent intent = new Intent(appContext, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_8)));
            startActivity(intent);
        }
        else
        {
            //save
            WorkingScheduleEntry schedule = new WorkingScheduleEntry(fromDateText.getText().toString(), toDateText.getText().toString(), spinnerAvailable.getSelectedItemPosition()+1, fromTimeText.getText().toString(), toTimeText.getText().toString(), availableSwitch.isChecked());

            // These six log lines only run in debug builds and echo each field the entry was built
            // with.
            if (debugMode) { Logger2.getInstance().log("From Date: " + schedule.getFromDate(), 'd', "Weyi-WorkScheduleAct", false); }
            if (debugMode) { Logger2.getInstance().log("To Date: " + schedule.getToDate(), 'd', "Weyi-WorkScheduleAct", false); }
            if (debugMode) { Logger2.getInstance().log("AvailableCodeId: " + schedule.getAvailableCodeId(), 'd', "Weyi-WorkScheduleAct", false); }
            if (debugMode) { Logger2.getInstance().log("From Time: " + schedule.getFromTime(), 'd', "Weyi-WorkScheduleAct", false); }
            if (debugMode) { Logger2.getInstance().log("To Time: " + schedule.getToTime(), 'd', "Weyi-WorkScheduleAct", false); }
            if (debugMode) { Logger2.getInstance().log("NotAvailableForTheRest: " + schedule.isNotAvailableForTheRest(), 'd', "Weyi-WorkScheduleAct", false); }

            scheduleRepository.postWorkingSchedule(schedule);
        }
    }

    /**
     * Converts the picker's 0-23 hour into a 12-hour display with AM/PM, and stores the 24-hour
     * HHMM value for the side being edited. If the other side is set and to minus from is zero or
     * less, the confirmation dialog is started as request 1. For example, To at 0900 then From at
     * 14:30 stores 1430, shows "02:30 PM" and asks about "1430" versus "0900".
     */
    private void updateTimeText()
    {
        int hour = timePicker.getCurrentHour();
        // valueHour keeps the 24-hour hour for the stored value, while hour is converted for
        // display.
        int valueHour = hour;
        String ampm = "AM";

        int minutes = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // Hour 0 becomes 12 AM, 12 stays 12 PM, and 13 through 23 lose 12, so 13 becomes 1 PM.
        if (hour < 12)
        {
            if (hour == 0) { hour = 12; }
            ampm = "AM";
        }

        else
        {
            if (hour > 12) { hour = hour - 12; }
            ampm = "PM";
        }

        // The hour gets a leading zero based on the 12-hour value: 10, 11 and 12 print as they
        // are, and 1 through 9 get a "0", so 7 prints "07".
        if (hour >= 10) {
            if (fromTimeSelected) {
                fromTimeValue = (valueHour * 100) + minute;

                if (toTimeValue != -1) {
                    // Equal times count as a conflict because a difference of 0 also opens the
                    // dialog.
                    if ((toTimeValue - fromTimeValue) <= 0) {
                        Intent intent = new Intent(appContext, ConfirmationDialogActivity.class);
                        // Both values are zero-padded to four digits, so 900 appears as "0900";
                        // the message goes under extra key "1002", the same key onActivityResult
                        // reads back.
                        intent.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_11)) + " " + String.format("%04d", fromTimeValue) + " " + Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_12)) + " " + String.format("%04d", toTimeValue));
                        startActivityForResult(intent, 1);
                    }
                    // The text is set whether or not the dialog was started; a declined dialog
                    // clears it later in onActivityResult.
                    if (minute >= 10) {
                        fromTimeText.setText(hour + ":" + minute + " " + ampm);
                    } else {
                        fromTimeText.setText(hour + ":0" + minute + " " + ampm);
                    }
                } else {
                    if (minute >= 10) {
                        fromTimeText.setText(hour + ":" + minute + " " + ampm);
                    } else {
                        fromTimeText.setText(hour + ":0" + minute + " " + ampm);
                    }
                }
            } else {
                // The To side follows the same steps as the From side but stores toTimeValue and
                // checks it against fromTimeValue.
                toTimeValue = (valueHour * 100) + minute;

                if (fromTimeValue != -1) {
                    if ((toTimeValue - fromTimeValue) <= 0) {
                        Intent intent = new Intent(appContext, ConfirmationDialogActivity.class);
                        intent.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_11)) + " " + String.format("%04d", fromTimeValue) + " " + Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_12)) + " " + String.format("%04d", toTimeValue));
                        startActivityForResult(intent, 1);
                    }
                    if (minute >= 10) {
                        toTimeText.setText(hour + ":" + minute + " " + ampm);
                    } else {
                        toTimeText.setText(hour + ":0" + minute + " " + ampm);
                    }
                } else {
                    if (minute >= 10) {
                        toTimeText.setText(hour + ":" + minute + " " + ampm);
                    } else {
                        toTimeText.setText(hour + ":0" + minute + " " + ampm);
                    }
                }
            }
        } else {
            // The same as the branch above, but for 12-hour values 1 through 9, which get a
            // leading "0" on the hour.
            if (fromTimeSelected) {
                fromTimeValue = (valueHour * 100) + minute;

                if (toTimeValue != -1) {
                    if ((toTimeValue - fromTimeValue) <= 0) {
                        Intent intent = new Intent(appContext, ConfirmationDialogActivity.class);
                        intent.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_11)) + " " + String.format("%04d", fromTimeValue) + " " + Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_12)) + " " + String.format("%04d", toTimeValue));
                        startActivityForResult(intent, 1);
                    }
                    if (minute >= 10) {
                        fromTimeText.setText("0" + hour + ":" + minute + " " + ampm);
                    } else {
                        fromTimeText.setText("0" + hour + ":0" + minute + " " + ampm);
                    }
                } else {
                    if (minute >= 10) {
                        fromTimeText.setText("0" + hour + ":" + minute + " " + ampm);
                    } else {
                        fromTimeText.setText("0" + hour + ":0" + minute + " " + ampm);
                    }
                }
            } else {
                toTimeValue = (valueHour * 100) + minute;

                if (fromTimeValue != -1) {
                    if ((toTimeValue - fromTimeValue) <= 0) {
                        Intent intent = new Intent(appContext, ConfirmationDialogActivity.class);
                        intent.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_11)) + " " + String.format("%04d", fromTimeValue) + " " + Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_12)) + " " + String.format("%04d", toTimeValue));
                        startActivityForResult(intent, 1);
                    }
                    if (minute >= 10) {
                        toTimeText.setText("0" + hour + ":" + minute + " " + ampm);
                    } else {
                        toTimeText.setText("0" + hour + ":0" + minute + " " + ampm);
                    }
                } else {
                    if (minute >= 10) {
                        toTimeText.setText("0" + hour + ":" + minute + " " + ampm);
                    } else {
                        toTimeText.setText("0" + hour + ":0" + minute + " " + ampm);
                    }
                }
            }
        }
    }

    /**
     * First rejects a date before the snapshot from bindViews, testing year, then month within the
     * same year, then day within the same month. A past date alerts and clears only the text of
     * the side being edited. Otherwise the date is stored as a Calendar and compared with the
     * opposite end.
     */
    private void updateDateText()
    {
        int day = datePicker.getDayOfMonth();
        // DatePicker months are zero-based; the display adds 1.
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        if (year < currentYear)
        {
            //alert date is in past
            Intent intent = new Intent(appContext, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_11)));
            startActivity(intent);
            if (fromDateSelected) { fromDateText.setText(""); }
            else { toDateText.setText("");}
        }
        else if (month < currentMonth && (year == currentYear)) {
            //if month is in past
            Intent intent = new Intent(appContext, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_11)));
            startActivity(intent);
            if (fromDateSelected) { fromDateText.setText(""); }
            else { toDateText.setText(""); }
        }
        else if (day < currentDay && (year == currentYear) && (month == currentMonth)) {
            //alert date is in past
            Intent intent = new Intent(appContext, AlertDialogActivity.class);
            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_11)));
            startActivity(intent);
            if (fromDateSelected) { fromDateText.setText(""); }
            else { toDateText.setText(""); }
        }
        else
        {
            // Months 1 to 9 get a leading zero and days are never padded, so the picker's month 2
            // (March) with day 7 shows as "03/7/" plus the year.
            if ((month+1) < 10)
            {
                if (fromDateSelected)
                {
                    // clear() drops the time of day before set(year, month, day), so two calendars
                    // on the same date compare as equal.
                    fromDate = Calendar.getInstance();
                    fromDate.clear();
                    fromDate.set(year, month, day);

                    // With no opposite date yet, the pick is accepted without a range check.
                    if (toDate == null)
                    {
                        fromDateText.setText("0" + (month + 1) + "/" + day + "/" + year);
                    }
                    else
                    {
                        // Calendar.compareTo returns -1 when toDate is earlier than fromDate; the
                        // same day on both sides is allowed. On a conflict, both texts and both
                        // Calendars are cleared.
                        if (toDate.compareTo(fromDate) == -1) {
                            Intent intent = new Intent(appContext, AlertDialogActivity.class);
                            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_9)));
                            startActivity(intent);
                            fromDateText.setText(""); fromDate = null; toDateText.setText(""); toDate = null;
                        }
                        else
                        {
                            fromDateText.setText("0" + (month + 1) + "/" + day + "/" + year);
                        }
                    }
                }
                else
                {
                    // The To branch mirrors the From branch: it stores toDate and checks it
                    // against fromDate.
                    toDate = Calendar.getInstance();
                    toDate.clear();
                    toDate.set(year, month, day);

                    if (fromDate == null)
                    {
                        toDateText.setText("0" + (month + 1) + "/" + day + "/" + year);
                    }
                    else
                    {
                        if (toDate.compareTo(fromDate) == -1) {
                            Intent intent = new Intent(appContext, AlertDialogActivity.class);
                            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_9)));
                            startActivity(intent);
                            fromDateText.setText(""); fromDate = null; toDateText.setText(""); toDate = null;
                        }
                        else
                        {
                            toDateText.setText("0" + (month + 1) + "/" + day + "/" + year);
                        }
                    }
                }
            }
            else
            {
                // Months 10 to 12 are written without padding, for example "11/7/" plus the year.
                if (fromDateSelected)
                {
                    fromDate = Calendar.getInstance();
                    fromDate.clear();
                    fromDate.set(year, month, day);

                    if (toDate == null)
                    {
                        fromDateText.setText((month+1) + "/" + day + "/" + year);
                    }
                    else
                    {
                        if (toDate.compareTo(fromDate) == -1)
                        {
                            Intent intent = new Intent(appContext, AlertDialogActivity.class);
                            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_9)));
                            startActivity(intent);
                            fromDateText.setText(""); fromDate = null; toDateText.setText(""); toDate = null;
                        }
                        else
                        {
                            fromDateText.setText((month + 1) + "/" + day + "/" + year);
                        }
                    }
                }
                else
                {
                    toDate = Calendar.getInstance();
                    toDate.clear();
                    toDate.set(year, month, day);

                    if (fromDate == null)
                    {
                        toDateText.setText((month + 1) + "/" + day + "/" + year);
                    }
                    else
                    {
                        if (toDate.compareTo(fromDate) == -1)
                        {
                            Intent intent = new Intent(appContext, AlertDialogActivity.class);
                            intent.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.non_business_day_9)));
                            startActivity(intent);
                            fromDateText.setText(""); fromDate = null; toDateText.setText(""); toDate = null;
                        }
                        else
                        {
                            toDateText.setText((month + 1) + "/" + day + "/" + year);
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast needs the button's background to be a GradientDrawable; any other drawable throws
     * ClassCastException.
     */
    private void setButtonColor (Button button, int color)
    {
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(color);
    }

    /**
     * Only request 1, the time-order confirmation, is handled. Any result other than RESULT_OK
     * leaves both times as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 1, the time-order confirmation, is handled; any result other than RESULT_OK
        // leaves both times as they are.
        if (requestCode == 1)
        {
           if(resultCode == RESULT_OK)
            {
                // The dialog returns its chosen text under "1002". Anything other than the
                // unlocalized yes text from resources clears both time fields and resets both
                // values to -1.
                String confirmationValue = data.getStringExtra("1002");

                if (!confirmationValue.equals(getResources().getString(R.string.confirm_dialog_yes_text))) {
                    fromTimeText.setText(""); fromTimeValue = -1; toTimeText.setText(""); toTimeValue = -1;
                }
            }
        }
    }

    //endregion

}
