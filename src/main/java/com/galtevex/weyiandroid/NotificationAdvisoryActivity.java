/*
 * Shows an incoming-notification overlay: onCreate inflates a layout, attaches it straight to the
 * WindowManager, registers a screen-off receiver and prepares a ringtone. Each onResume fills the
 * title and message from the launching Intent, starts the ringtone and posts a delayed handler
 * message. Accepting opens MainPageActivityLite and declining sends the task to the back; both
 * finish the activity and cancel the pending message. onDestroy removes the overlay view, stops
 * and releases the player, drops pending messages and unregisters the receiver.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

public class NotificationAdvisoryActivity extends Activity implements View.OnClickListener {

	private Context appContext;

	/**
	 * Created once in onCreate; onResume calls start only when isPlaying is false, so a resume
	 * while it is still sounding leaves playback alone. onDestroy stops and releases it, after
	 * which this player object cannot be used again.
	 */
	private MediaPlayer ringtone;

	private int activityFlags = 275515378;
	private int layoutFlags = 6817750;

	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	/**
	 * Kept so onDestroy can pass removeViewImmediate the very view that onCreate added to the
	 * WindowManager.
	 */
	private RelativeLayout parentLayout;

	private TextView titleView;
	private TextView messageView;
	private ImageButton acceptButton;
	private ImageButton declineButton;
	private SettingsManager dataManager;

	private String message;

	private String title;

	/**
	 * Set to null once unregistered, so onDestroy never unregisters it twice, which
	 * Context.unregisterReceiver would reject with an exception.
	 */
	private BroadcastReceiver screenOffReceiver = new NotificationAdvisoryScreenOffReceiver(this);

	final Handler handler = new NotificationAdvisoryHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		layoutParams = new WindowManager.LayoutParams();
		dataManager = new SettingsManager(appContext, this);

		// The flags must be on the params before addView, because the window is created from the
		// params given at that call.
		layoutParams.flags = layoutFlags;
		// buildLayout has to run here, before onResume, because readIntentExtras writes into the
		// views it creates.
		parentLayout = buildLayout();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay bypasses setContentView and goes directly to the WindowManager, so it stays
		// attached until onDestroy removes it explicitly.
		windowManager.addView(parentLayout, layoutParams);

		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		ringtone = MediaPlayer.create(this, R.raw.custom_notification_ringtone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared Localizer is reloaded only when it reports a pending reload; the file name is
		// the language code plus .json, so a code of en would load en.json.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(dataManager.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(appContext, dataManager.getSystemLanguageCode() + ".json");
		}
		readIntentExtras();
		Log.i("WEYINotification", "On Resume.....!!!!!");
		// The ringtone starts only if not already playing. Then every resume posts one more
		// message with code 4352, due 20000 ms (20 s) later, so two resumes within 20 s leave two
		// pending; removeMessages(4352) clears all of them at once.
		if (!ringtone.isPlaying()) ringtone.start();
		// Delayed message 4352, removed again when the user answers
		handler.sendMessageDelayed(Message.obtain(handler, 4352), 20000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("WEYINotification", "On Pause.....!!!!!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("WEYINotification", "On Destroy.....!!!!!");
		// Views added straight to the WindowManager are not torn down with the activity, so this
		// removal is required; removeViewImmediate detaches it before returning.
		windowManager.removeViewImmediate(parentLayout);
		ringtone.stop();
		ringtone.release();
		// Drops every still-pending 4352 message, so none is delivered after the activity is
		// destroyed.
		handler.removeMessages(4352);

		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	/**
	 * Empty override without super: the back key does nothing, leaving accept and decline as the
	 * ways out.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * A missing extra makes getStringExtra return null. Setting the listeners to this replaces the
	 * listener objects buildLayout attached, so after the first resume button clicks reach
	 * onClick, which dispatches by view id.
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
		titleView.setText(title);
		messageView.setText(message);
		acceptButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);
	}

	/**
	 * Finishes, then moveTaskToBack(true) sends the whole task to the background even when this
	 * activity is not its root; the pending 4352 message is cancelled.
	 */
	public void onNotificationDeclineBtnClick(View view) {
		finish();
		moveTaskToBack(true);
		handler.removeMessages(4352);
	}

	/**
	 * Starts MainPageActivityLite before finishing, so the new screen takes this one's place; the
	 * pending 4352 message is cancelled.
	 */
	public void onNotificationAcceptBtnClick(View view) {
		Intent intent = new Intent(this, MainPageActivityLite.class);
		startActivity(intent);
		finish();
		handler.removeMessages(4352);
	}

	/**
	 * Uses the inflated notification_alert layout as the root: the title is centred and the
	 * message sits below it, centred horizontally, with 50 px top padding. Ids are set on the
	 * created views so RelativeLayout rules and onClick can refer to them.
	 */
	private RelativeLayout buildLayout() {

		new RelativeLayout(this).setGravity(android.view.Gravity.CENTER);
		titleView = new TextView(this);
		messageView = new TextView(this);
		acceptButton = new ImageButton(this);
		declineButton = new ImageButton(this);

		final LayoutInflater inflater = getLayoutInflater();
		final RelativeLayout parentLayout = (RelativeLayout) inflater.inflate(R.layout.notification_alert, null);

		titleView.setId(R.id.notification_title_tv);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setTextSize(24.0f);

		messageView.setId(R.id.notification_msg_tv);
		messageView.setTextColor(getResources().getColor(R.color.white));
		messageView.setPadding(0, 50, 0, 0);
		messageView.setTextSize(20.0f);

		acceptButton.setId(R.id.notification_accept_btn);
		acceptButton.setClickable(true);
		acceptButton.setOnClickListener(new NotificationAdvisoryAcceptClickListener(this));
		acceptButton.setEnabled(true);

		declineButton.setId(R.id.notification_decline_btn);
		declineButton.setClickable(true);
		declineButton.setOnClickListener(new NotificationAdvisoryDismissClickListener(this));
		declineButton.setEnabled(true);

		final RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		parentLayout.setLayoutParams(parentLayoutParams);
		final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView.setLayoutParams(titleParams);

		final RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW refers to the title by id, which is why setId on the title must come before this
		// rule.
		msgParams.addRule(RelativeLayout.BELOW, titleView.getId());
		msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		messageView.setLayoutParams(msgParams);

		final RelativeLayout.LayoutParams btnsViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnsViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnsViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		acceptButton.setLayoutParams(btnsViewParams);

		parentLayout.addView(titleView);
		parentLayout.addView(messageView);
		return parentLayout;
	}

	/**
	 * Branches on the ids set in buildLayout; the two cases do the same as the accept and decline
	 * handlers above, and any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notification_accept_btn:
				Intent intent = new Intent(this, MainPageActivityLite.class);
				startActivity(intent);
				finish();
				handler.removeMessages(4352);
				break;
			case R.id.notification_decline_btn:
				finish();
				moveTaskToBack(true);
				handler.removeMessages(4352);
				break;
			default:
				break;
		}
	}
}
