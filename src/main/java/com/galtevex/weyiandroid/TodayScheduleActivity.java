/*
 * Shows today's schedule options in a list and links to DefineScheduleActivity. Each onResume
 * reloads the language file if needed, sets the localized title and back button, sets the option
 * text and calls ProviderRepository.fetchDailyScheduleOptions. It then registers a
 * TodayScheduleReceiver for the retrieved, updated and update-failed broadcasts, which onPause
 * unregisters. The package-private showSchedules builds a DailyScheduleAdapter over the list it is
 * given and binds it with a ScheduleItemClickListener.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.DailyScheduleAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

import java.util.ArrayList;

public class TodayScheduleActivity extends BaseToolbarActivity {
	private Context context;
	private SettingsManager appPrefs;
	private int titleColor;
	private TextView optionText;
	private ListView scheduleList;
	ProviderRepository scheduleManager;
	/**
	 * Raw ArrayList created empty in onCreate; showSchedules uses its own list argument, not this
	 * field.
	 */
	ArrayList schedules;
	private Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "TodaySchedule";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		// The instanceof check stops a new CrashReporter from wrapping one that is already
		// installed when this activity is created again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
					Thread.getDefaultUncaughtExceptionHandler(),
					getApplicationContext()));
		}
		context = getApplicationContext();
		appPrefs = new SettingsManager(context, this);
		scheduleManager = new ProviderRepository(context, this);
		schedules = new ArrayList();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_set_today_schedule;
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(
					appPrefs.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(
					context,
					appPrefs.getSystemLanguageCode()
							+ ".json");
		}
		// The toolbar title, back button and option text are set up again on every resume, so they
		// follow the current language.
		setupActionBar();
		setupBackButton();
		setupOptionText();
		IntentFilter statusIntentFilter = new IntentFilter();
		statusIntentFilter
				.addAction("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsRetrieved");
		statusIntentFilter
				.addAction("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdated");
		statusIntentFilter
				.addAction("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdateFailed");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				scheduleReceiver, statusIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				scheduleReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void setupActionBar() {
		titleColor = getToolbarHeight();
		showLeftImageButton(R.drawable.ic_action_back_small);
		showTitle(Localizer.getInstance().localize(
				getResources().getString(R.string.todaysch_1)), titleColor);

	}

	private void setupOptionText() {
		optionText = (TextView) findViewById(R.id.define_schedule_option);
		optionText.setText(Localizer.getInstance().localize(
				getResources().getString(R.string.todaysch_2)));
		// Starts the options fetch each time the option text is set up, which happens on every
		// resume.
		scheduleManager.fetchDailyScheduleOptions();
	}

	private void setupBackButton() {
		// The toolbar's left button closes the screen through a CloseClickListener that holds this
		// activity.
		findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(
				new CloseClickListener(this));
	}

	public void onDefineScheduleClick(View v) {
		Intent intent;
		intent = new Intent(this, DefineScheduleActivity.class);
		startActivity(intent);
	}

	void showSchedules(ArrayList schedules) {
		// A new adapter is built on every call and replaces whatever the list showed before.
		DailyScheduleAdapter adapter = new DailyScheduleAdapter(this, schedules);
		scheduleList = (ListView) findViewById(R.id.lv_schedule);
		scheduleList.setAdapter(adapter);
		scheduleList.setOnItemClickListener(new ScheduleItemClickListener(this));
	}

	/**
	 * Created by the field initializer before onCreate runs, so onResume and onPause always
	 * register and unregister the same instance.
	 */
	private BroadcastReceiver scheduleReceiver = new TodayScheduleReceiver(this);
}
