/*
 * Runs the provider's home screen around a bound WeyiConnection service: attachConnection makes
 * this page the connection's host and listener and starts polling, and the connection then calls
 * back through the WeyiConnectionListener methods, most of which hand their work to the UI thread.
 * refreshUi flattens the connection's four task lists into requestRows and requestContacts, kept
 * index for index, so a tapped row maps back to its task. Session callbacks open and close the
 * waiting, voice, video and chat fragments, whose references are held in fields so a second show
 * is skipped while one is added and the next session starts from fresh instances. Display pages
 * rotate through urlHandler only while the page is in front, and the request rows cover them
 * whenever there are any.
 */
package com.galtevex.weyiandroid;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.RequestListAdapter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ConnectionState;
import com.galtevex.weyiandroid.libs.ContactInfo;
import com.galtevex.weyiandroid.libs.ProviderRepository;
import com.galtevex.weyiandroid.libs.RequestType;
import com.galtevex.weyiandroid.libs.ServiceRequest;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.WeyiConnectionListener;
import com.galtevex.weyiandroid.listeners.HeadsetListener;
import com.galtevex.weyiandroid.listeners.IRemoteService;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.receivers.HeadsetStateReceiver;
import com.galtevex.weyiandroid.services.NotificationService;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.twilio.conversations.IncomingInvite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The provider's main page. It binds WeyiConnection and NotificationService, attaches itself to
 * the connection as host and listener, and starts searching. Requests from the poll show as rows;
 * picking one asks to accept or decline it. The session dialogs (waiting, voice call, video call,
 * text chat, DPT text task) are hosted here. It also shows today's schedule with an availability
 * switch, the display pages the server sends and a network-issue panel.
 */
public class MainPageActivityLite extends BaseToolbarActivity implements WeyiConnectionListener,
        HeadsetListener, VisibilityListener, View.OnClickListener {

    /**
     * Tag passed to Logger2 by onHeadsetChanged and logError.
     */
    private static final String LOG_TAG = "Weyi-MainPageActivityLite.";
    /**
     * Prepended to every schedule and foreground action name here, so the result must equal the
     * senders' and receivers' action strings exactly or the broadcasts are missed.
     */
    private static final String ACTION_PREFIX = "com.galtevex.weyiandroid.provider.";
    /** Time each display page stays before the next one is shown. */
    private static final long URL_ROTATION_MS = 30000L;

    /** While true (the page is not in front) the loading overlay is not shown. */
    static boolean dialogsSuppressed = false;

    // Dialogs
    /** The loading overlay ("AlertFinish"): an AlertDialogFragment without arguments or buttons. */
    AlertDialogFragment timeFormatHelper;
    /**
     * The single warning dialog; showWarning dismisses the previous one before adding a new one,
     * so only one is up at a time.
     */
    AlertDialogFragment warningFragment;
    /**
     * Shared by showAlertDialog and showDismissableDialog; a new dialog is only made when this one
     * is null or not visible, so a second request while one shows is dropped.
     */
    private AlertDialogFragment alertDialog;
    /**
     * Accept/decline dialog of a picked row; while it is added, further picks are ignored.
     */
    private AlertDialogFragment requestDialog;
    /**
     * Shown after a non-DPT reservation is confirmed; the button, badge and call-time callbacks
     * below update it and do nothing while it is null.
     */
    WaitingConfirmationDialog waitingFragment;
    /**
     * Voice call dialog made in onCallConnected; set back to null once the call ends, so the next
     * connect builds a fresh one.
     */
    private CallConnectedFragment callFragment;
    private VideoCallFragment videoFragment;
    private TextChatFragment textChatFragment;
    /**
     * Text-task dialog for DPT requests; its connection is handed over through a static field of
     * TextChatDialogFragment before it is built.
     */
    private TextChatDialogFragment dptChatFragment;

    // Views
    CompoundButton scheduleSwitch;
    /**
     * Both schedule lines are recoloured by updateScheduleColors: dark blue with working hours
     * today, silver without.
     */
    TextView scheduleLine1;
    TextView scheduleLine2;
    private TextView scheduleTitle;
    /**
     * Holds the request rows through requestAdapter; it starts invisible and refreshUi shows it
     * only while there are rows.
     */
    ListView scheduleList;
    /**
     * Shows the display pages; hidden while any request row exists.
     */
    WebView urlWebView;
    /**
     * Starts GONE in bindViews, together with internetIssueButton.
     */
    View applicationStatusView;
    Button internetIssueButton;

    // Helpers and services
    ProviderRepository notificationRegistrar;
    SettingsManager userSession;
    IRemoteService notificationSettings;
    /**
     * Only cleared in onDestroy here.
     */
    boolean serviceBound;
    /**
     * Stays null until it is filled from outside this class; attachConnection, refreshUi,
     * readIntent and onDestroy check it for null first.
     */
    WeyiConnection connection;
    /**
     * Taken from the "ProviderInService" extra, or "" when the extra is absent.
     */
    String providerInService;
    MainPageActivityLite activityInstance;
    /**
     * Set to the time of creation in onCreate; calendarEnd is not set in this class.
     */
    Calendar calendarStart;
    Calendar calendarEnd;
    /**
     * Gets message 4608 first 6000 ms after creation; onDestroy removes any pending one.
     */
    MainDateHandler delayedHandler;
    /**
     * Gets message 12288 at once from onCreate; onDestroy removes any pending one.
     */
    MainHandler notificationHandler;
    boolean debugEnabled;

    private MainServiceConnection connectionServiceConnection;
    private MainRemoteServiceConnection remoteServiceConnection;
    /**
     * Result of bindService; unbindService is only called when this is true, because unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean connectionBound;
    private boolean notificationBound;
    /**
     * Registered through LocalBroadcastManager, so it must be unregistered through it as well, as
     * onDestroy does.
     */
    private MainScheduleReceiver scheduleReceiver;
    private HeadsetStateReceiver headsetReceiver;

    // Request rows and the connection's tasks they stand for, index for index
    private RequestListAdapter requestAdapter;
    /**
     * The adapter's backing list; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private final ArrayList<ServiceRequest> requestRows = new ArrayList<ServiceRequest>();
    /**
     * Element i is the task behind requestRows element i; both lists are cleared and filled
     * together to keep that pairing.
     */
    private final ArrayList<ContactInfo> requestContacts = new ArrayList<ContactInfo>();

    // Display pages
    private ArrayList<String> displayUrls = new ArrayList<String>();
    /**
     * Index of the next page to load; showNextUrl wraps it to 0 when it runs past the end.
     */
    private int urlIndex = 0;
    /**
     * Every rotation runnable is posted here, so removeCallbacksAndMessages(null) stops the
     * rotation in one call.
     */
    private Handler urlHandler;

    // Text chat during a session
    private boolean chatActive = false;
    /**
     * Stored by onTextSessionPending and handed to the chat fragment as its serviceId.
     */
    private int pendingTextSessionId;
    /**
     * Stored by onTextSessionPending and handed to the chat fragment as its sessionId.
     */
    private int pendingTextBlockId;

    private Tracker tracker;
    private String screenPrefix = "Activity~";
    private String screenName = "MainPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the layout from getLayoutResource is in place before bindViews looks up
        // views.
        super.onCreate(savedInstanceState);

        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Wraps the current default handler, so crashes are reported and then passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        activityInstance = this;
        debugEnabled = AppConfig.isDebugBuild(getApplicationContext());
        // The connection is still null here, so a call extra in the starting intent is ignored;
        // only providerInService is read.
        readIntent(getIntent());

        userSession = new SettingsManager(getApplicationContext(), this);
        notificationRegistrar = new ProviderRepository(getApplicationContext(), this);

        bindViews();

        // Created on the main thread, so its posts run on the UI thread.
        urlHandler = new Handler();
        notificationHandler = new MainHandler(this);
        delayedHandler = new MainDateHandler(this);
        calendarStart = Calendar.getInstance();

        // Schedule broadcasts come through LocalBroadcastManager, as their senders use it.
        scheduleReceiver = new MainScheduleReceiver(this);
        IntentFilter scheduleFilter = new IntentFilter();
        scheduleFilter.addAction(ACTION_PREFIX + "todaysWorkscheduleFetch");
        scheduleFilter.addAction(ACTION_PREFIX + "todaysWorkscheduleRetrieved");
        scheduleFilter.addAction(ACTION_PREFIX + "todaysWorkscheduleRetrieveFailed");
        scheduleFilter.addAction(ACTION_PREFIX + "todaysWorkscheduleOptionsUpdated");
        scheduleFilter.addAction(ACTION_PREFIX + "todaysWorkscheduleOptionsUpdateFailed");
        // Unregistered in onDestroy through the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(scheduleReceiver, scheduleFilter);

        // The headset receiver casts the context it receives to HeadsetListener, so it is always
        // handed this activity, whichever context the broadcast arrives on.
        headsetReceiver = new HeadsetStateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the activity instead of the given context, so the cast to HeadsetListener
                // inside the receiver holds.
                super.onReceive(MainPageActivityLite.this, intent);
            }
        };
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_FOUND);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // A normal system registration, unlike the schedule receiver; onDestroy unregisters it.
        registerReceiver(headsetReceiver, headsetFilter);

        // The notification service gives the private notification id; the connection service
        // polls for requests and runs the sessions.
        remoteServiceConnection = new MainRemoteServiceConnection(this);
        // The bind result is kept so onDestroy only unbinds what was bound.
        notificationBound = bindService(new Intent(this, NotificationService.class), remoteServiceConnection, Context.BIND_AUTO_CREATE);
        connectionServiceConnection = new MainServiceConnection(this);
        connectionBound = bindService(new Intent(this, WeyiConnection.class), connectionServiceConnection, Context.BIND_AUTO_CREATE);

        // Today's schedule now, then the day check every 6 s and the notification id check.
        sendScheduleFetchBroadcast();
        // The message code is what the date handler switches on.
        delayedHandler.sendMessageDelayed(Message.obtain(delayedHandler, 4608), 6000L);
        notificationHandler.sendMessage(Message.obtain(notificationHandler, 12288));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_page;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newer intent.
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike in onCreate, the connection may exist by now, so an incoming call extra is passed
        // on to it.
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName(screenPrefix + screenName);
        // Reports a screen view under "Activity~MainPage" on each resume.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reinitialise Localizer if required
        if (Localizer.getInstance().needsReload()) {
            Localizer.getInstance().setLanguage(userSession.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(getApplicationContext(), userSession.getSystemLanguageCode() + ".json");
        }
        // Run on each resume so a language change elsewhere shows here on return.
        setupTexts();

        // Cleared before the broadcast, so the loading overlay may show again as soon as others
        // learn the page is in front.
        dialogsSuppressed = false;
        // Sent with the system sendBroadcast, not LocalBroadcastManager, so only receivers
        // registered with the system get it.
        sendBroadcast(new Intent(ACTION_PREFIX + "mainPageInForeground"));

        // Back from a finished session (e.g. the rating): go online again.
        if (connection != null && connection.state == ConnectionState.Finish && connection.serviceListener == this)
            attachConnection();

        // Rotation was stopped in onPause; it restarts after one full 30 s period rather than at
        // once.
        if (!displayUrls.isEmpty())
            urlHandler.postDelayed(new MainRefreshRunnableC(this), URL_ROTATION_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogsSuppressed = true;
        // A null token removes every pending rotation runnable.
        urlHandler.removeCallbacksAndMessages(null);
        sendBroadcast(new Intent(ACTION_PREFIX + "mainPageInBackground"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        urlHandler.removeCallbacksAndMessages(null);
        // Only the two message codes posted in onCreate are removed.
        delayedHandler.removeMessages(4608);
        notificationHandler.removeMessages(12288);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scheduleReceiver);
        unregisterReceiver(headsetReceiver);

        // Leaving the page takes the provider offline, unless a newer page took the connection.
        if (connection != null && connection.serviceListener == this) {
            // Clearing the listener stops callbacks into a destroyed activity.
            connection.serviceListener = null;
            // isFinishing is false when the activity is only being recreated, for example on
            // rotation, so the provider then stays online.
            if (isFinishing())
                connection.disconnect();
        }
        if (connectionBound)
            unbindService(connectionServiceConnection);
        if (notificationBound)
            unbindService(remoteServiceConnection);
        serviceBound = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TextChatFragment starts the camera (2) and the gallery (3) through this activity.
        if ((requestCode == 2 || requestCode == 3) && textChatFragment != null)
            textChatFragment.onActivityResult(requestCode, resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void readIntent(Intent intent) {
        String inService = intent.getStringExtra("ProviderInService");
        // An absent extra becomes "", so later string checks need no null test.
        providerInService = (inService != null) ? inService : "";

        // A client's call rings in through the voice device's incoming intent (TwilioVoiceClient).
        Connection incoming = intent.getParcelableExtra(Device.EXTRA_CONNECTION);
        // Both must be present; with no connection yet the call is dropped.
        if (incoming != null && connection != null)
            connection.onIncomingConnection((Device) intent.getParcelableExtra(Device.EXTRA_DEVICE), incoming);
    }

    /*** VIEWS
     */

    private void bindViews() {
        scheduleTitle = (TextView) findViewById(R.id.schedule_title);
        scheduleLine1 = (TextView) findViewById(R.id.schedule_line_1);
        scheduleLine2 = (TextView) findViewById(R.id.schedule_line_2);
        scheduleSwitch = (CompoundButton) findViewById(R.id.schedule_switch);
        // updateScheduleColors disables the switch while setting it, so this listener can tell its
        // own changes from the user's.
        scheduleSwitch.setOnCheckedChangeListener(new MainCheckedChangeListener(this));

        applicationStatusView = findViewById(R.id.applicationStatusView);
        internetIssueButton = (Button) findViewById(R.id.InternetIssueButton);
        internetIssueButton.setOnClickListener(this);
        applicationStatusView.setVisibility(View.GONE);
        // Both hidden at start; the panel runnables show and hide them later.
        internetIssueButton.setVisibility(View.GONE);

        // The adapter is given requestRows itself, which is why refreshUi edits that list in place
        // and calls notifyDataSetChanged.
        requestAdapter = new RequestListAdapter(this, requestRows, this);
        scheduleList = (ListView) findViewById(R.id.request_list);
        scheduleList.setAdapter(requestAdapter);
        // Invisible until refreshUi finds rows.
        scheduleList.setVisibility(View.INVISIBLE);

        urlWebView = (WebView) findViewById(R.id.url_webview);
        urlWebView.getSettings().setJavaScriptEnabled(true);
        urlWebView.setWebViewClient(new MainWebViewClient(this));
        urlWebView.setVisibility(View.INVISIBLE);

        // Both toolbar text buttons go to onClick, which tells them apart by id.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(this);
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(this);
    }

    private void setupTexts() {
        // The button labels and title are set on each resume, so they follow the current language.
        showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.setting_1)), R.id.actionbar_lft_text_btn);
        showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.todaysch_1)), R.id.actionbar_rt_text_btn);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.main_page_title)), getToolbarHeight());

        scheduleTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.todaysch_1)));
        internetIssueButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.network_issue_alert_1)));
    }

    /**
     * The toolbar's left button opens the settings, the right one today's schedule options; the
     * network-issue button explains the issue.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_lft_text_btn:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.actionbar_rt_text_btn:
                startActivity(new Intent(this, TodayScheduleActivity.class));
                break;
            case R.id.InternetIssueButton:
                // The warning's OK button runs MainDialogDismissCallbackB.
                showWarning(text(R.string.warning_title), text(R.string.network_error), new MainDialogDismissCallbackB(this));
                break;
            default:
                break;
        }
    }

    /*** CONNECTION
     */

    /**
     * Makes this page the connection's host and listener and goes online (polls for requests).
     */
    void attachConnection() {
        // Nothing happens before the service has provided the connection.
        if (connection == null)
            return;
        connection.hostActivity = this;
        connection.appContext = getApplicationContext();
        // From here on the connection's callbacks come to this page; onDestroy clears it only
        // while it is still this page.
        connection.serviceListener = this;
        connection.startSearching();
    }

    /**
     * Rebuilds the request rows from the connection's lists.
     */
    void refreshUi() {
        // Both lists are cleared together to keep their indices paired.
        requestRows.clear();
        requestContacts.clear();
        if (connection != null) {
            // Rows appear in this order: taskList, pendingTasks, reservedList, then waitingList.
            addRequests(connection.taskList);
            addRequests(connection.pendingTasks);
            addRequests(connection.reservedList);
            addRequests(connection.waitingList);
        }
        // Must run on the UI thread, which is why callbacks reach this method through
        // refreshUiLater.
        requestAdapter.notifyDataSetChanged();

        // Rows cover the display pages; with no rows the pages show again.
        if (requestRows.isEmpty()) {
            // runOnUiThread runs at once when already on the UI thread, so these show/hide steps
            // happen in order with the rebuild.
            runOnUiThread(new MainHideScheduleListRunnable(this));
            if (!displayUrls.isEmpty())
                runOnUiThread(new MainShowWebViewRunnable(this));
        } else {
            runOnUiThread(new MainShowViewRunnable(this));
            runOnUiThread(new MainHideWebViewRunnable(this));
        }
    }

    /**
     * A null list adds nothing, so the four lists may each be absent.
     */
    private void addRequests(ArrayList<ContactInfo> tasks) {
        if (tasks == null)
            return;
        for (ContactInfo task : tasks) {
            ServiceRequest row = new ServiceRequest();
            row.requestType = task.requestType;
            row.photo = task.profileImage;
            row.typeName = task.type;
            row.name = task.name;
            row.language1 = task.fromLanguage;
            row.language2 = task.toLanguage;
            row.detail = task.info;
            row.buttonText = task.actionDisplay;
            // A task whose action is not allowed shows a disabled button.
            row.disabled = !task.allowAction;
            requestRows.add(row);
            // Added right after its row, so requestContacts.get(i) is the task of row i.
            requestContacts.add(task);
        }
    }

    private void refreshUiLater() {
        // Listener callbacks may come off the UI thread; the rebuild and adapter change must run
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    /**
     * A picked row asks whether to accept or decline that request.
     */
    public void selectRequest(ServiceRequest request) {
        // A row object from before the last rebuild may not be found; -1 then makes the pick do
        // nothing.
        int index = requestRows.indexOf(request);
        if (index < 0)
            return;
        ContactInfo task = requestContacts.get(index);

        // Only one accept/decline dialog at a time; picks while it is added are ignored.
        if (requestDialog != null && requestDialog.isAdded())
            return;

        // The three labelled lines read like "type: Video", "name: …", "languages:
        // English---Spanish", each label localized.
        String details = text(R.string.service_cell_1) + ": " + task.type + "\n"
                + text(R.string.service_cell_2) + ": " + task.name + "\n"
                + text(R.string.service_cell_3) + ": " + task.fromLanguage + "---" + task.toLanguage;
        // The task's info is added as a fourth line only when it is non-null and not empty.
        if (task.info != null && !task.info.equals(""))
            details = details + "\n" + task.info;

        // First button declines, second accepts (AlertButtonListener crosses them into
        // MainTokenCallback's onSecondAction / onFirstAction). Accept reports true to onToggle.
        requestDialog = showDialog(text(R.string.request_dialog_title), details,
                new String[]{text(R.string.warning_no), text(R.string.warning_yes)},
                new boolean[]{false, true}, new MainTokenCallback(this, task), "Request Dialog");
    }

    /*** DISPLAY PAGES
     */

    /**
     * Loads the next display page into the web view and schedules the one after it.
     */
    void showNextUrl() {
        // Clears any pending rotation first, so only one rotation chain ever runs.
        urlHandler.removeCallbacksAndMessages(null);
        // With no pages left the web view is hidden and the rotation stops.
        if (displayUrls.isEmpty()) {
            runOnUiThread(new MainHideWebViewRunnable(this));
            return;
        }
        // With 2 pages: index 0 loads, then 1, then 2 is past the end and wraps to 0.
        if (urlIndex >= displayUrls.size())
            urlIndex = 0;
        urlWebView.loadUrl(displayUrls.get(urlIndex));
        urlIndex++;
        // The pages only show when no request row covers them.
        if (requestRows.isEmpty())
            runOnUiThread(new MainShowWebViewRunnable(this));
        // A single page is loaded once and not re-posted, since it would only reload itself.
        if (displayUrls.size() > 1)
            urlHandler.postDelayed(new MainRefreshRunnableB(this), URL_ROTATION_MS);
    }

    /**
     * A link whose host is none of the display pages' hosts leads outside.
     */
    boolean containsOutside(String url) {
        // With no pages, or a link without a host (getHost gives null), no host matches and the
        // link counts as outside.
        String host = Uri.parse(url).getHost();
        for (String shown : displayUrls) {
            String shownHost = Uri.parse(shown).getHost();
            // The host comparison ignores case.
            if (shownHost != null && shownHost.equalsIgnoreCase(host))
                return false;
        }
        return true;
    }

    /*** TODAY'S SCHEDULE
     */

    void sendScheduleFetchBroadcast() {
        // Sent locally, which is also how scheduleReceiver is registered, and the fetch action is
        // in its filter too.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_PREFIX + "todaysWorkscheduleFetch"));
    }

    /**
     * Working hours today show in dark blue with the switch on; none show grey with it off. The
     * switch is set while disabled, so no option is sent for it.
     */
    void updateScheduleColors(ArrayList<?> schedule) {
        // A null or empty schedule counts as no working hours today.
        boolean working = (schedule != null) && !schedule.isEmpty();
        int color = getResources().getColor(working ? R.color.theme_darkblue : R.color.silver);
        scheduleLine1.setTextColor(color);
        scheduleLine2.setTextColor(color);

        boolean enabled = scheduleSwitch.isEnabled();
        scheduleSwitch.setEnabled(false);
        scheduleSwitch.setChecked(working);
        // Restores the enabled state read before, so the temporary disable does not stick.
        scheduleSwitch.setEnabled(enabled);
    }

    /*** DIALOGS
     */

    private AlertDialogFragment showDialog(String title, String text, String[] buttonText, boolean[] buttonResponse,
                                           AlertActionListener listener, String tag) {
        // The argument keys are plain strings and must be spelled as AlertDialogFragment reads
        // them.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TEXT", text);
        args.putStringArray("BUTTON TEXT", buttonText);
        // One entry per button; onToggle gets the pressed button's entry, so true shows the
        // loading overlay.
        args.putBooleanArray("BUTTON RESPONSE", buttonResponse);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        // The listener is set on the instance, not in the arguments.
        dialog.callback = listener;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(dialog, tag);
        // commitAllowingStateLoss lets dialogs open from callbacks that arrive after
        // onSaveInstanceState without an IllegalStateException.
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Two buttons, "no" first and "yes" second; "yes" calls the listener's onFirstAction.
     */
    public void showAlertDialog(String title, String text, AlertActionListener listener) {
        // A new dialog is made only when none is showing.
        if (alertDialog == null || !alertDialog.isVisible()) {
            alertDialog = showDialog(title, text,
                    new String[]{Localizer.getInstance().localize(getResources().getString(R.string.warning_no)),
                            Localizer.getInstance().localize(getResources().getString(R.string.warning_yes))},
                    new boolean[]{false, false}, listener, "Alert Dialog");
        }
    }

    /**
     * One "OK" button, which calls the listener's onSecondAction and closes the dialog.
     */
    public void showDismissableDialog(String title, String text, AlertActionListener listener) {
        if (alertDialog == null || !alertDialog.isVisible()) {
            // One button, whose false entry means pressing it never shows the overlay.
            alertDialog = showDialog(title, text,
                    new String[]{Localizer.getInstance().localize(getResources().getString(R.string.warning_ok))},
                    new boolean[]{false}, listener, "Alert Dialog");
        }
    }

    private void showWarning(final String title, final String text, final AlertActionListener listener) {
        // Posted to the UI thread because callers may be connection callbacks on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous warning is closed first, so only the newest shows.
                if (warningFragment != null && warningFragment.isAdded())
                    warningFragment.dismissAllowingStateLoss();
                warningFragment = showDialog(title, text,
                        new String[]{Localizer.getInstance().localize(getResources().getString(R.string.warning_ok))},
                        new boolean[]{false}, listener, "Warning Dialog");
            }
        });
    }

    private String text(int resId) {
        // Every label here is the resource string passed through Localizer, so the strings act as
        // keys to the loaded language file.
        return Localizer.getInstance().localize(getResources().getString(resId));
    }

    private void dismiss(DialogFragment dialog) {
        // Only a dialog that is added is dismissed; null or never-shown ones are skipped.
        if (dialog != null && dialog.isAdded())
            dialog.dismissAllowingStateLoss();
    }

    void dismissAllDialogs() {
        // Run inline, not posted, so this method must be called on the UI thread.
        new MainDismissAlertRunnable(this).run();
        dismiss(warningFragment);
        dismiss(alertDialog);
        dismiss(requestDialog);
        dismissSessionDialogs();
    }

    private void dismissSessionDialogs() {
        // Calls are ended through their fragments before the fields are cleared, so the audio or
        // video is hung up and not just hidden.
        if (callFragment != null && callFragment.isAdded())
            callFragment.endCall();
        if (videoFragment != null && videoFragment.isAdded())
            videoFragment.endCall();
        dismiss(textChatFragment);
        dismiss(dptChatFragment);
        dismiss(waitingFragment);
        // Cleared so the next session builds fresh fragments instead of reusing ended ones.
        callFragment = null;
        videoFragment = null;
        textChatFragment = null;
        dptChatFragment = null;
        waitingFragment = null;
        // Reset so a pending text session in the next session can raise the badge again.
        chatActive = false;
    }

    /**
     * Gets the buttonResults entry of a pressed dialog button; only accepting a request reports
     * true, and the loading overlay then shows until the connection answers.
     */
    @Override
    public void onToggle(boolean isVisible) {
        // false entries do nothing; there is no path here that hides the overlay.
        if (isVisible)
            runOnUiThread(new MainAlertFragmentRunnable(this));
    }

    /*** SESSION DIALOGS
     */

    private void showFragment(DialogFragment fragment, String tag) {
        // Unlike showDialog, no open transition is set.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    private void showWaitingDialog() {
        // A second confirmation while the dialog is up does not stack another.
        if (waitingFragment != null && waitingFragment.isAdded())
            return;
        waitingFragment = new WaitingConfirmationDialog();
        waitingFragment.mainPage = this;
        // Reads the current task from the connection field.
        waitingFragment.serviceInfo = connection.currentTask;
        showFragment(waitingFragment, "WaitingConfirmation");
    }

    private void showVideoCall() {
        // Skipped while a video dialog is already added.
        if (videoFragment != null && videoFragment.isAdded())
            return;
        videoFragment = new VideoCallFragment();
        videoFragment.activity = this;
        videoFragment.connection = connection;
        videoFragment.contactInfo = connection.currentTask;
        showFragment(videoFragment, "VideoCall");
    }

    private void showDptChat() {
        if (dptChatFragment != null && dptChatFragment.isAdded())
            return;
        // The fragment reads its connection from this static field, so it is set before the
        // fragment is built.
        TextChatDialogFragment.connection = connection;
        dptChatFragment = new TextChatDialogFragment();
        dptChatFragment.parentActivity = this;
        showFragment(dptChatFragment, "DPTTextChat");
    }

    /**
     * Opens the text chat of the current task (menu button of the waiting dialog).
     */
    public void handleTextRequest() {
        // Without a current task there is no chat to open.
        if (connection == null || connection.currentTask == null)
            return;
        if (textChatFragment != null && textChatFragment.isAdded())
            return;
        TextChatFragment.connection = connection;
        textChatFragment = new TextChatFragment();
        textChatFragment.mainPageActivity = this;
        textChatFragment.provider = connection.currentTask;
        // The ids stored by onTextSessionPending; 0 if none arrived yet.
        textChatFragment.serviceId = pendingTextSessionId;
        textChatFragment.sessionId = pendingTextBlockId;
        // Opening the chat clears the pending-message badge.
        if (waitingFragment != null)
            waitingFragment.setBadgeVisible(false);
        showFragment(textChatFragment, "TextChat");
    }

    /**
     * Shows the text chat again (text button during a call), keeping its messages.
     */
    public void resumeTextSession() {
        // With no fragment a new chat is opened; a fragment that exists but was removed is
        // re-added, keeping its messages.
        if (textChatFragment == null) {
            handleTextRequest();
        } else if (!textChatFragment.isAdded()) {
            showFragment(textChatFragment, "TextChat");
        }
    }

    /**
     * Opening a chat also hides the badge; closing one only lowers the flag.
     */
    public void setChatActive(boolean active) {
        chatActive = active;
        if (active && waitingFragment != null)
            waitingFragment.setBadgeVisible(false);
    }

    /**
     * The provider ended the call; the argument is the call's length in seconds. The call is hung
     * up and the waiting dialog shows the time.
     */
    public void onReconnecting(long callSeconds) {
        // Both call fields are cleared first, so a late failure callback finds no call to end.
        callFragment = null;
        videoFragment = null;
        if (waitingFragment != null) {
            waitingFragment.updateCallTime(callSeconds);
            waitingFragment.showCallFinished();
        }
        // Timing of the listen phase restarts through the connection.
        if (connection != null)
            connection.startListenTimer();
    }

    /**
     * The video conversation failed after the given seconds. Once the provider has ended the call
     * (onReconnecting counted its time), the conversation's end changes nothing.
     */
    public void onDisconnectTimeout(long callSeconds) {
        // Nothing to do if the call was already ended, for example by onReconnecting.
        if (videoFragment == null)
            return;
        if (videoFragment.isAdded())
            videoFragment.endCall();
        videoFragment = null;
        if (waitingFragment != null) {
            waitingFragment.updateCallTime(callSeconds);
            waitingFragment.showCallEnded();
        }
    }

    private void endCallFromRemote(final boolean failed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 marks that no call dialog was open, so the waiting dialog keeps its time.
                long seconds = -1;
                if (callFragment != null && callFragment.isAdded())
                    seconds = callFragment.endCall();
                callFragment = null;
                if (waitingFragment != null) {
                    if (seconds >= 0)
                        waitingFragment.updateCallTime(seconds);
                    // A failed call shows "ended", a normal hang-up "finished".
                    if (failed)
                        waitingFragment.showCallEnded();
                    else
                        waitingFragment.showCallFinished();
                }
            }
        });
    }

    private void finishSessionUi(final boolean rate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: overlay, session dialogs, rows rebuilt, then the rating screen on
                // top.
                new MainDismissAlertRunnable(MainPageActivityLite.this).run();
                dismissSessionDialogs();
                refreshUi();
                if (rate)
                    startActivity(new Intent(MainPageActivityLite.this, RatingActivity.class));
            }
        });
    }

    /*** WeyiConnectionListener
     */

    @Override
    public void onServiceListStarted() {
        // The poll started, so the network-issue panel is hidden.
        runOnUiThread(new MainHidePanelRunnable(this));
    }

    @Override
    public void onPollRequested() {
        // Shows the network-issue panel while a poll is asked for.
        runOnUiThread(new MainShowPanelRunnable(this));
    }

    @Override
    public void onDataRefreshed(boolean needsRefresh) {
        // The flag is ignored; each call rebuilds all rows.
        refreshUiLater();
    }

    @Override
    public void onTaskUpdated(int taskId, int taskType) {
        refreshUiLater();
    }

    @Override
    public void onTick() {
        refreshUiLater();
    }

    @Override
    public void onDisplayUrls(JSONObject urls) {
        // Parsed on the calling thread, so the UI thread only swaps the finished list in.
        final ArrayList<String> next = new ArrayList<String>();
        // A missing "URLs" array gives an empty list, which leaves no pages to show.
        JSONArray list = urls.optJSONArray("URLs");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                String url = list.optString(i, "");
                // Empty strings are skipped: an array of three strings with one empty gives two
                // pages.
                if (!url.equals(""))
                    next.add(url);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayUrls = next;
                // The new list always starts from its first page.
                urlIndex = 0;
                urlHandler.post(new MainRefreshRunnableA(MainPageActivityLite.this));
            }
        });
    }

    /**
     * A recovered DPT task (provider still in service) reopens its text task.
     */
    public void onTaskReady(WeyiConnection connection) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is closed before the text task opens.
                new MainDismissAlertRunnable(MainPageActivityLite.this).run();
                showDptChat();
            }
        });
    }

    /**
     * The server accepted the reservation: a DPT task opens its text task; any other task waits
     * for the client, and a video task also opens the video call.
     */
    @Override
    public void onConfirmed(final WeyiConnection connection) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MainDismissAlertRunnable(MainPageActivityLite.this).run();
                // The DPT check comes first; a DPT task never gets the waiting dialog.
                if (connection.currentTask != null && connection.currentTask.requestType == RequestType.DPTRequest) {
                    showDptChat();
                } else {
                    showWaitingDialog();
                    // A video task gets both the waiting dialog and the video call over it.
                    if (connection.currentTask != null && connection.currentTask.isVideo)
                        showVideoCall();
                }
            }
        });
    }

    /**
     * Reserving the request failed; the connection searches again by itself.
     */
    public void onRequestFailed() {
        // The overlay from accepting is closed before the warning shows.
        runOnUiThread(new MainDismissAlertRunnable(this));
        showWarning(text(R.string.warning_title), text(R.string.unknown_error), new MainDialogDismissCallbackA(this));
    }

    public void onNextActionReceived() {
        // The waiting dialog's first button is hidden once the next action is received and shown
        // again if it failed.
        if (waitingFragment != null)
            waitingFragment.hideFirstButton();
    }

    public void onNextActionFailed() {
        if (waitingFragment != null)
            waitingFragment.showFirstButton();
    }

    public void onOtherPartyOffline() {
        // The second button shows while the other party is offline and hides when they return.
        if (waitingFragment != null)
            waitingFragment.showSecondButton();
    }

    public void onOtherPartyOnline() {
        if (waitingFragment != null)
            waitingFragment.hideSecondButton();
    }

    /**
     * A text chat is waiting for the provider; the waiting dialog shows its badge.
     */
    public void onTextSessionPending(int textSessionId, int textBlockId) {
        // The ids are stored even without a waiting dialog, so a later chat uses them.
        pendingTextSessionId = textSessionId;
        pendingTextBlockId = textBlockId;
        if (!chatActive && waitingFragment != null)
            waitingFragment.setBadgeVisible(true);
    }

    /**
     * The client's call is ringing in.
     */
    @Override
    public void onMessage(String from) {
        // Nothing shows without a waiting dialog.
        if (waitingFragment != null)
            waitingFragment.showCallReceived(from);
    }

    @Override
    public void onCallConnected(WeyiConnection connection) {
        // Copied into a final local so the anonymous Runnable can read it.
        final WeyiConnection active = connection;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting dialog's progress is hidden once the call is up.
                if (waitingFragment != null && waitingFragment.progressView != null)
                    new MainHideProgressRunnable(MainPageActivityLite.this).run();
                // A second connect while the call dialog is added is ignored.
                if (callFragment != null && callFragment.isAdded())
                    return;
                callFragment = new CallConnectedFragment();
                callFragment.activity = MainPageActivityLite.this;
                callFragment.connection = active;
                showFragment(callFragment, "CallConnected");
            }
        });
    }

    @Override
    public void onCallDisconnected(WeyiConnection connection) {
        // Normal hang-up from the other side.
        endCallFromRemote(false);
    }

    @Override
    public void onCallFailed(WeyiConnection connection) {
        // Same path as a hang-up, but the waiting dialog shows "ended" instead of "finished".
        endCallFromRemote(true);
    }

    /**
     * The last call is over and the provider listens again.
     */
    @Override
    public void onCallEnded(WeyiConnection connection) {
        // Nothing shows without a waiting dialog.
        if (waitingFragment != null)
            waitingFragment.showListening();
    }

    @Override
    public void onIncomingInvite(final IncomingInvite invite) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the video dialog if needed and runs the pending commit at once, so the
                // fragment is attached before it handles the invite.
                if (videoFragment == null || !videoFragment.isAdded()) {
                    showVideoCall();
                    getSupportFragmentManager().executePendingTransactions();
                }
                videoFragment.handleIncomingInvite(invite);
            }
        });
    }

    /**
     * The session ended (request finished or killed): its dialogs close and the rating opens.
     * Searching starts again when this page is back in front.
     */
    @Override
    public void onCallRinging(WeyiConnection connection) {
        // Handled like onCompleted: dialogs close and the rating opens.
        finishSessionUi(true);
    }

    @Override
    public void onCompleted() {
        finishSessionUi(true);
    }

    /**
     * The client cancelled or reopened the request. The connection stops, and the dialog's button
     * goes online again.
     */
    public void onSessionAborted() {
        // Disconnects first, so the UI is torn down with the connection already stopped.
        if (connection != null)
            connection.disconnect();
        finishSessionUi(false);
        showWarning(text(R.string.warning_title), text(R.string.cancelled), new MainRetryCallback(this));
    }

    @Override
    public void onConnectionStatus(WeyiConnection connection, String sessionName) {
        // No rating here; the warning's text is the sessionName passed in.
        finishSessionUi(false);
        showWarning(text(R.string.warning_title), sessionName, new MainRetryCallback(this));
    }

    @Override
    public void onReady() {
        // The overlay and the network-issue panel both close once the connection is ready.
        runOnUiThread(new MainDismissAlertRunnable(this));
        runOnUiThread(new MainHidePanelRunnable(this));
    }

    /**
     * The token is no longer valid: the dialog's button goes back through the splash screen.
     */
    @Override
    public void onLoggedOut() {
        runOnUiThread(new MainDismissAlertRunnable(this));
        // The warning's button runs MainSplashRedirectCallback.
        showWarning(text(R.string.login_warning_title), text(R.string.toast_authorization_error_1), new MainSplashRedirectCallback(this));
    }

    @Override
    public void onVersionUpdateRequired(String newVersion, String downloadLink) {
        // The title ends with the new version; the body is the download link string.
        showWarning(text(R.string.version_title) + newVersion, downloadLink, new MainDialogDismissCallbackC(this));
    }

    /*** HeadsetListener
     */

    /**
     * A plugged headset takes the call audio from the speakerphone.
     */
    @Override
    public void onHeadsetChanged(boolean plugged) {
        Logger2.getInstance().log("Headset " + (plugged ? "plugged" : "unplugged"), 'i', LOG_TAG, false);
        if (plugged) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Only plugging in changes the audio; unplugging leaves the speakerphone as it is.
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /*** ERROR LOGGING
     */

    void logError(Exception e, String message, boolean toServer, boolean toConsole) {
        // A null, empty or single-space message is treated as no message.
        if (message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" ")) {
            // Without toServer the entry is the formatted exception plus the message; with it the
            // exception's own message comes first and the caller's follows after "(CONT)".
            if (!toServer)
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', LOG_TAG, true);
            else
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', LOG_TAG, true);
        } else {
            // With no message, the entry is the formatted exception plus its own message.
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', LOG_TAG, true);
        }
        // Each call also sends an analytics exception hit whose fatal flag is toConsole.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(toConsole).build());
    }
}
