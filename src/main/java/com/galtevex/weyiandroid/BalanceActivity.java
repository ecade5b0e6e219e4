/*
 * Shows a payment settings screen with two localized rows, the app version and a back button.
 * Views, texts and listeners are set up again on every resume. The first row gets a
 * TopUpClickListener, the second a BalanceReloadClickListener and the toolbar back button a
 * BalanceCloseListener, each built with this activity. A BalanceWeblinkReceiver for the
 * weblinkRetrieved action is registered in onResume and unregistered in onPause. Errors go to the
 * log and to analytics through logError.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

public class BalanceActivity extends BaseToolbarActivity {



    //Analytics
    private String screenPrefix = "Activity~";
    /**
     * Joined with screenPrefix to give the screen name "Activity~Balance", which is sent on every
     * resume.
     */
    private String screenName = "Balance";
    private Tracker analytics;

    //Global
    Context context;
    private TextView versionLabel;
    private RelativeLayout privacyLayout,termsLayout;
    private TextView privacyText, termsText;
    private SettingsManager session;

    ProfileApi profileSync;

    //Button Menu
    private int menuId;
    boolean paymentRequested;

    //BroadcastReceiver
    private BroadcastReceiver weblinkReceiver = new BalanceWeblinkReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = ((AnalyticsApplication) getApplication()).getTracker();
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A CrashReporter is installed only when the current default handler is not already one,
        // so creating this activity again does not wrap one reporter inside another.
        if (!(currentHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analytics,
                    currentHandler, getApplicationContext()));
        }

        this.context = getApplicationContext();
        this.session = new SettingsManager(context, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.setScreenName(screenPrefix + screenName);
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(session.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, session.getSystemLanguageCode() + ".json");
        }
        // Runs in this order on every resume; views are found again, and the rows and back button
        // get new listener objects each time.
        this.initActionBar();
        this.initViews();
        this.initEmpty();
        this.initBackButton();

        //Register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtevex.weyiandroid.provider.weblinkRetrieved");
        LocalBroadcastManager.getInstance(this).registerReceiver(weblinkReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weblinkReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return  R.layout.actvity_legal;
    }

    private void initViews() {
        versionLabel = (TextView) findViewById(R.id.version_label);
        // The privacy and terms fields hold the two payment rows, labelled setting_payment_1 and
        // setting_payment_2 below.
        privacyLayout = (RelativeLayout) findViewById(R.id.legal_privacy_app);
        termsLayout = (RelativeLayout) findViewById(R.id.legal_terms_app);
        privacyText = (TextView) findViewById(R.id.legal_privacy_app_tv);
        termsText = (TextView) findViewById(R.id.legal_terms_app_tv);

        privacyText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_payment_1)));
        termsText.setText(Localizer.getInstance().localize(getResources().getString(R.string.setting_payment_2)));

        privacyLayout.setOnClickListener(new TopUpClickListener(this));
        termsLayout.setOnClickListener(new BalanceReloadClickListener(this));


        PackageInfo packageInfo;
        try {
            // Flags 0 asks for the basic package info; the label is the localized version title
            // followed directly by versionName, with no separator added.
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.version_title)) + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is only logged, and the version label keeps
            // its layout text.
            logError(e,null,false,false);
        }
    }

    private void initEmpty() {

    }
    private void initActionBar() {
        // The toolbar height is stored in menuId and passed to showTitle as its second argument.
        menuId = getToolbarHeight();

        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.setting_payment)), menuId);
    }
    private void initBackButton() {
        // The toolbar back button is handled by a BalanceCloseListener built with this activity.
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new BalanceCloseListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }




    /**
     * Builds one of three log messages. A non-blank additionalMessage ("" and a single space count
     * as blank) follows the formatted exception, with e.getMessage() and a "(CONT)" line added
     * when continuing is true; otherwise the message is the formatted exception plus
     * e.getMessage(). The only caller passes null, false, false.
     */
    private void logError(Exception e, String additionalMessage, boolean continuing, boolean isFatal){
        if(additionalMessage!=null && !additionalMessage.equalsIgnoreCase("") && !additionalMessage.equalsIgnoreCase(" ")){
            if(!continuing){
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+additionalMessage, 'e', "Weyi-"+"BalanceActivity", true);
            }
            else{
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+e.getMessage() + "\n(CONT): "+additionalMessage, 'e', "Weyi-"+"BalanceActivity", true);
            }

        }
        else{
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+e.getMessage(), 'e', "Weyi-"+"BalanceActivity", true);

        }


        // Each error is also reported to analytics as an exception hit, marked fatal only when
        // isFatal is true.
        analytics.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }

}
