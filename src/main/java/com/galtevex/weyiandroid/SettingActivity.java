/*
 * Shows a settings screen whose rows open the account, language, schedule, balance, referral and
 * about screens, ask ProfileApi for the FAQ address, or log out. onCreate installs the crash
 * handler and the preferences. onResume reloads the language file when the Localizer asks for it
 * and then calls initViews, so every row label is localized again and every listener is bound
 * again each time the screen comes back. Clicks from the eight rows and the toolbar's left button
 * all arrive in the single onClick switch, keyed by view id.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.ProviderSession;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

public class SettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Holds the application context, not the activity, and is used for the Localizer file load and
     * for SettingsManager.
     */
    private Context context;
    private SettingsManager appPrefs;
    private int titleColor;
    /**
     * Looked up again on every initViews call; their only use here is to attach this activity as
     * the click listener.
     */
    private RelativeLayout aboutLayout, accountLayout, faqLayout, recommendLayout, scheduleLayout, logoutLayout, languageLayout, balanceLayout;
    private TextView accountText, languageText, scheduleText, balanceText, recommendText, faqText, aboutText, logoutText, languageNativeText;
    private Tracker tracker;
    private String screenPrefix = "Activity~";
    private String screenName = "Setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        // The CrashReporter receives the tracker and the handler that was the default before it,
        // so it can chain to it. This runs on every creation of the activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
        context = getApplicationContext();
        // Supplies the language code used to reload strings in onResume and the language name
        // shown in initViews.
        appPrefs = new SettingsManager(context, this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_update;
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.a(screenPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());
        // Strings are reloaded before initViews so that the labels it sets come from the current
        // language. setLanguage runs before the file load; for a stored code such as "de" the file
        // read is "de.json".
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(appPrefs.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, appPrefs.getSystemLanguageCode() + ".json");
        }
        // Runs on every resume, not only once, so the labels pick up a language chosen in
        // SelectLanguageActivity when the user returns.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        setupActionBar();

        aboutLayout = (RelativeLayout) findViewById(R.id.rel_about);
        accountLayout = (RelativeLayout) findViewById(R.id.rel_account);
        faqLayout = (RelativeLayout) findViewById(R.id.rel_faq);
        recommendLayout = (RelativeLayout) findViewById(R.id.rel_recommend);
        scheduleLayout = (RelativeLayout) findViewById(R.id.rel_schedule);
        logoutLayout = (RelativeLayout) findViewById(R.id.rel_logout);
        balanceLayout = (RelativeLayout) findViewById(R.id.rel_balance);
        languageLayout = (RelativeLayout) findViewById(R.id.rel_general_language);

        accountText = (TextView) findViewById(R.id.settings_account_tv);
        languageText = (TextView) findViewById(R.id.settings_language_tv);
        scheduleText = (TextView) findViewById(R.id.settings_schedule_tv);
        balanceText = (TextView) findViewById(R.id.settings_balance_tv);
        recommendText = (TextView) findViewById(R.id.settings_recommend_tv);
        faqText = (TextView) findViewById(R.id.settings_faq_tv);
        aboutText = (TextView) findViewById(R.id.settings_about_tv);
        logoutText = (TextView) findViewById(R.id.settings_logout_tv);

        // Each label passes its bundled string resource through Localizer.localize, so the text
        // shown is whatever the Localizer maps that resource string to.
        accountText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_2)));
        languageText.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_9)));
        scheduleText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_3)));
        balanceText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_payment)));
        recommendText.setText(Localizer.getInstance().localize(getResources().getString(R.string.refer_title)));
        faqText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_6)));
        aboutText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_8)));
        logoutText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_11)));

        languageNativeText = (TextView) findViewById(R.id.settings_language_native_tv);
        // Shows the stored language name exactly as preferences return it, without going through
        // the Localizer.
        languageNativeText.setText(appPrefs.getSystemLanguageName());

        aboutLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        // The toolbar's left button shares the same listener; onClick treats its id like back.
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(this);
    }

    private void setupActionBar() {
        titleColor = getToolbarHeight();
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.setting_1)), titleColor);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.rel_account:
                startActivity(new Intent(getApplicationContext(), AccountActivity.class));
                break;
            case R.id.rel_general_language:
                // The extras name this screen as the caller and set the SystemLanguage and Setting
                // flags passed to SelectLanguageActivity.
                Intent intent = new Intent(SettingActivity.this, SelectLanguageActivity.class);
                intent.putExtra("CallingActivity", "SettingActivity");
                intent.putExtra("SystemLanguage", true);
                intent.putExtra("Setting", true);
                startActivity(intent);
                break;
            case R.id.rel_schedule:
                startActivity(new Intent(this, DefineScheduleActivity.class));
                break;
            case R.id.rel_balance:
                startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
                break;
            case R.id.rel_recommend:
                startActivity(new Intent(this, ReferralActivity.class));
                break;
            case R.id.rel_faq:
                // No activity is started here; the FAQ step is handed to ProfileApi.fetchFaqUrl,
                // which is built with this activity.
                new ProfileApi(context, this).fetchFaqUrl();
                break;
            case R.id.rel_about:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                break;
            case R.id.rel_logout:
                logout();
                break;
            case R.id.actionbar_lft_image_btn:
                // Closes the screen, the same as the back key.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * ProviderSession.logout returns before LoginActivity is started, so the login screen opens
     * only after the session logout call has run.
     */
    private void logout() {
        ProviderSession sessionManager = new ProviderSession(getApplicationContext(), this);
        sessionManager.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a LoginActivity already in the task is brought forward and
        // the activities above it are closed; finish then removes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
