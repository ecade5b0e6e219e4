/*
 * Shows a full-screen alert over the lock screen that plays a ringtone and displays a title and
 * message from extras 1016 and 1017, with accept and decline buttons. onCreate sets the window
 * flags, takes a 20-second wake lock, binds the views, registers ScreenOffReceiver for
 * ACTION_SCREEN_OFF and creates the MediaPlayer. onResume starts playback if it is idle and posts
 * message 4352 to TimeoutHandler after 20 seconds. Each button logs an event, finishes the
 * activity and removes that pending message. onDestroy stops and releases the player, removes the
 * message and unregisters the receiver.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;

public class WeyiNotification extends Activity {
	private Context context;
	private SettingsManager appHelper;
	private TextView titleView, messageView;
	private String title, message;

	private com.google.android.gms.analytics.p tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "WeyiNotification";
	private MediaPlayer ringtonePlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The current default handler is handed to the new CrashReporter together with the
		// tracker.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		context = getApplicationContext();
		appHelper = new SettingsManager(context, this);
		// These flags let the window appear over the keyguard, dismiss it and switch the screen on
		// when the alert opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		acquireWakeLock(context);
		setContentView(R.layout.notification_alert);

		titleView = (TextView) findViewById(R.id.notification_title_tv);
		messageView = (TextView) findViewById(R.id.notification_msg_tv);
		populateViews();

		// This registration is undone in onDestroy, which also nulls the field so that
		// unregistering happens only once.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		ringtonePlayer = MediaPlayer.create(this, R.raw.custom_notification_ringtone);

		Logger2.getInstance().log("WeyiNotification is being created...", 'i', "Weyi-WeyiNotificatio", true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		Logger2.getInstance().log("On Resume.....!!!!!", 'i', "Weyi-WeyiNotificatio", true);

		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(appHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, appHelper.getSystemLanguageCode() + ".json");
		}

		// The isPlaying check keeps a resume from restarting the ringtone while it is still
		// playing.
		if (!ringtonePlayer.isPlaying())
			ringtonePlayer.start();

		// populateViews reads getIntent again, so the text stays the same on resume unless the
		// activity's intent has been replaced.
		populateViews();
		// post the timeout message after 20 seconds
		handler.sendMessageDelayed(Message.obtain(handler, 4352), 20000L);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger2.getInstance().log("On Pause.....!!!!!", 'i', "Weyi-WeyiNotificatio", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger2.getInstance().log("On Destroy.....!!!!!", 'i', "Weyi-WeyiNotificatio", true);
		// The player is released here, so nothing may use ringtonePlayer after destroy; removing
		// 4352 keeps the timeout from reaching a destroyed activity.
		ringtonePlayer.stop();
		ringtonePlayer.release();
		handler.removeMessages(4352);

		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {}

	private void populateViews() {
		Intent passedIntent = getIntent();

		// The default texts are used only when there is no intent; if the extras are simply
		// missing, both views get null text.
		if (passedIntent != null) {
			title = passedIntent.getStringExtra("1016");
			message = passedIntent.getStringExtra("1017");
		} else {
			title = "Default Title";
			message = "Default Message";
		}

		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);

		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void onNotificationDeclineBtnClick(View v) {
		Logger2.getInstance().log("WeyiNotification Decline Button Click...", 'i', "Weyi-WeyiNotificatio", true);

		tracker.a(new com.google.android.gms.analytics.j()
				.a("Notification Buttons")
				.b("onClick")
				.c("Call Declined")
				.a(1L).a());

		// finish does not destroy the activity at once, so the pending timeout is cancelled here
		// rather than waiting for onDestroy.
		finish();
		handler.removeMessages(4352);
	}

	public void onNotificationAcceptBtnClick(View v) {
		Logger2.getInstance().log("WeyiNotification Accept Button Click...", 'i', "Weyi-WeyiNotificatio", true);

		tracker.a(new com.google.android.gms.analytics.j()
				.a("Notification Buttons")
				.b("onClick")
				.c("Call Accepted")
				.a(1L).a());

		// REORDER_TO_FRONT moves an existing MainPageActivityLite in the task to the front instead
		// of stacking a new one.
		Intent i = new Intent(this, MainPageActivityLite.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
		handler.removeMessages(4352);
	}

	/**
	 * The field is static, so all instances share it, and each call to acquireWakeLock replaces
	 * the reference with a new lock.
	 */
	private static PowerManager.WakeLock wakeLock;

	public static void acquireWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
						PowerManager.PARTIAL_WAKE_LOCK, "TAG");
		// The timed acquire releases the lock by itself after 20000 ms, the same span as the
		// timeout posted in onResume.
		wakeLock.acquire(20000L);
		wakeLock.setReferenceCounted(false);
	}

	/**
	 * Field initializers run before onCreate, so the receiver and the handler both exist by the
	 * time onCreate registers one and onResume posts to the other.
	 */
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	private final Handler handler = new TimeoutHandler(this);
}
