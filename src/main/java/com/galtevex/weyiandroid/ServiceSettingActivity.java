/*
 * Shows the services list on a screen whose toolbar gets a back image button: it reuses the
 * activity_services layout and hides its Next button. onResume reloads the Localizer when needed,
 * binds views and builds the toolbar. It then registers the services-updated and services-failed
 * receivers and starts a fetch through a new ProviderRepository; onPause unregisters both.
 * showServices and showAlert are not private, so classes in this package can call them.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galtevex.weyiandroid.adapters.ServiceBubbleAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

public class ServiceSettingActivity extends BaseToolbarActivity implements VisibilityListener {

    /**
     * Service items read by showServices; this class never adds to it.
     */
    ArrayList services = new ArrayList();
    private SettingsManager dataLoader;
    private com.google.android.gms.analytics.p tracker;
    private int navigationIndex;
    private ListView servicesListView;
    private Button nextButton;
    /**
     * Last dialog opened by showAlert, checked before another is opened.
     */
    AlertDialogFragment alertDialog;
    private String activityPrefix = "Activity~";
    /**
     * The tracker label becomes 'Activity~SeviceSetting'.
     */
    private String screenName = "SeviceSetting";
    ProviderRepository servicesLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup analytics
        final AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        // Setup handler for uncaught exception
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // There is no instanceof check here, so each creation wraps whatever default handler is
        // current, including a reporter installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        dataLoader = new SettingsManager(getApplicationContext(), this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_services;
    }

    /**
     * Localizer reload first so labels are localized, then views, toolbar, listeners and
     * receivers, with the fetch last so its reply finds the receivers registered.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Log screen view to analytics
        tracker.a(activityPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

        // Reinitialise Localizer if required
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(dataLoader.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(getApplicationContext(), dataLoader.getSystemLanguageCode() + ".json");
        }

        // Bind views
        bindViews();

        // Setup Customized action bar
        setupActionBar();

        // Setup actionbar click listeners
        setupActionBarListeners();

        // Register receivers
        registerReceivers();

        // Load services
        loadServices();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister all broadcast receivers
        unregisterReceivers();
    }

    /**
     * Only the two services receivers; any receiver added here needs a matching removal in
     * unregisterReceivers.
     */
    private void registerReceivers() {

        // Get updated services when service items have been loaded
        LocalBroadcastManager.getInstance(this).registerReceiver(servicesUpdatedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.servicesUpdated"));

        // Called when services update has failed
        LocalBroadcastManager.getInstance(this).registerReceiver(servicesUpdateFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.servicesUpdateFailed"));
    }

    private void unregisterReceivers() {

        // Unregister broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(servicesUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(servicesUpdateFailedReceiver);
    }

    private void bindViews() {

        // Bind views
        servicesListView = (ListView) findViewById(R.id.lv_services);
        nextButton = (Button) findViewById(R.id.next_service_btn);
        // View.GONE takes the shared layout's Next button out of the layout entirely, so it
        // neither shows nor takes space.
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Shows a back image button instead of the text buttons; its listener is set in
     * setupActionBarListeners.
     */
    private void setupActionBar() {

        navigationIndex = getToolbarHeight();

        // Show back button and title
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.services_1)), navigationIndex);
    }

    private void setupActionBarListeners() {

        // Setup click listeners
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new LeftClickListener(this));
    }

    /**
     * A fresh repository per call; onResume calls this every time, so each return fetches again.
     */
    final void loadServices() {

        // Get instance of services loader
        servicesLoader = new ProviderRepository(getApplicationContext(), this);

        // Get services
        servicesLoader.fetchServices();
    }

    /**
     * An empty list leaves any earlier adapter in place.
     */
    final void showServices() {

        // Set data adapters for list view
        if (services.size() != 0)
            servicesListView.setAdapter(new ServiceBubbleAdapter(this, services));
    }

    /**
     * Built the same way as the services screen's showAlert, but the second button reads ok; a
     * visible dialog makes the call do nothing.
     */
    final void showAlert(String title, String messageText, AlertActionListener listener) {

        // Show the dialog only if it is not already visible
        if (alertDialog == null || !alertDialog.isVisible()) {

            String[] buttonText = new String[2];
            buttonText[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
            buttonText[1] = Localizer.getInstance().localize(getResources().getString(R.string.warning_ok));

            // Get string containing dialog data
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", messageText);
            args.putStringArray("BUTTON TEXT", buttonText);
            args.putBooleanArray("BUTTON RESPONSE", new boolean[] {false, false});

            // Initialize dialog object
            AlertDialogFragment alertDialog = new AlertDialogFragment();
            alertDialog.setArguments(args);
            alertDialog.callback = listener;

            // Create dialog
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alertDialog, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            this.alertDialog = alertDialog;
        }
    }

    /**
     * Runs the base back handling and then finish(), so back closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    // Receives broadcast when services have been retrieved successfully
    private BroadcastReceiver servicesUpdatedReceiver = new ServiceSettingUpdatedReceiver(this);

    private BroadcastReceiver servicesUpdateFailedReceiver = new ServiceSettingUpdateFailedReceiver(this);

    /**
     * Required by VisibilityListener; the toggle state is ignored here.
     */
    @Override
    public void onToggle(boolean isOpen) {
        return;
    }

}
