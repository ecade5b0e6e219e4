/*
 * Shows an incoming-notification overlay whose view is rebuilt on each resume and removed on each
 * pause. onCreate adds window flags, takes a one-second wake lock, registers a screen-off receiver
 * and prepares a ringtone. onResume reads title and message from the launching Intent, builds and
 * attaches the overlay, starts the ringtone and posts a delayed handler message, which accept and
 * decline both cancel as they finish. onPause releases the wake lock and detaches the view;
 * onDestroy stops the player and unregisters the receiver.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

public class NotificationAlertActivity extends Activity {

	private WindowManager windowManager;

	private Context appContext;

	private MediaPlayer ringtone;

	/**
	 * Holds the layout last attached by showAlertWindow; onPause removes the view by this
	 * reference, so each new layout must be stored here before it is added.
	 */
	private RelativeLayout parentLayout;

	private String title;
	private String message;

	private PowerManager.WakeLock wakeLock;
	private BroadcastReceiver screenOffReceiver = new NotificationAlertScreenOffReceiver(this);

	private SettingsManager dataManager;

	private final Handler handler = new NotificationHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// addFlags ORs the value into the window's existing flags rather than replacing them.
		window.addFlags(275515378);
		window.setGravity(Gravity.FILL);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock =pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		// acquire(1000L) makes the lock expire on its own after 1000 ms if nothing releases it
		// first.
		wakeLock.acquire(1000L);
		// With reference counting off, a single release frees the lock however many acquires came
		// before.
		wakeLock.setReferenceCounted(false);
		appContext = getApplicationContext();
		dataManager = new SettingsManager(appContext, this);

		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		ringtone = MediaPlayer.create(this, R.raw.custom_notification_ringtone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(dataManager.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(appContext, dataManager.getSystemLanguageCode() + ".json");
		}
		// Must come before showAlertWindow, which copies the title and message fields into new
		// TextViews.
		readIntentExtras();
		Log.i("WEYINotification", "On Resume.....!!!!!");
		// A fresh overlay is built on every resume; onPause detaches it, so each resume and pause
		// pair leaves no earlier overlay attached.
		showAlertWindow();
		// The ringtone starts only if not already playing; then each resume posts another 4352
		// message due in 20000 ms, and removeMessages(4352) clears every pending copy.
		if (!ringtone.isPlaying()) ringtone.start();
		// Delayed message 4352, removed again when the user answers
		handler.sendMessageDelayed(Message.obtain(handler, 4352), 20000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The 1000 ms timeout may already have freed the lock, so isHeld guards the release.
		if (wakeLock.isHeld()) wakeLock.release();
		Log.i("WEYINotification", "On Pause.....!!!!!");
		// Detaches the view attached in onResume; the next onResume builds and attaches a new one.
		windowManager.removeViewImmediate(parentLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("WEYINotification", "On Destroy.....!!!!!");
		ringtone.stop();
		ringtone.release();
		// Only the player, the pending 4352 messages and the receiver remain to clean up here; the
		// overlay view already left in onPause.
		handler.removeMessages(4352);
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Only stores the strings for showAlertWindow; without an Intent fixed defaults are used, and
	 * a missing extra leaves the field null.
	 */
	private void readIntentExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("1016");
			message = intent.getStringExtra("1017");
		} else {
			title = "Default Title";
			message = "Default Message";
		}
	}

	public void onNotificationDeclineBtnClick(View view) {
		finish();
		// Sends the whole task to the background even when this activity is not its root.
		moveTaskToBack(true);
		handler.removeMessages(4352);
	}

	public void onNotificationAcceptBtnClick(View view) {
		Intent intent = new Intent(this, MainPageActivityLite.class);
		// With CLEAR_TOP and SINGLE_TOP, an instance of MainPageActivityLite already in the task
		// has the activities above it cleared and receives this intent through onNewIntent instead
		// of a new instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		handler.removeMessages(4352);
	}

	private void showAlertWindow() {
		final WindowManager.LayoutParams params;

		// The single-int LayoutParams constructor takes its argument as the window type.
		params = new WindowManager.LayoutParams(
				6817750
		);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		RelativeLayout.LayoutParams parentLayoutParams;
		RelativeLayout.LayoutParams titleParams;
		RelativeLayout.LayoutParams msgParams;
		RelativeLayout parentLayout = new RelativeLayout(this);
		parentLayout.setGravity(Gravity.CENTER);

		final TextView titleView = new TextView(this);
		final TextView msgView = new TextView(this);

		final LayoutInflater inflater = getLayoutInflater();
		// The inflated layout goes into the field before it is filled, so onPause can find it; the
		// local variable is then pointed at the same layout.
		this.parentLayout = (RelativeLayout) inflater.inflate(R.layout.notification_alert, null);

		parentLayout = this.parentLayout;
		titleView.setId(R.id.notification_title_tv);
		titleView.setText(title);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setTextSize(24.0f);

		msgView.setId(R.id.notification_msg_tv);
		msgView.setText(message);
		msgView.setTextColor(getResources().getColor(R.color.white));
		msgView.setPadding(0, 50, 0, 0);
		msgView.setTextSize(20.0f);

		parentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		parentLayout.setLayoutParams(parentLayoutParams);
		titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView.setLayoutParams(titleParams);
		msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW refers to the title by id, so the title's setId must run first.
		msgParams.addRule(RelativeLayout.BELOW, titleView.getId());
		msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		msgView.setLayoutParams(msgParams);

		parentLayout.addView(titleView);
		parentLayout.addView(msgView);
		windowManager.addView(parentLayout, params);
		parentLayout.setFocusableInTouchMode(true);
	}


}
