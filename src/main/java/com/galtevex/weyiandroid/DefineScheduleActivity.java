/*
 * Shows working-schedule options loaded through ProviderRepository, plus a button that opens
 * WorkingScheduleActivity for manual setup. Each onResume rebuilds the toolbar and views, calls
 * fetchWorkingSchedule, and registers WeekScheduleReceiver with the local broadcast manager for
 * the schedule-retrieved and schedule-updated actions. onPause unregisters it, so schedule
 * broadcasts reach this screen only while it is in the foreground. The receiver passes its list
 * back through fillScheduleList, which puts a fresh ScheduleOptionsAdapter on the list view. Back
 * works normally here and closes the screen.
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
import android.widget.Button;
import android.widget.ListView;

import com.galtevex.weyiandroid.adapters.ScheduleOptionsAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

import java.util.ArrayList;

public class DefineScheduleActivity extends BaseToolbarActivity
{

    private SettingsManager languageHelper;
    private com.google.android.gms.analytics.p tracker;

    private Context context;

    Button setScheduleButton;
    ListView scheduleListView;

    /**
     * Created once in onCreate; each resume asks it to fetch the schedule again.
     */
    ProviderRepository scheduleLoader;
    ArrayList scheduleItems;

		private int headerColor;
    private String screenPrefix = "Activity~";
    private String screenName = "DefineSchedule";
    /**
     * One receiver instance per activity, bound to it so that it can call fillScheduleList.
     */
    private BroadcastReceiver scheduleReceiver = new WeekScheduleReceiver(this);

    // Gives the schedule receiver access to the private list setup
    static void fillScheduleList(DefineScheduleActivity activity, ArrayList list) {
        activity.populateScheduleList(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Wraps whichever default handler is current when onCreate runs, passing it to the crash
        // reporter as the next handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
                Thread.getDefaultUncaughtExceptionHandler(),
                getApplicationContext()));

        context = getApplicationContext();
        languageHelper = new SettingsManager(context, this);

        // Gets both the application context and this activity.
        scheduleLoader = new ProviderRepository(context, this);
        
        scheduleItems = new ArrayList();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_working_schedule;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        tracker.a(screenPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

        if (Localizer.getInstance().needsReload())
        {
            Localizer.getInstance().setLanguage(languageHelper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, languageHelper.getSystemLanguageCode() + ".json");
        }

        setupActionBar();
        initViews();
        setupClickListeners();

        // Both actions go to the same receiver, so a first load and a later update are handled by
        // one path.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtevex.weyiandroid.provider.weekWorkscheduleRetrieved");
        intentFilter.addAction("com.galtevex.weyiandroid.provider.weekWorkscheduleUpdated");
        
        // Registered on every resume; onPause's unregister keeps registrations paired.
        LocalBroadcastManager.getInstance(DefineScheduleActivity.this).registerReceiver(scheduleReceiver, intentFilter);
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Must match the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scheduleReceiver);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    private void setupActionBar() {
				headerColor = getToolbarHeight();
        // The left image button gets its click handling in setupClickListeners.
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.weeksch_1)), headerColor);
    }

    private void initViews()
    {
        setScheduleButton = (Button) findViewById(R.id.btn_set_schedule);
        setScheduleButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.working_schedule_5)));
        // Colors the button through its GradientDrawable background, which the cast in
        // setButtonColor requires.
        setButtonColor(setScheduleButton, getResources().getColor(R.color.theme_lightblue));

        // Starts a schedule load on every resume; the results come back as a broadcast to
        // scheduleReceiver, not as a return value.
        scheduleLoader.fetchWorkingSchedule();
        
    }

    private void setupClickListeners()
    {
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new FinishClickListener(this));
    }

    public void onSetScheduleManually(View view)
    {
        // Opens the manual schedule editor on top of this screen, which stays in the back stack.
        Intent scheduleIntent = new Intent(this, WorkingScheduleActivity.class);
        startActivity(scheduleIntent);
    }
    
    void populateScheduleList(ArrayList scheduleItems) {
      // Each call builds a new adapter and replaces the previous one, so the list shows only the
      // latest items delivered.
      ScheduleOptionsAdapter adapter = new ScheduleOptionsAdapter(this, scheduleItems);
      scheduleListView = (ListView) findViewById(R.id.lv_working_schedule);
      scheduleListView.setAdapter(adapter);
    }
	
    private void setButtonColor(Button b, int color)
    {
        GradientDrawable d = (GradientDrawable) b.getBackground();
        d.setColor(color);
    }

}
