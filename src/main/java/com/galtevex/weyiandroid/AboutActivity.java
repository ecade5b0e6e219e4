/*
 * Shows the about screen: a localized toolbar title, three tappable rows (rate, legal, feedback)
 * and the installed version. onCreate gets the shared analytics tracker, installs a crash handler
 * and builds the settings helper. onResume then reports a screen view and reloads the language
 * file when the localizer asks for it. Only after that does it fill the toolbar and views, so
 * every text uses the current language. Failures go to the logger and to analytics through
 * logError.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class AboutActivity extends BaseToolbarActivity {

    private TextView versionLabel;
    private TextView rateAppText;
    private TextView legalAppText;
    private RelativeLayout rateAppLayout;
    private RelativeLayout legalAppLayout;
    private TextView feedbackAppText;
    private RelativeLayout feedbackAppLayout;

    private Context appContext;
    private SettingsManager helper;

    private Tracker tracker;
    /**
     * Prefix joined with screenName to form the analytics screen name, giving "Activity~About".
     */
    private String tag = "Activity~";
    private String screenName = "About";
    private int titleColor;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ANALYTICS: Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        //Crash Tracker.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
        appContext = getApplicationContext();
        // The helper needs both contexts and supplies the system language code used in onResume.
        helper = new SettingsManager(appContext, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //ANALYTICS
        tracker.setScreenName(tag + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The language file is reloaded only when the localizer reports it is needed; a system
        // code of "en", for example, loads "en.json".
        if (Localizer.getInstance().needsReload()) {
            //(re)Setup localized texts :~
            Localizer.getInstance().setLanguage(helper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, helper.getSystemLanguageCode() + ".json");
        }
        // Runs after any language reload so the title, row labels and version caption are
        // localized with the current language; since this happens on every resume, views and
        // listeners are rebound each time.
        setupActionBar();

        initViews();
        initExtras();

        // Must follow setupActionBar, which shows the left image button this looks up.
        setupBackButton();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    /**
     * Init view variables
     */
    private void initViews() {
        versionLabel = (TextView) findViewById(R.id.version_label);
        rateAppLayout = (RelativeLayout) findViewById(R.id.about_rate_app);
        legalAppLayout = (RelativeLayout) findViewById(R.id.about_legal_app);
        feedbackAppLayout = (RelativeLayout) findViewById(R.id.about_feedback_app);
        rateAppText = (TextView) findViewById(R.id.about_rate_app_tv);
        legalAppText = (TextView) findViewById(R.id.about_legal_app_tv);
        feedbackAppText = (TextView) findViewById(R.id.about_feedback_app_tv);

        rateAppText.setText(Localizer.getInstance().localize(getResources().getString(R.string.about_2)));
        legalAppText.setText(Localizer.getInstance().localize(getResources().getString(R.string.about_3)));
        feedbackAppText.setText(Localizer.getInstance().localize(getResources().getString(R.string.about_4)));

        rateAppLayout.setOnClickListener(new RateAppClickListener(this));
        legalAppLayout.setOnClickListener(new OpenLegalClickListener(this));
        feedbackAppLayout.setOnClickListener(new AboutFeedbackClickListener(this));

        String applicationVersion;
        try {
            // versionName can carry a hyphen suffix, which is cut off below.
            String app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            int hyphenIndex = app_ver.indexOf("-");
            // For "1.4.2-beta", hyphenIndex is 5 and the label shows "1.4.2"; a name with no
            // hyphen is used whole.
            applicationVersion = hyphenIndex < 0 ? app_ver : app_ver.substring(0, hyphenIndex);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be found, "0.0.0" is shown and the error is logged as
            // non-fatal with no continuation.
            applicationVersion = "0.0.0";
            logError(e, null, false, false);
        }
        versionLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.version_title)) + applicationVersion);
    }

    private void initExtras() {
    }

    private void setupActionBar() {
        titleColor = getToolbarHeight();
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.about_1)), titleColor);
    }

    /**
     * Sets up the action bar's back button
     */
    private void setupBackButton() {
        View cancelEvent = findViewById(R.id.actionbar_lft_image_btn);
        cancelEvent.setOnClickListener(new AboutCloseClickListener(this));

    }

    /**
     * Go back to the previous activity
     */
    @Override
    public void onBackPressed() {
        // finish() is called right after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Logs an exception that occurred for reporting proposes
     *
     * @param error          The occurred exception
     * @param continuation   An extra message to show with the exception. If no continuation is needed just leave it null
     * @param hideFromReport If true, the exception message is logged together with the continuation; otherwise only the continuation
     * @param isFatal        Whether the exception is reported to analytics as fatal
     */
    private void logError(Exception error, String continuation, boolean hideFromReport, boolean isFatal) {
        // A null, empty or single-space continuation falls to the else branch, which logs only the
        // exception and its message.
        if (continuation != null && !continuation.equalsIgnoreCase("") && !continuation.equalsIgnoreCase(" ")) {
            if (!hideFromReport) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + continuation, 'e', "Weyi-AboutActivity..", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + continuation, 'e', "Weyi-AboutActivity..", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Weyi-AboutActivity..", true);
        }

        //Google Analytics
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), error))
                .setFatal(isFatal)
                .build()
        );
    }

}
