/*
 * Keeps a TCP link to a notification server alive from a sticky Android service and turns text
 * read from it into status-bar notifications or the WeyiNotification activity. start reads
 * settings, registers the main-page and connectivity receivers, starts the LooperThread, then
 * either connects (stored registration id and active network) or requests an id, and sets a
 * 15-minute alarm. checkConnectionStatus is the central check, run on connectivity broadcasts and
 * every 15 s by the handler thread; it re-registers, reconnects or pings. retrieveTcpMessage
 * answers control words and routes JSON messages through handleIncomingMessage. start must run
 * before any check, since it sets connectivityManager and lastDeviceId.
 */
package com.galtevex.weyiandroid.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AndroidRuntimeException;
import android.view.Display;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.MainPageActivityLite;
import com.galtevex.weyiandroid.WeyiNotification;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.events.ServiceEvent;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.JsonBuilder;
import com.galtevex.weyiandroid.listeners.RemoteServiceStub;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.receivers.NotificationServiceCheckReceiver;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    boolean running = false;
    /**
     * Connection whose output stream sendTcpMessage writes to; checkConnectionStatus uses
     * isConnected and isClosed on it to choose between a ping and a reconnect, and several error
     * paths set it to null.
     */
    Socket socket;
    /**
     * Returned from onBind; reports hasPrivateId and privateNotificationId to bound clients.
     */
    public final RemoteServiceStub binder = new ServiceBinder(this);
    /**
     * Recreated at the top of start, launchNotificationActivity and checkConnectionStatus before
     * its settings are read.
     */
    SettingsManager serverClient;
    /**
     * True once a registration id is known; runTcpClient connects only when it is set and
     * otherwise requests an id. Cleared when the server address setting changes.
     */
    Boolean hasPrivateId = false;
    /**
     * When true, type 1 messages skip the visibility test and always become a status-bar
     * notification.
     */
    Boolean foreground = false;
    /**
     * Id loaded from settings in start, cleared on a server address change, returned by
     * ServiceBinder.getStatus.
     */
    String privateNotificationId;
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Resent to the server by retrieveTcpMessage whenever the server answers "Failed".
     */
    String failureMessage;
    private int reconnectAttempts = 0;
    private int attemptCount = 0;
    private int errorCount = 0;
    private boolean debugMode;
    /**
     * start disconnects a running instance before replacing it; checkConnectionStatus creates one
     * if it is null.
     */
    SocketClient socketClient;
    /**
     * Server address setting as last seen; checkConnectionStatus compares the stored value with it
     * to detect a server change.
     */
    String lastDeviceId;
    private NetworkInfo networkInfo;
    /**
     * Set in start and dereferenced in checkConnectionStatus without a null test.
     */
    private ConnectivityManager connectivityManager;
    /**
     * LooperThread driving the 15-second check loop; replaced on each start.
     */
    private Thread handlerThread;
    /**
     * Request code of the repeating check alarm's PendingIntent.
     */
    private int alarmRequestCode = 111;
    private int wakeRequestCode = 222;
    private Tracker tracker;
    /**
     * Set when a server address change forces a new id request.
     */
    boolean tokenChanged = false;
    PendingCheck pendingCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be AnalyticsApplication; any other class
        // throws ClassCastException here.
        AnalyticsApplication application = (AnalyticsApplication) getApplicationContext();
        tracker = application.getTracker();
        // Installs CrashReporter as the process-wide default handler, passing it the previous
        // handler and the tracker.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
        // onStartCommand also calls start, so a service launched with startService runs it twice
        // in a row.
        start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdown();
    }

    /**
     * Undoes start: unregisters both receivers, closes the socket and client, interrupts the check
     * thread and stops the service.
     */
    private void shutdown() {
        Logger2.getInstance().log("Weyi Notification Service has been shutdown...", 'w', "Weyi-NotificationSrv", true);

        // Must match the registerReceiver calls in start(). Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mainPageReceiver);
        unregisterReceiver(connectivityReceiver);

        // A null socket throws NullPointerException into the general catch; any failure is logged
        // and the field is cleared.
        try {
            socket.close();
            socketClient.disconnect();
        } catch (IOException ex) {
            logException(ex, "Unable to close Notification Socket", true, false, true);
            socket = null;
        } catch (Exception ex) {
            socket = null;
            logException(ex, "Unable to close Notification Socket", true, false, true);
        }

        if (handlerThread != null) handlerThread.interrupt();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.getInstance().log("Weyi Notification Service has been bound...", 'i', "Weyi-NotificationSrv", false);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.getInstance().log("Weyi Notification Service has been started...", 'i', "Weyi-NotificationSrv", true);

        start();
        // START_STICKY asks Android to recreate the service after it is killed; the redelivered
        // call carries a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Brings the service to a connected state from current settings. Receivers and
     * connectivityManager are set up before startHandlerThread, because the thread's first check,
     * 15 s later, uses connectivityManager.
     */
    public void start() {

        serverClient = new SettingsManager(getApplicationContext(), null);

        // Baseline against which checkConnectionStatus detects a server change.
        lastDeviceId = serverClient.getNotificationServerIp();

        if (AppConfig.isDebugBuild(getApplication().getBaseContext())) debugMode = true;

        // Stops the old client before the new one replaces it, so a repeated start does not leave
        // the old connection running.
        if (socketClient != null && socketClient.running) socketClient.disconnect();
        socketClient = new SocketClient(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtevex.weyiandroid.provider.mainPageInBackground");
        filter.addAction("com.galtevex.weyiandroid.provider.mainPageInForeground");
        registerReceiver(mainPageReceiver, filter);
        // Each start registers both receivers again; shutdown unregisters each once.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active; then no connection is attempted here and the periodic
        // check retries later.
        networkInfo = connectivityManager.getActiveNetworkInfo();

        startHandlerThread();

        // An empty stored id means none has been issued yet; any other value is used as the
        // private id.
        if (!serverClient.getRegistrationId().equalsIgnoreCase("")) {
            Logger2.getInstance().log("Have WeyiPrivateNotifactionID...", 'v', "Weyi-NotificationSrv", false);
            privateNotificationId = serverClient.getRegistrationId();
            hasPrivateId = true;

            if (networkInfo != null) {
                if (networkInfo.isConnectedOrConnecting()) {
                    Logger2.getInstance().log("Have Connection...", 'v', "Weyi-NotificationSrv", false);
                    runTcpClient();
                }
            }

        } else {
            Logger2.getInstance().log("Retrieving WeyiPrivateNotificationID...", 'v', "Weyi-NotificationSrv", false);
            // With no id there is nothing to connect with, so one is requested; the flag false
            // marks a normal request, not one after a server change.
            requestNotificationId(false);
        }

        // Scheduled on every start path, including when no network is up.
        scheduleServiceCheck();
    }

    /**
     * Initialized with the instance, so it exists before start registers it for the two main-page
     * broadcasts.
     */
    private BroadcastReceiver mainPageReceiver = new MainPageStateReceiver(this);

    /**
     * Check if the application is the current running process and in the foreground.
     */

    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        ActivityManager.RunningAppProcessInfo foregroundApp = appProcesses.get(0);
        if (foregroundApp.importance == 100 && foregroundApp.processName.equalsIgnoreCase(context.getPackageName())) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
            return true;
        }
        return false;
    }

    /**
     * Check if the application is the current running process and in the foreground and has complete visibility on the device.
     */

    public static boolean isAppVisible(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        ActivityManager.RunningAppProcessInfo foregroundApp = appProcesses.get(0);
        if (foregroundApp.importance == 100 && foregroundApp.processName.equalsIgnoreCase(context.getPackageName())) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);

            return !km.inKeyguardRestrictedInputMode();
        }
        return false;
    }

    private void runTcpClient() {
        // Every fresh connect or id request starts with the reconnect counter at zero.
        reconnectAttempts = 0;

        if (hasPrivateId) {
            Logger2.getInstance().log("runTcpClient: About to run TCP CLient. ", 'w', "Weyi-NotificationSrv", true);
            Logger2.getInstance().log("About to start SocketThread...", 'd', "Weyi-NotificationSrv", false);
            socketClient.connect();
        } else {
            Logger2.getInstance().log("runTcpClient: No WeyiPrivateNotificationId has been established yet. Will retry in 15secs...", 'w', "Weyi-NotificationSrv", true);
            requestNotificationId(false);
        }
    }

    /**
     * Writes the text without a newline and flushes. The text "2", compared ignoring case, is
     * never written. A null socket only logs; I/O errors are logged and the socket is left as it
     * is.
     */
    private void sendTcpMessage(String serverResponse, boolean queue) {

        if (!serverResponse.equalsIgnoreCase("2")) {
            try {

                if (socket != null) {

                    // A new writer wraps the stream on every call and is never closed, because
                    // closing a PrintWriter closes the socket's stream and so the socket.
                    PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                    writer.print(serverResponse);
                    writer.flush();

                    String messageType;

                    // Debug builds log at level 'i', release builds at 'd'; the text is the same
                    // apart from a space.
                    if (debugMode) {
                        if (!serverResponse.equalsIgnoreCase("1")) {
                            messageType = "Sending TCP Message: " + serverResponse;
                            Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);
                        } else {
                            messageType = "Sending TCP Message: " + serverResponse;
                            Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);
                        }
                    } else {
                        messageType = "Sending TCP Message:" + serverResponse;
                        Logger2.getInstance().log(messageType, 'd', "Weyi-NotificationSrv", true);
                    }

                } else {
                    // Only debug builds include the unsent text in the log.
                    if (debugMode)
                        Logger2.getInstance().log("sendTcpMessage: Notification Socket is null, unable to send message: " + serverResponse, 'w', "Weyi-NotificationSrv", true);
                    else
                        Logger2.getInstance().log("sendTcpMessage: Notification Socket is null, unable to send message.", 'w', "Weyi-NotificationSrv", true);
                }

            } catch (UnknownHostException ex) {
                logException(ex, "sendTcpMessage: Unable to find host for Notification Socket", true, false, true);
            } catch (IOException ex) {
                logException(ex, "sendTcpMessage: IOException error occurred with the Notification Socket", true, false, true);
            } catch (Exception ex) {
                logException(ex, "sendTcpMessage: Unexpected exception error with Notification Socket", true, false, true);
            }
        }
    }

    /**
     * messageCode is the JSON Id. Integer.parseInt throws NumberFormatException on a non-numeric
     * id, and that exception is not a JSONException, so it propagates past retrieveTcpMessage's
     * handler.
     */
    private void handleIncomingMessage(String messageCode, String jsonMessage, String additionalInfo) {
        int msgNum = Integer.parseInt(messageCode);

        switch (msgNum) {
            case 0:
                Logger2.getInstance().log("Message Id (0) received...", 'i', "Weyi-NotificationSrv", false);
                break;
            case 1:

                // If the main page is not in front: with the app visible and a display on, a
                // status-bar notification is enough; otherwise the screen is woken and the
                // WeyiNotification activity is launched.
                if (!foreground) {
                    Logger2.getInstance().log("Message Id (1), Creating a Notification...", 'i', "Weyi-NotificationSrv", false);
                    if (isAppVisible(getApplicationContext()) && isScreenOn2()) {
                        Logger2.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Weyi-NotificationSrv", false);
                        showNotification(jsonMessage, additionalInfo);
                    } else {
                        // Partial wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the
                        // activity launch; it is released right after startActivity returns.
                        acquireWakeLock(getApplicationContext());
                        Logger2.getInstance().log("handleIncomingMessage: Pushing WeyiNotification...", 'w', "Weyi-NotificationSrv", true);
                        launchNotificationActivity(jsonMessage, additionalInfo);

                        releaseWakeLock(getApplicationContext());
                    }
                } else {
                    Logger2.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Weyi-NotificationSrv", false);
                    showNotification(jsonMessage, additionalInfo);
                }

                break;
            case 2:
                Logger2.getInstance().log("Message Id (2) received...", 'i', "Weyi-NotificationSrv", false);
                break;
            case 3:
                Logger2.getInstance().log("Message Id (3) received...", 'i', "Weyi-NotificationSrv", false);
                break;
            case 4:
                Logger2.getInstance().log("Message Id (4) received...", 'i', "Weyi-NotificationSrv", false);
                break;
            // Type 20 always posts a status-bar notification, whatever the app state.
            case 20:
                Logger2.getInstance().log("Message Id (1), Creating a Notification...", 'i', "Weyi-NotificationSrv", false);
                Logger2.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Weyi-NotificationSrv", false);
                showNotification(jsonMessage, additionalInfo);
                break;
            // Unknown codes are only logged; the caller still acknowledges them with OK.
            default:
                Logger2.getInstance().log("Message Id (Default)...", 'i', "Weyi-NotificationSrv", false);
                break;
        }
    }

    /**
     * On API 20 (KITKAT_WATCH) and later, true if any display is in a state other than STATE_OFF,
     * so a dozing display counts as on; earlier versions ask the deprecated
     * PowerManager.isScreenOn.
     */
    public boolean isScreenOn2() {
        boolean screenOn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }

        } else {

            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            screenOn = pm.isScreenOn();

        }

        return screenOn;
    }


    /**
     * Posts under the fixed id 123654, so a new notification replaces one still showing. Tapping
     * opens MainPageActivityLite in a new task, and auto-cancel removes the notification.
     */
    private void showNotification(String notificationTitle, String notificationMsg) {

        Context localView = getBaseContext();

        Intent intentAction = new Intent(Intent.ACTION_VIEW);
        intentAction.setClass(getApplicationContext(), MainPageActivityLite.class);
        intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code is System.nanoTime truncated to int, so each call usually gets its own
        // PendingIntent instead of reusing an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(localView, (int) System.nanoTime(), intentAction, 0);

        //Build notification
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(localView);
        builder.setSmallIcon(R.drawable.weyi_gcm_logo).setContentTitle(notificationTitle).setContentText(notificationMsg).setTicker(notificationTitle).setAutoCancel(true);

        Uri alarmSound;

        if (isAppVisible(getApplicationContext())) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Blue light 500 ms on, 500 ms off.
        builder.setLights(Color.BLUE, 500, 500);
        // The first value is the initial delay, then on/off pairs: 500 delay, then four 500 ms
        // pulses each followed by 500 ms off, 4.5 s in all.
        long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
        builder.setVibrate(pattern);
        builder.setSound(alarmSound);

        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) localView.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(123654, builder.build());
        Logger2.getInstance().log("Notification complete...", 'v', "Weyi-NotificationSrv", false);
    }

    /**
     * Does nothing while the settings report isInService. Otherwise it starts WeyiNotification
     * with the message under extra key "1016" and the extra text under "1017".
     */
    private void launchNotificationActivity(String message, String additionalInfo) {

        serverClient = new SettingsManager(getApplicationContext(), null);
        if (!serverClient.isInService()) {
            Intent notification = new Intent(getApplicationContext(), WeyiNotification.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context such as this service.
            notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!isAppForeground(getApplicationContext()))
                Logger2.getInstance().log("FLAG_ACTIVITY_CLEAR_TASK", 'w', "Weyi-NotificationSrv", true);

            notification.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            notification.putExtra("1016", message);
            notification.putExtra("1017", additionalInfo);

            try {
                getApplicationContext().startActivity(notification);
            } catch (AndroidRuntimeException ex) {
                // Reported as fatal with no message, so the exception's own message is logged and
                // a service-check broadcast is sent.
                logException(ex, null, false, true, true);
            }

            Logger2.getInstance().log("Notification Activity launched...", 'v', "Weyi-NotificationSrv", false);
        }
    }

    private void startHandlerThread() {
        // Each start replaces the check thread with a new LooperThread, interrupting the previous
        // one.
        if (handlerThread != null) handlerThread.interrupt();

        handlerThread = new LooperThread(this);
        handlerThread.start();
    }

    private void requestNotificationId(boolean isECWTR) {
        Logger2.getInstance().log("Retrieving a Notification ID...", 'i', "Weyi-NotificationSrv", true);
        // The answer goes to NotificationIdCallback with isECWTR, which checkConnectionStatus
        // passes as true after a server address change.
        serverClient.requestWithHandler(new NotificationIdCallback(this, isECWTR), "WEYIServer/DeviceToken");
    }

    /**
     * Handles one text message from the socket; null or empty text is ignored. Control words,
     * ignoring case: OK and P only log, Failed resends failureMessage, Ping is answered OK,
     * Refresh is ignored. Anything else must be a JSON object with non-null Id, Msg and
     * AdditionalInfo. Example: {"Id":"1","Msg":"Hi","AdditionalInfo":"x"} calls
     * handleIncomingMessage("1","Hi","x") and then sends OK; malformed text gets Failed.
     */
    void retrieveTcpMessage(String jsonMsg) {

        String messageType;

        if (jsonMsg != null && !jsonMsg.equalsIgnoreCase("")) {

            try {

                if (jsonMsg.equalsIgnoreCase("OK")) {
                    if (debugMode) {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);
                    } else {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'd', "Weyi-NotificationSrv", false);
                    }
                } else if (jsonMsg.equalsIgnoreCase("Failed")) {
                    if (debugMode) {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);
                    } else {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'd', "Weyi-NotificationSrv", false);
                    }

                    sendTcpMessage(failureMessage, true);

                } else if (jsonMsg.equalsIgnoreCase("Ping")) {
                    if (debugMode) {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);
                    } else {
                        messageType = "Notification received from InputStream: " + jsonMsg;
                        Logger2.getInstance().log(messageType, 'd', "Weyi-NotificationSrv", false);
                    }
                    //Server wants to know if we are still there...
                    sendTcpMessage("OK", false);
                } else if (jsonMsg.equalsIgnoreCase("Refresh")) {
                    // A plain refresh needs no handling
                } else if (jsonMsg.equalsIgnoreCase("P")) {
                    messageType = "Notification received from InputStream: " + jsonMsg;
                    Logger2.getInstance().log(messageType, 'd', "Weyi-NotificationSrv", true);
                } else {

                    messageType = "Notification received from InputStream: " + jsonMsg;
                    Logger2.getInstance().log(messageType, 'i', "Weyi-NotificationSrv", true);

                    boolean isGoodJson = false;
                    JsonBuilder jsonBuilder = new JsonBuilder(getApplicationContext());
                    Object notificationObj = jsonBuilder.buildJson(jsonMsg);

                    isGoodJson = jsonBuilder.isParsed() && jsonBuilder.isJsonObject();

                    if (isGoodJson) {
                        JSONObject json = (JSONObject) notificationObj;

                        // isNull is true both for a missing key and for a JSON null value.
                        if (!json.isNull("Id") && !json.isNull("Msg") && !json.isNull("AdditionalInfo")) {
                            String id = json.getString("Id");
                            String msg = json.optString("Msg", "");
                            String additionalInfo = json.optString("AdditionalInfo", "");

                            handleIncomingMessage(id, msg, additionalInfo);

                            sendTcpMessage("OK", false);
                        } else {
                            sendTcpMessage("Failed", false);
                            Logger2.getInstance().log("JSON ID is null: " + jsonMsg, 'w', "Weyi-NotificationSrv", true);
                        }
                    } else {
                        sendTcpMessage("Failed", false);

                        Logger2.getInstance().log("Message is not a proper JSON file: " + jsonMsg, 'w', "Weyi-NotificationSrv", true);
                    }

                }
            } catch (JSONException ex) {
                logException(ex, "RetrieveTcpMessage(onPost): JSONException occurred while handling Notification Socket", true, false, true);
                // A JSON error while reading the fields is also answered with Failed, so the
                // server always gets a reply.
                sendTcpMessage("Failed", false);
            }

            // DelayRefresh is not a control word above, so it is first parsed as JSON and answered
            // Failed; here the socket is then closed and the client restarted.
            if (jsonMsg.equalsIgnoreCase("DelayRefresh")) {
                try {
                    socket.close();
                    reconnect(true);
                } catch (IOException ex) {
                    logException(ex, "RetrieveTcpMessage(inBackground): IOException error occurred with the Notification Socket.", true, false, true);
                    socket = null;
                }
            }
        }
    }

    /**
     * Stops a running client; with runClient true it connects again, or requests an id, through
     * runTcpClient, while false leaves it down until a later check.
     */
    private void reconnect(boolean runClient) {
        if (socketClient.running) {
            socketClient.disconnect();
        }
        if (runClient) {
            runTcpClient();

        }
    }

    /**
     * This method will be used when the ConnectivityReceiver registers a change in our Connection Status. This method is also called periodically to check the
     * current status.
     */

    final void checkConnectionStatus() {
        // Called on the main thread from ConnectivityReceiver and on the LooperThread from
        // SocketCheckHandler, so its field updates happen on both threads.
        serverClient = new SettingsManager(getApplicationContext(), null);

        // A changed server address invalidates the id: it is cleared in memory and in settings,
        // and a new one is requested with flag true. The socket is not touched in this pass.
        if (!serverClient.getNotificationServerIp().equalsIgnoreCase(lastDeviceId)) {
            lastDeviceId = serverClient.getNotificationServerIp();
            privateNotificationId = null;
            serverClient.setRegistrationId("");
            hasPrivateId = false;

            requestNotificationId(true);

            tokenChanged = true;
        } else {
            // Same server, but the current id differs from the stored one, so the stored id is
            // registered with the server.
            if (!serverClient.getCurrentRegistrationId().equalsIgnoreCase(serverClient.getRegistrationId()))
                registerDevice();

            networkInfo = connectivityManager.getActiveNetworkInfo();

            // No active network: the client is disconnected and stays down until a later check
            // finds a network.
            if (networkInfo == null) {
                Logger2.getInstance().log("manualNetworkCheckForStatus: NetworkInfo is returning a null object reference. Closing threads and sockets till connection is re-established...", 'w', "Weyi-NotificationSrv", true);
                reconnect(false);
            } else {
                // Network up: a missing client is created and run, a stopped client is started,
                // and a running one is pinged when its socket is open and connected; otherwise it
                // is reconnected.
                if (networkInfo.isConnectedOrConnecting() || networkInfo.isConnected()) {
                    if (socketClient != null) {
                        if (socketClient.running) {
                            if (socket != null) {
                                if (socket.isConnected() && !socket.isClosed()) {
                                    // A live socket without an id still needs one; with an id the
                                    // "2" ping goes through sendTcpMessage, which drops that text.
                                    if (!hasPrivateId)
                                        requestNotificationId(false);
                                    else
                                        sendTcpMessage("2", true);

                                } else if (socket.isClosed()) {
                                    reconnect(true);
                                } else {
                                    reconnect(true);
                                }

                            } else {
                                reconnect(true);
                            }
                        } else {
                            runTcpClient();
                        }
                    } else {
                        socketClient = new SocketClient(this);
                        runTcpClient();
                    }
                } else {
                    reconnect(false);
                }

            }
        }
    }

    /**
     * Static, so it is shared across instances; each acquireWakeLock overwrites it, and
     * releaseWakeLock releases the most recent lock.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * This method will acquire a wakelock that wakes up the device in the event the screen is off.
     */

    public static void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Timed acquire: the lock drops itself after 3000 ms if it is not released sooner.
        wakeLock.acquire(3000);
        wakeLock.setReferenceCounted(false);
    }

    private void releaseWakeLock(Context context) {
        try {
            wakeLock.release();
        } catch (Exception ex) {
            //Exception was thrown, log exception as non-fatal exception and break from this method
            logException(ex, "Exception thrown when attempting to release WakeLock", true, false, false);
        }
    }

    /**
     * Sets a repeating ELAPSED_REALTIME alarm that broadcasts CHECK_NOTIFICATION_SERVICE to
     * NotificationServiceCheckReceiver now and every 15 minutes. ELAPSED_REALTIME does not wake a
     * sleeping device, so a due alarm waits until the device wakes.
     */
    private void scheduleServiceCheck() {
        try {
            new ServiceEvent(0.0F, 0.0F, "ServiceAlarm", null, null, 1, null, null);
            Logger2.getInstance().log("Attempting to set the AlarmManager to periodically check Notification Service...", 'i', "Weyi-NotificationSrv", true);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(getApplicationContext(), NotificationServiceCheckReceiver.class);
            alarmIntent.setAction("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE");
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0));

            // FLAG_UPDATE_CURRENT with the same request code and intent returns the same
            // PendingIntent on each start, so setRepeating replaces the earlier alarm rather than
            // adding another.
            PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pIntent);
            Logger2.getInstance().log("AlarmManager has been set. Notification Service will be checked periodically...", 'i', "Weyi-NotificationSrv", true);
        } catch (Exception ex) {
            logException(ex, "Service WakeCheck failed to set the AlarmManager for checking the Notification Service", true, false, true);
        }
    }

    /**
     * Logs an exception to the Google Analytics API and the unified logging architecture.
     *
     * @param e                Exception to log
     * @param m                Additional message to log to Catlogs
     * @param logException     boolean, true=also log the exception message, false use only the additional message
     * @param isFatal          boolean, true reports a fatal exception and broadcasts a Notification Service check, false is just an exception
     * @param forceStopService not used
     */
    final void logException(Exception e, String m, boolean logException, boolean isFatal, boolean forceStopService) {

        // A null, empty or single-space message falls back to the exception's own message.
        // Otherwise logException chooses the message alone, or the exception message followed by a
        // "(CONT)" line with the message.
        if (m == null || m.equalsIgnoreCase("") || m.equalsIgnoreCase(" "))
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-NotificationSrv", true);
        else {
            if (!logException) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + m, 'e', "Weyi-NotificationSrv", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + m, 'e', "Weyi-NotificationSrv", true);
            }
        }

        // Analytics receives only the formatted exception, never the extra message.
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());

        // Fatal reports also broadcast the check action that the repeating alarm uses.
        if (isFatal) sendBroadcast(new Intent("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE"));

    }

    /**
     * Posts {"DeviceTypeCodeId":4,"WEYIDevice":{"WEYIDeviceToken":<stored id>}} to
     * Provider/Device, and DeviceRegistrationCallback handles the reply. accumulate on an absent
     * key stores the value as put would. A JSON error skips the request without logging.
     */
    public void registerDevice() {

        JSONObject mainObj = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            mainObj.put("DeviceTypeCodeId", 4);
            mainObj.accumulate("WEYIDevice", obj.put("WEYIDeviceToken", serverClient.getRegistrationId()));

        } catch (JSONException ex) {
            return;
        }

        serverClient.requestPost(new DeviceRegistrationCallback(this), "Provider/Device", mainObj);
    }
}
