/*
 * Shows the provider's services in a list and offers dialogs and error logging around it, while
 * broadcast results are handled by six receiver objects built with this activity. onResume reloads
 * the Localizer when needed, binds the list and the Next button, and builds the toolbar. It then
 * registers receivers for services updated and failed, promo get and failed, and registration
 * complete and failed, and starts a fetch through a new ProviderRepository; onPause unregisters
 * the same six. showServices, the three dialog builders and logError are not private, so classes
 * in this package can call them. The back key is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ListView;

import com.galtevex.weyiandroid.adapters.ServiceBubbleAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

public class ServiceActivity extends BaseToolbarActivity implements VisibilityListener {

    /**
     * Service items read by showServices; this class never adds to it, and it starts empty.
     */
    ArrayList services = new ArrayList();
    private SettingsManager dataLoader;
    private com.google.android.gms.analytics.p tracker;
    /**
     * Holds getToolbarHeight(), passed as the second argument of showTitle.
     */
    private int navigationIndex;
    private ListView servicesListView;
    /**
     * Each dialog kind keeps its own reference in alertDialog, yesNoDialog or retryDialog, so one
     * kind on screen does not stop another from opening.
     */
    private AlertDialogFragment alertDialog;
    private String activityPrefix = "Activity~";
    private String screenName = "Service";
    /**
     * Replaced by a new ProviderRepository on every loadServices call.
     */
    ProviderRepository servicesLoader;
    Button nextServiceButton;
    private AlertDialogFragment yesNoDialog;

    AlertDialogFragment retryDialog;
    ServiceActivity serviceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup analytics
        final AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        // Setup handler for uncaught exception
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            // The instanceof check keeps a second reporter from wrapping the first when this
            // screen is created again.
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        serviceActivity = this;

        // Used only for the system language code when the Localizer reloads.
        dataLoader = new SettingsManager(getApplicationContext(), this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_services;
    }

    /**
     * Order matters here. The Localizer reload comes first so every localized label below uses the
     * current language. Views are bound before their listeners are set, and receivers are
     * registered before loadServices starts the fetch, so its reply finds them listening.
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

        // Placeholder
        placeholder();

        // Setup actionbar click listeners
        setupActionBarListeners();

        // Register receivers
        registerReceivers();

        // Load services
        loadServices();
    }

    /**
     * Unregisters the six receivers registered in onResume; onResume registers them again each
     * time.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unregister all broadcast receivers
        unregisterReceivers();
    }

    /**
     * The six receiver objects registered here are the ones unregisterReceivers removes; adding a
     * receiver here needs a matching removal there.
     */
    private void registerReceivers() {

        // Get updated services when service items have been loaded
        LocalBroadcastManager.getInstance(this).registerReceiver(servicesUpdatedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.servicesUpdated"));

        // Called when services update has failed
        LocalBroadcastManager.getInstance(this).registerReceiver(servicesUpdateFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.servicesUpdateFailed"));

        // Called when promo has been retrieved
        LocalBroadcastManager.getInstance(this).registerReceiver(promoReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.promoget"));

        // Called when promo retrieval has failed
        LocalBroadcastManager.getInstance(this).registerReceiver(promoFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.promogetFailed"));

        // Called when registration completes
        LocalBroadcastManager.getInstance(this).registerReceiver(registerCompleteReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.registerComplete"));

        // Called when registration fails
        LocalBroadcastManager.getInstance(this).registerReceiver(registerFailedReceiver, new IntentFilter("com.galtevex.weyiandroid.provider.registerCompleteFailed"));
    }

    private void unregisterReceivers() {

        // Unregister broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(servicesUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(servicesUpdateFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registerCompleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registerFailedReceiver);
    }

    private void bindViews() {

        // Bind views
        servicesListView = (ListView) findViewById(R.id.lv_services);
        nextServiceButton = (Button) findViewById(R.id.next_service_btn);
        // The Next button under the list uses ServiceRetryClickListener, while the toolbar's right
        // button, also labelled Next, uses ServiceRightClickListener.
        nextServiceButton.setOnClickListener(new ServiceRetryClickListener(this));
        nextServiceButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)));
    }

    private void setupActionBar() {

        navigationIndex = getToolbarHeight();

        // Show left and right text buttons, and title
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.translation_certificate_5)), R.id.actionbar_lft_text_btn);
        showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)), R.id.actionbar_rt_text_btn);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.services_1)), navigationIndex);
    }

    private void setupActionBarListeners() {

        // Setup click listeners
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ServiceCancelClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ServiceRightClickListener(this));
    }

    /**
     * Builds a fresh repository on each call, and onResume calls this every time, so each return
     * to the screen fetches the services again.
     */
    final void loadServices() {

        // Get instance of services loader
        servicesLoader = new ProviderRepository(getApplicationContext(), this);

        // Get services
        servicesLoader.fetchServices();
    }

    /**
     * An empty list leaves any earlier adapter in place; a non-empty one gets a new adapter over
     * the same list object.
     */
    final void showServices() {

        // Set data adapters for list view
        if (services.size() != 0)
            servicesListView.setAdapter(new ServiceBubbleAdapter(this, services));
    }

    /**
     * Builds an AlertDialogFragment whose arguments carry TITLE, TEXT, BUTTON TEXT (index 0 'no',
     * index 1 'yes') and a two-entry BUTTON RESPONSE array; the listener goes straight into the
     * fragment's callback field. A dialog still visible makes the call do nothing; a dismissed or
     * never-opened one lets a new one be built.
     */
    final void showAlert(String title, String messageText, AlertActionListener listener) {

        // Show the dialog only if it is not already visible
        if (alertDialog == null || !alertDialog.isVisible()) {

            String[] buttonText = new String[2];
            buttonText[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
            buttonText[1] = Localizer.getInstance().localize(getResources().getString(R.string.warning_yes));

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
            // Commits even after the activity has saved its state, for example when a broadcast
            // arrives late, instead of throwing IllegalStateException; the dialog is then not
            // restored with the saved state.
            transaction.commitAllowingStateLoss();
            // Stored after the commit so the next call's visibility check looks at this dialog.
            this.alertDialog = alertDialog;
        }
    }

    /**
     * Same construction and labels as showAlert, tracked in yesNoDialog so it is guarded
     * separately from the plain alert.
     */
    final void showYesNoAlert(String title, String messageText, AlertActionListener listener) {

        // Show the dialog only if it is not already visible
        if (yesNoDialog == null || !yesNoDialog.isVisible()) {

            String[] buttonText = new String[2];
            buttonText[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
            buttonText[1] = Localizer.getInstance().localize(getResources().getString(R.string.warning_yes));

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
            this.yesNoDialog = alertDialog;
        }
    }

    /**
     * Same construction as showAlert, but the second button reads retry and the dialog is tracked
     * in retryDialog.
     */
    final void showRetryAlert(String title, String messageText, AlertActionListener listener) {

        // Show the dialog only if it is not already visible
        if (retryDialog == null || !retryDialog.isVisible()) {

            String[] buttonText = new String[2];
            buttonText[0] = Localizer.getInstance().localize(getResources().getString(R.string.warning_no));
            buttonText[1] = Localizer.getInstance().localize(getResources().getString(R.string.retry));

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
            this.retryDialog = alertDialog;
        }
    }

    /**
     * Empty override: the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void placeholder() {
    }

    // Receives broadcast when services have been retrieved successfully
    private BroadcastReceiver servicesUpdatedReceiver = new ServicesUpdatedReceiver(this);

    private BroadcastReceiver servicesUpdateFailedReceiver = new ServicesUpdateFailedReceiver(this);

    private BroadcastReceiver promoReceiver = new PromoGetReceiver(this);

    private BroadcastReceiver promoFailedReceiver = new PromoGetFailedReceiver(this);

    private BroadcastReceiver registerCompleteReceiver = new ServiceRegisterCompleteReceiver(this);

    private BroadcastReceiver registerFailedReceiver = new RegisterFailedReceiver(this);

    /**
     * Required by VisibilityListener; this screen ignores the toggle state.
     */
    @Override
    public void onToggle(boolean isOpen) {
        // Do nothing
        return;
    }

    /**
     * A blank description (null, empty or one space) logs the exception message alone. Otherwise
     * isException chooses between the description alone and the exception message followed by a
     * '(CONT): ' line with the description. Each call then passes the formatted exception and
     * isError to the tracker, under the log tag 'Weyi-SeviceActivity.'.
     */
    final void logError(Exception exception, String errorDesc, boolean isException, boolean isError) {

        // Log error/exceptions
        if (errorDesc == null || errorDesc.equalsIgnoreCase("") || errorDesc.equalsIgnoreCase(" ")) {

            // Just log exception
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e', "Weyi-SeviceActivity.", true);

            // Log description, with the exception message if requested
        } else {
            if (!isException)
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + errorDesc, 'e', "Weyi-SeviceActivity.", true);
            else
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + errorDesc, 'e', "Weyi-SeviceActivity.", true);
        }

        // Log error to analytics
        tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), exception)).a(isError).a());
    }
}
