/*
 * Shows a pulsing logo while the app starts, makes sure NotificationService runs, and asks
 * ProviderSession for the UI element data. onResume starts the service directly when the stored UI
 * element version is 0, and otherwise only when ActivityManager does not list it as running. It
 * then starts the pulse, calls fetchUiElement and registers statusReceiver for the registration
 * status, UI element update and API connection broadcasts. The receiver, a SplashUpdateReceiver
 * holding this activity, is unregistered in onPause, so it hears broadcasts only while the screen
 * is in the foreground. The back key is ignored.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.services.NotificationService;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

public class SplashActivity extends Activity {
	Context context;
	SettingsManager appPrefs;
	ProviderSession sessionManager;
	ImageView logoImage;
	private String senderId = "YOUR_SENDER_ID";
	private boolean loggingEnabled;
	private Tracker tracker;
	private static final byte[] buffer = new byte[20];
	/**
	 * Package-private flags reset to false on each resume, so every visit starts with neither
	 * status recorded.
	 */
	Boolean registrationReceived = false;
	Boolean uiUpdateReceived = false;
	private String screenPrefix = "Activity~";

	private String screenName = "Splash";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));
		setContentView(R.layout.activity_splash);
		context = getApplicationContext();
		appPrefs = new SettingsManager(context, this);
		// Debug logging is turned on only in debug builds; otherwise loggingEnabled keeps its
		// default of false.
		if (AppConfig.isDebugBuild(context)) {
			loggingEnabled = true;
		}
		logoImage = (ImageView) findViewById(R.id.startWeyiLogo);
		sessionManager = new ProviderSession(context, this);

		// Update the localized strings (if applicable)
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(
					appPrefs.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(
					context,
					appPrefs.getSystemLanguageCode()
							+ ".json");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());
		registrationReceived = false;
		uiUpdateReceived = false;
		// A UI element version of 0 counts as the first run, so the service is started without
		// checking whether it runs; later runs go through ensureNotificationService.
		if (appPrefs.getUiElementVersion() == 0) {
			// First app run
			if (loggingEnabled) {
				Logger2.getInstance()
						.log("First application run, direct NotificationService Start...",
								'd', "Weyi-SplashActivity.", false);
			}
			startNotificationService();
		} else {
			if (loggingEnabled) {
				Logger2.getInstance()
						.log("Not an initial application run, checking if NotificationService is running...",
								'd', "Weyi-SplashActivity.", false);
			}
			ensureNotificationService();
		}
		// Both branches run the same steps, so extras on the launch intent do not change what
		// happens here.
		if (getIntent().getExtras() != null) {
			Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
			startLogoAnimation(logoImage, pulse);
			sessionManager.fetchUiElement();
			IntentFilter statusIntentFilter = new IntentFilter();
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.registrationStatus");
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.uiElementUpdate");
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.unableToConnectToAPI");
			// LocalBroadcastManager delivers only broadcasts sent within this app's process. This
			// registration is paired with unregisterReceiver in onPause.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					statusReceiver, statusIntentFilter);
		} else {
			Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
			startLogoAnimation(logoImage, pulse);
			sessionManager.fetchUiElement();
			IntentFilter statusIntentFilter = new IntentFilter();
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.registrationStatus");
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.uiElementUpdate");
			statusIntentFilter
					.addAction("com.galtevex.weyiandroid.provider.unableToConnectToAPI");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					statusReceiver, statusIntentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the receiver registered in onResume, so no status broadcast reaches the activity
		// while it is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				statusReceiver);
	}

	private void startLogoAnimation(final ImageView p_logoImage,
			final Animation p_pulseAnimation) {
		p_logoImage.startAnimation(p_pulseAnimation);
	}

	/**
	 * Stops the logo pulse and logs the session's registration status code under the WEYIProvider
	 * tag; it starts no activity itself.
	 */
	void showNextActivity(final ImageView p_logoImage) {
		p_logoImage.clearAnimation();
		Log.i("WEYIProvider", String.valueOf(sessionManager
				.getRegistrationStatusCode()));
	}

	@Override
	public void onBackPressed() {
		// Don't allow back presses while in this Activity
	}

	/**
	 * Passes the stored notification server IP to NotificationService as the "notificationIp"
	 * extra. Calling startService on a service that is already running delivers the intent again
	 * instead of creating a second instance.
	 */
	private void startNotificationService() {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("notificationIp", appPrefs.getNotificationServerIp());
		startService(intent);
	}

	private void ensureNotificationService() {
		if (!isServiceRunning(NotificationService.class)) {
			startNotificationService();
		}
	}

	/**
	 * Scans the running services for one whose class name equals the full name of the given class.
	 * The first match sets the result, logs at level 'i' and stops the scan.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				isRunning = true;
				// The substring keeps the dot. For example,
				// "com.galtevex.weyiandroid.services.NotificationService" logs as
				// ".NotificationService has already been started...".
				int fullyQalifiedNameEndIndex = serviceClass.getName()
						.lastIndexOf(".");
				Logger2.getInstance()
						.log(serviceClass.getName().substring(
								fullyQalifiedNameEndIndex)
								+ " has already been started...", 'i',
								"Weyi-SplashActivity.", true);
				break;
			} // end if
		} // end for

		// When nothing matches, the same short name is logged at level 'e' and false is returned.
		if (!isRunning) {
			int fullyQalifiedNameEndIndex = serviceClass.getName()
					.lastIndexOf(".");
			Logger2.getInstance()
					.log(serviceClass.getName().substring(
							fullyQalifiedNameEndIndex)
							+ " has not yet been started...", 'e',
							"Weyi-SplashActivity.", true);
		}
		return isRunning;
	}

	/**
	 * Created by the field initializer before onCreate runs, so onResume and onPause always act on
	 * the same receiver instance.
	 */
	private BroadcastReceiver statusReceiver = new SplashUpdateReceiver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
