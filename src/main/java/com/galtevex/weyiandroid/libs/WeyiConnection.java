/*
 * Bound Android service that runs a provider's session through a chain of server requests and
 * Twilio calls. start posts a recovery check. startSearching resets the task lists and polls every
 * 3 seconds through HeartbeatTask. acceptRequest or reserveDirectService then moves the state from
 * Waiting to RequestStarted and either connects a Twilio voice device or accepts a DPT request.
 * Later steps post listening, accept-client, next-action and finish calls against the current
 * task's baseUrl. Each reply goes to a listener object constructed with this service, while
 * ConnectionState guards re-entry and pollTimer and listenTimer are torn down on finish or
 * destroy.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.twilio.common.AccessManager;
import com.twilio.conversations.CameraCapturer;
import com.twilio.conversations.CapturerErrorListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.InviteStatus;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsClient;
import com.galtevex.weyiandroid.VideoCallFragment;
import com.galtevex.weyiandroid.network.ApiRequestTask;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to manage connection resources and operations.
 *
 * WeyiAndroid > Service > WeyiConnection
 */
public class WeyiConnection extends Service
{
    // Service binder
    public ConnectionBinder binder = new ConnectionBinder(this);

    // Service listener
    public WeyiConnectionListener serviceListener;

    // Service state
    public ConnectionState   state;
    /**
     * Null until startSearching runs, which replaces all four task lists with fresh empty ones.
     * declineRequest removes from them without null checks.
     */
    public ArrayList<ContactInfo> pendingTasks;
    public ArrayList<ContactInfo> taskList;
    public JSONArray         displayUrls = null;
    public int               errorCount = 0;
    /**
     * Used as the path id of fetchTask's Provider/TaskV2 request. startSearching resets it to 0.
     */
    public int               openTaskQueryId = 0;
    public ContactInfo       currentTask;
    private int				retryCount;

	// Context
	public Context appContext;
    /**
     * Used for package lookups, camera capture and as an argument to every ApiRequestTask.
     * onCreate sets neither this nor appContext, so callers must assign both before requests
     * start.
     */
    public Activity hostActivity;

	// Timers
	public Timer pollTimer;
	/**
	 * Nulled after every cancel, unlike pollTimer, so startListenTimer can tell whether one is
	 * running.
	 */
	Timer listenTimer;

	/**
	 * While true, sendNextAction does nothing. fetchTask copies the value into its request at the
	 * moment it is built.
	 */
	public boolean isListening;
	public CameraCapturer cameraCapturer;
	private LocalMedia localMedia;
	TwilioVideoManager connectionTask;
	Conversation	conversation;
	private VideoCallFragment pendingCallback;
	ConversationListener conversationCallback;
	TwilioConversationsClient twilioClient;
	AccessManager accessManager;

    // Connection instances
	public WeyiConnection serviceRef;
    /**
     * Set to this in onCreate, as is serviceRef.
     */
    public WeyiConnection selfService;
    public TwilioVoiceClient twilioSession;
	public TextSession statsReporter;
	SettingsManager sessionStore;
	public ArrayList<ContactInfo> waitingList;
	public ArrayList<ContactInfo> reservedList;

    /**
     * Taken from AnalyticsApplication in onCreate. logError sends its hits through it, so logError
     * depends on onCreate having run.
     */
    private Tracker tracker;
	
	/**
	 * Logs the formatted exception through Logger2, then sends an analytics exception hit. If the
	 * message is non-blank and toServer is false, only that message is appended. If toServer is
	 * true, e.getMessage() comes first, followed by "(CONT)" and the message. A null, empty or
	 * single-space message logs the exception text and e.getMessage() only. toConsole serves only
	 * as the hit's fatal flag.
	 */
	final void logError(Exception e, String message, boolean toServer, boolean toConsole) {
		if (message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" ")) {
			if (!toServer)
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread()
						.getName(), e) + ": " + message, 'e',
						"Weyi-WeyiConnection.", true);
			else
				Logger2.getInstance().log(
						ExceptionFormatter.format(Thread.currentThread().getName(), e)
									+ ": " + e.getMessage() + "\n(CONT): "
									+ message, 'e',
						"Weyi-WeyiConnection.", true);
		} else {
			Logger2.getInstance().log(
					ExceptionFormatter.format(Thread.currentThread().getName(), e)
								+ ": " + e.getMessage(), 'e',
					"Weyi-WeyiConnection.", true);
		}

        tracker.send((new HitBuilders.ExceptionBuilder())
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(toConsole).build());
	}
	
	private ArrayList<TaskData> pendingInvites = new ArrayList<TaskData>();
	
	/**
	 * Latch for sendNextAction. It is set true on the first send, and until something resets it,
	 * later calls return at once.
	 */
	boolean nextActionSent = false;

    /*** LIFECYCLE
     */

	@Override
	public void onCreate() 
	{
        super.onCreate();

        // Obtain analytics tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Must come before the crash handler below, which is given this tracker. The cast throws
        // ClassCastException unless the application class is AnalyticsApplication.
        tracker = application.getTracker();

        // Catch unhandled exceptions.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

		Log.d("MyService","onCreate()1 executed");
		
		this.currentTask = null;
		// NotStarted lets the first startSearching pass its state guard.
		this.state = ConnectionState.NotStarted;
		this.serviceRef = this;

		// Stores the active flag and the API URL. Because it is created here, startSearching and
		// updateApiUrl require onCreate to have run.
		this.sessionStore = new SettingsManager(this.getApplicationContext(), null);
	    this.selfService = this;
        // Both timestamps start at zero for each new service instance.
        this.lastUpdateTime = 0;
        this.lastSyncTime = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Logger2.getInstance().log("onStartCommand()1 executed", 'd',
				"Weyi-WeyiConnection.", false);
		// Returns the base Service's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() 
	{
		// pollTimer is cancelled but left non-null. A cancelled java.util.Timer cannot be
		// rescheduled, which is why startSearching always builds a new one.
		if (this.pollTimer != null)
			this.pollTimer.cancel();

		if (this.listenTimer != null)
		{
			this.listenTimer.cancel();
			this.listenTimer = null;
		}

		super.onDestroy();
		Logger2.getInstance().log("onDestroy()1 executed", 'd',
				"Weyi-WeyiConnection.", false);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every bind returns the same ConnectionBinder, which was created with this service when
		// the service was constructed.
		return binder;
	}
	
	/*** REQUEST
	 */

    public void start() 
    {
		// Posts to Provider/Recovery, and CheckVersionListener receives the reply.
		ApiRequestTask apiTask = new ApiRequestTask(appContext, this.hostActivity, 
				new CheckVersionListener(this), HttpMethod.POST, "Provider/Recovery", false);
		
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a serial executor. This
		// request uses the thread pool so it can run beside the others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else 
			apiTask.execute();		
	}
	
	public void startSearching()
	{
		// Check if request is underway...
		if (this.state != ConnectionState.NotStarted && this.state != ConnectionState.Finish) 
		{
			Logger2.getInstance().log("A request is on the way...",'i', "Weyi-WeyiConnection.", false);
			
			return;
		}

		this.sessionStore.setActive(false);
		
		this.state = ConnectionState.Waiting;

		// New lists replace any from an earlier search, dropping its tasks.
		this.pendingTasks = new ArrayList<ContactInfo>();
		this.waitingList = new ArrayList<ContactInfo>();
		this.reservedList = new ArrayList<ContactInfo>();
		this.taskList = new ArrayList<ContactInfo>();
		
		// Tells the listener to redraw with the now empty lists.
		if (this.serviceListener != null) 
			this.serviceListener.onDataRefreshed(true);
	
		this.retryCount = 0;
		this.openTaskQueryId = 0;
		
		if (this.pollTimer != null)
            this.pollTimer.cancel();

		// A Twilio device left READY from an earlier session is told to stop listening, released
		// and dropped. Devices in any other state are left as they are.
		if (this.twilioSession != null && this.twilioSession.device != null && this.twilioSession.device.getState() == Device.State.READY) 
		{
            this.twilioSession.device.unlisten();
            this.twilioSession.device.release();
            this.twilioSession.device = null;
        }		
		
		this.pollTimer = new Timer();
		
		this.sessionStore.setActive(false);

	    // The first heartbeat runs at once (delay 0), then every 3000 ms. It stops when
	    // acceptRequest, reserveDirectService, endSession, disconnect, finishWithReasonNotice,
	    // onDestroy or the next startSearching cancels the timer.
	    pollTimer.schedule(new HeartbeatTask(this), 0, 3000);
	}
	
	/**
	 * Requests the client's Base64 thumbnail. ImageDataListener receives the reply along with the
	 * task it belongs to. For example, userId 42 gives
	 * Provider/ClientProfileImageBase64/42/?Thumb=Y.
	 */
	final void getInterpreterImage(int userId, final ContactInfo task)
	{
	    String url = "Provider/ClientProfileImageBase64/" + Integer.toString(userId) + "/?Thumb=Y";
	    
	    ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new ImageDataListener(
	        this, task), HttpMethod.GET, url, false);
	        
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	      apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else 
	    	apiTask.execute();
	}
	
	final void fetchTask()
	{
		// With openTaskQueryId 0 this builds Provider/TaskV2/0. ServiceListListener receives the
		// reply.
		String url = "Provider/TaskV2/" + Integer.toString(this.openTaskQueryId);
	    
		ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new ServiceListListener(
			this), HttpMethod.GET, url, false);
	        
	    apiTask.setListeningMode(this.isListening);
        apiTask.execute();
	}
	
	/**
	 * Scans linearly and returns the first entry whose id matches. It returns null if none matches
	 * or the list is empty, and a null list throws NullPointerException.
	 */
	final ContactInfo getTaskById(ArrayList<ContactInfo> list, int id)
	{
		ContactInfo ret = null;
		ContactInfo x = null;
		
		for (int i = 0; i < list.size(); i++)
		{
			x = list.get(i);
			
			if (x.id == id)
			{
				ret = x;
				
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Removes only the first entry with that id, so later duplicates stay. The break also stops
	 * the loop before the index shift caused by the removal matters.
	 */
	final void removeTaskById(ArrayList<ContactInfo> list, int id)
	{
		ContactInfo x = null;
		
		for (int i = 0; i < list.size(); i++)
		{
			x = list.get(i);
			
			if (x.id == id)
			{
				list.remove(x);
				
				break;
			}
		}
	}
	
	/**
	 * Returns false, changing nothing, when there is no voice session or no live connection. True
	 * means the flag was passed to the connection.
	 */
	public boolean setMuted(boolean flag)
	{
		if (this.twilioSession != null && this.twilioSession.connection != null) 
		{
			this.twilioSession.connection.setMuted(flag);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * With no session or connection this reports not muted.
	 */
	public boolean isMuted()
	{
		if (this.twilioSession != null && this.twilioSession.connection != null) 
			return this.twilioSession.connection.isMuted();
		
		return false;
	}
	
	final void confirmURLs(int displayUrlId)
	{
		// Sends a PUT such as Provider/DisplayURLId/7 for id 7. ConfirmUrlsListener receives the
		// reply.
		String url = "Provider/DisplayURLId/" + Integer.toString(displayUrlId);
		
		ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new ConfirmUrlsListener(
			this), HttpMethod.PUT, url, false);
			
		apiTask.execute();
	}
	
	private void dismissNotice(String id)
	{
	}
	
	/**
	 * PUTs a JSON body with DeviceType "Android" and the installed versionName to
	 * Provider/AppVersion, and VersionCheckListener receives the reply. The package lookup needs
	 * hostActivity to be set.
	 */
	final void sendAppVersion() 
	{
		PackageInfo pInfo = null;
		
		try 
		{
		    pInfo = this.hostActivity.getPackageManager().getPackageInfo(this.hostActivity.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e1) 
		{
			logError(e1, null, false, false);
		}
		
		String version = pInfo.versionName;
		
		JSONObject prefs = new JSONObject();
	    
		try 
		{
			prefs.put("DeviceType", "Android");
			prefs.put("AppVersion", version);
		} catch (JSONException e) 
		{
			logError(e, null, false, false);
		}
	    
	    String url = "Provider/AppVersion";
	    
	    ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new VersionCheckListener(
	    this), HttpMethod.PUT, url, false);
	        
	    apiTask.setBody(prefs);
	    apiTask.execute();
	}
	
	/**
	 * Returns null in two cases. If the string is not valid Base64, decode throws and the error is
	 * logged. If the bytes are not an image BitmapFactory can read, decodeByteArray returns null
	 * without a log entry.
	 */
	public Bitmap decodeBase64Image(String dataString) 
	{
		Bitmap bitmap = null;
		
	    try 
	    {
	    	byte[] decodedString = Base64.decode(dataString, Base64.DEFAULT);
	    	
	    	bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    	
	    }
	    catch (Exception e) 
	    {
	    	logError(e, null, false, false);
	    }
	    	
	    return bitmap;
	}
	
	/**
	 * Runs only in Waiting, so a second accept while one is underway is logged and ignored. It
	 * moves the state to RequestStarted, makes the task current and stops polling. DPT requests
	 * then go to Provider/DPT/Accept, and every other type goes through a Twilio voice connection
	 * with an empty URL.
	 */
	public void acceptRequest(ContactInfo selected)
	{
        if (this.state != ConnectionState.Waiting)
		{
			Logger2.getInstance().log("You already reserved a service...",'i', "Weyi-WeyiConnection.", false);
			
			return;
		}

		this.state = ConnectionState.RequestStarted;
		
		// Cleared so that startMediaStats, which only builds a session when none exists, creates a
		// new one for this task.
		this.statsReporter = null;
		this.currentTask = selected;
		
		if (this.pollTimer != null) 
			this.pollTimer.cancel();
		
		if (this.currentTask.requestType != RequestType.DPTRequest) 
		{
			this.connectSession("", selected);
		}
		else 
		{
			this.acceptDptRequest(selected);
		}
	}
	
	/**
	 * Same flow as acceptRequest, but the task is always marked as video first.
	 */
	public void reserveDirectService(ContactInfo task)
	{
		if (this.state != ConnectionState.Waiting) 
		{
			Logger2.getInstance().log("You already reserved a service...",'i', "Weyi-WeyiConnection.", false);
			
			return;
		}

		// Marking the task as video makes connectSupportingCall start the video SDK and append
		// /true to the AcceptClient URL.
		task.isVideo = true;
		
		this.state = ConnectionState.RequestStarted;
		
		this.statsReporter = null;
		this.currentTask = task;
		
		if (this.pollTimer != null) 
			this.pollTimer.cancel();
		
		if (this.currentTask.requestType != RequestType.DPTRequest) 
		{
			this.connectSession("", task);
		}
		else 
		{
			this.acceptDptRequest(task);
		}
	}
	
	/**
	 * For id 15 this posts Provider/DPT/Accept/15. Unlike the task-scoped calls, the path has no
	 * task.baseUrl prefix. CandidateServiceListener receives the reply.
	 */
	private void acceptDptRequest(ContactInfo task)
	{
		String url = "Provider/DPT/Accept/" + Integer.toString(task.id);
		
		ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new CandidateServiceListener(
			this), HttpMethod.POST, url, false);
			
		apiTask.execute();
	}
	
	/**
	 * Prefixes the task's own baseUrl and passes true as the last ApiRequestTask argument. Every
	 * baseUrl-prefixed call in this class does the same.
	 */
	final void connectCandidate(ContactInfo task)
	{
		String urlString = task.baseUrl + "Provider/Task/AcceptCandidate/" + Integer.toString(task.id);
		
		ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new CandidateServiceTimerListener(
			this), HttpMethod.POST, urlString, true);
	        
	    apiTask.execute();
	}
	
	/**
	 * The declined request leaves the lists, and the rows are rebuilt without it.
	 */
	public void declineRequest(ContactInfo task)
	{
		// remove does nothing on a list that lacks the task, but each list must exist, so
		// startSearching must have run.
		this.pendingTasks.remove(task);
		this.taskList.remove(task);
		this.reservedList.remove(task);
		this.waitingList.remove(task);
		
		if (this.serviceListener != null) 
			this.serviceListener.onDataRefreshed(true);
	}
	
	private LocalMedia.Listener createLocalMediaListener() 
	{
	    return new LocalMediaListener(this);
	}
	
	private CapturerErrorListener createCapturerErrorListener() 
	{
	    return new CameraCapturerErrorListener(this);
	}
	
	private void startConnectionTask() 
	{
	    // Starts the video SDK, with ConnectionInitListener handling initialization.
	    // connectSupportingCall calls this for video tasks.
	    this.connectionTask = new TwilioVideoManager(this.appContext, this.hostActivity, new ConnectionInitListener(
	      this));
	      
	    this.connectionTask.initSdk();
	}
	
	/**
	 * If there is no voice client, or its SDK is not ready, this builds and initializes a new one
	 * whose ConnectDeviceListener carries the URL and task. Otherwise it reuses the client, swaps
	 * in a DeviceStateListener and asks it to ensure a client for the URL. Both branches attach
	 * hostActivity.
	 */
	private void connectSession(String connectionUrl, final ContactInfo itemToReserve) 
	{
		if (this.twilioSession == null || !this.twilioSession.sdkReady) 
		{
			this.twilioSession = new TwilioVoiceClient();
			
			this.twilioSession.initialize(this.appContext, new ConnectDeviceListener(
				this, connectionUrl, itemToReserve));

            this.twilioSession.activity = this.hostActivity;
		}
		else 
		{
			DeviceStateListener callback = new DeviceStateListener(
				this, itemToReserve);
			
			this.twilioSession.listener = callback;
            this.twilioSession.ensureClient(connectionUrl);
            this.twilioSession.activity = this.hostActivity;
		}
	}
	
	final void finishWithReason(String reason)
	{
		if (this.serviceListener != null) 
			this.serviceListener.onSessionAborted();
	}
	
	/**
	 * Keeps the fragment as both the pending callback and the conversation listener, and builds
	 * local media with a front-camera track. If the conversations client is already listening, it
	 * reports VideoListening at once. Otherwise it starts the video SDK with ClientInitListener.
	 */
	public void startLocalVideo(VideoCallFragment activityInstance)
	{
	    this.pendingCallback = activityInstance;
	    this.conversationCallback = activityInstance;
	    
	    this.cameraCapturer = CameraCapturer.create(this.hostActivity, CameraCapturer.CameraSource.CAMERA_SOURCE_FRONT_CAMERA, this.createCapturerErrorListener());
	    
	    this.localMedia = new LocalMedia(this.createLocalMediaListener());
	    
	    LocalVideoTrack videoTrack = new LocalVideoTrack(this.cameraCapturer);
	    
	    this.localMedia.addLocalVideoTrack(videoTrack);
	    
	    if (this.twilioClient != null && this.twilioClient.isListening()) 
	    {
	    	this.sendVideoListeningStatus();
	    	
	    	return;
	    }
	    
	    this.connectionTask = new TwilioVideoManager(this.appContext, this.hostActivity, new ClientInitListener(
	    this));
	      
	    this.connectionTask.initSdk();
	}
	
	/**
	 * Only a pending invite is rejected. Any other invite is left alone without notice.
	 */
	public void rejectInvite(IncomingInvite invite) 
	{
	    if (invite.getInviteStatus() == InviteStatus.PENDING) 
	    	invite.reject();
	}
	
	/**
	 * A non-pending invite is reported to the conversation callback as an error with null
	 * arguments. A pending one is accepted with the localMedia built by startLocalVideo, which
	 * must therefore have run first.
	 */
	public void acceptInvite(IncomingInvite invite) 
	{
	    if (invite.getInviteStatus() != InviteStatus.PENDING) 
	    {
	    	if (this.conversationCallback != null) 
	    		this.conversationCallback.onConversationError(null, null);

	        return;
	    }
	    
	    invite.accept(this.localMedia, new ConversationCreateCallback(this));
	}
	
	final Conversation.Listener createConversationListener() 
	{
		return new ConversationEventListener(this);
	}
	
	final Participant.Listener createParticipantListener() 
	{
	    return new ParticipantTrackListener(this);
	}
	
	/**
	 * Uses the same client decision as connectSession: DeviceRetryListener for a new client,
	 * DeviceDisconnectListener for a reused one.
	 */
	final void startListening(String connectionUrl) 
	{
		if (this.serviceListener != null) 
			this.serviceListener.onCallEnded(this);
		
		if (this.twilioSession == null || !this.twilioSession.sdkReady) 
		{
			this.twilioSession = new TwilioVoiceClient();
			
			this.twilioSession.initialize(this.appContext, new DeviceRetryListener(
				this, connectionUrl));

            this.twilioSession.activity = this.hostActivity;
		}
		else 
		{
			final DeviceDisconnectListener callbackListener = new DeviceDisconnectListener(
				this);
			
			this.twilioSession.listener = callbackListener;
            this.twilioSession.ensureClient(connectionUrl);
            this.twilioSession.activity = this.hostActivity;
		}
	}
	
	final void sendListeningStatus() 
	{
	    // Needs currentTask to be set, since the URL comes from its baseUrl. SendListeningHandler
	    // receives the reply.
	    String url = this.currentTask.baseUrl + "Provider/Task/Listening";
	    
	    ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new SendListeningHandler(
	   		this), HttpMethod.POST, url, true);
	        
	    apiTask.execute();
	}
	
	/**
	 * Video counterpart of startListening: once the conversations client listens for invites,
	 * VideoListening is reported (ClientInviteListener). The account comes with the token.
	 */
	final void startVideoListening(String account)
	{
	    // A client that is already listening is reused rather than initializing the SDK again.
	    if (this.twilioClient != null && this.twilioClient.isListening()) 
	    {
	    	this.sendVideoListeningStatus();
	    	return;
	    }
	    this.connectionTask = new TwilioVideoManager(this.appContext, this.hostActivity, new ClientInitListener(
	    this));
	    this.connectionTask.initSdk();
	}
	
	/**
	 * A poll reply's NewHomeURL becomes the API base of later requests.
	 */
	final void updateApiUrl(String url)
	{
		this.sessionStore.setApiUrl(url);
	}
	
	final void sendVideoListeningStatus() {
	    // Needs currentTask to be set. SendListeningRetryHandler receives the reply.
	    String url = this.currentTask.baseUrl + "Provider/Task/VideoListening";
	    
	    ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new SendListeningRetryHandler(
	    	this), HttpMethod.POST, url, true);
	        
	    apiTask.execute();
	    return;
	}
	
	/**
	 * Runs once per session: the first call moves to Confirmed and posts AcceptClient, and later
	 * calls do nothing. For a video task with id 15, the video SDK starts and the URL is baseUrl +
	 * Provider/Task/AcceptClient/15/true. A voice task omits /true.
	 */
	final void connectSupportingCall(ContactInfo task)
	{
	    String url = null;
	    
	    if (this.state != ConnectionState.Confirmed) 
	    {
	      if (task.isVideo) 
	    	  this.startConnectionTask();
	      
	      this.state = ConnectionState.Confirmed;
	      
	      if (task.isVideo) 
	        url = task.baseUrl + "Provider/Task/AcceptClient/" + Integer.toString(task.id) + "/true";
	      else 
	        url = task.baseUrl + "Provider/Task/AcceptClient/" + Integer.toString(task.id);
	      
	      ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new InterpreterServiceHandler(
	        this), HttpMethod.POST, url, true);
	        
	      apiTask.execute();
	    }
	}
	
	final void sendNextAction() 
	{
	    // Send the next action only once and only while not listening.
	    if (this.isListening || this.nextActionSent) return;
	    
		this.nextActionSent = true;
		
        // Needs currentTask to be set. NextActionHandler receives the reply.
        String url = this.currentTask.baseUrl + "Provider/Task/NextAction";
        
        ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new NextActionHandler(
          this), HttpMethod.POST, url, true);
          
        // The guard above returned if isListening was true, so this always passes false.
        apiTask.setListeningMode(this.isListening);
            
        apiTask.execute();
	}
	
	private void onSessionError(String message)
	{
		
	}
	
	final void notifyCallConnected()
	{
	    if (this.serviceListener != null) 
	    	this.serviceListener.onLoggedOut();
	}
	
	/**
	 * Closes and clears the text session. It does nothing when none is open, so repeated calls are
	 * fine.
	 */
	final void stopMediaStats()
	{
		if (this.statsReporter != null)
		{
			this.statsReporter.close();
			this.statsReporter = null;
		}
	}
	
	final void finishSession()
	{
	    // Posts Session/Finish under the task's baseUrl, and FinishSessionHandler receives the
	    // reply. This method changes no state or timers itself.
	    String url = this.currentTask.baseUrl + "Provider/Task/Session/Finish";
	    
	    ApiRequestTask apiTask = new ApiRequestTask(this.appContext, this.hostActivity, new FinishSessionHandler(
	    this), HttpMethod.POST, url, true);
	        
	    apiTask.execute();
	}	
	
	/**
	 * Disconnects any existing voice connection, plays the default notification sound and passes
	 * the task message to the listener. After 2000 ms, AcceptConnectionTask accepts the new
	 * connection. Failures in the sound or the listener are logged and do not cancel the delayed
	 * accept. new Handler() binds to the calling thread's Looper, so this must be called on a
	 * thread that has one.
	 */
	public void onIncomingConnection(Device device, final Connection connection) 
	{
		Log.i("Twilio", "Device received incoming connection");

        if (this.twilioSession.connection != null)
            this.twilioSession.connection.disconnect();
		
		try 
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    
			this.ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), notification);
			
			this.ringtone.play();
			
			if (this.serviceListener != null) 
				this.serviceListener.onMessage(this.currentTask.message);
		} 
		catch (Exception e1) { logError(e1, null, false, false); }
		
		Handler handler = new Handler();
		
	    handler.postDelayed(new AcceptConnectionTask(this, connection), 2000);
	}
	
	Ringtone ringtone = null;
	
	/**
	 * Creates and starts a TextSession only when none is open, using the task's baseUrl and the
	 * given size. Later calls keep the existing session and its original size.
	 */
	public void startMediaStats(int width, int height, TextSessionCallback callback)
	{
		if (this.statsReporter == null) 
		{
			this.statsReporter = new TextSession(this.appContext, this.hostActivity, callback);
			this.statsReporter.start2(this.currentTask.baseUrl, width, height);
		}		
	}
	
	/**
	 * Runs ConnectionTimeoutTask at once and then every 500 ms. A second call while a timer exists
	 * does nothing, and endSession, disconnect, finishWithReasonNotice and onDestroy cancel and
	 * null it.
	 */
	public void startListenTimer()
	{
		if (this.listenTimer == null) 
		{
			this.listenTimer = new Timer();
		    this.listenTimer.schedule(new ConnectionTimeoutTask(this), 0, 500);
		}
	}
	
	/**
	 * Acts only when the state is not already Finish, so a repeat call changes nothing. It sets
	 * Finish, which lets startSearching begin again, stops both timers, disconnects every device
	 * connection and notifies the listener.
	 */
	public void endSession()
	{
		if (this.state != ConnectionState.Finish) 
		{
	    this.state = ConnectionState.Finish;
	    
	    if (this.pollTimer != null) 
	    	this.pollTimer.cancel();
	    
	    if (this.listenTimer != null) 
	    {
	      this.listenTimer.cancel();

	      this.listenTimer = null;
	    }
	    
	    if (this.twilioSession != null && this.twilioSession.device != null) 
	    	this.twilioSession.device.disconnectAll();
	    
	    if (this.serviceListener != null) 
	    	this.serviceListener.onCallRinging(this);
	    
	    }
	}
	
	/**
	 * Same teardown as endSession, but it runs unconditionally and does not notify the listener.
	 */
	public void disconnect()
	{
		this.state = ConnectionState.Finish;
	    
	    if (this.pollTimer != null) 
	    	this.pollTimer.cancel();
	    
	    if (this.listenTimer != null) 
	    {
	      this.listenTimer.cancel();

	      this.listenTimer = null;
	    }
	    
	    if (this.twilioSession != null && this.twilioSession.device != null) 
	    	this.twilioSession.device.disconnectAll();
	}
	
	/**
	 * Unconditional teardown like disconnect, then passes the reason to the listener through
	 * onConnectionStatus.
	 */
	public void finishWithReasonNotice(String reason)
	{
		this.state = ConnectionState.Finish;
	    
	    if (this.pollTimer != null) 
	    	this.pollTimer.cancel();
	    
	    if (this.twilioSession != null && this.twilioSession.device != null) 
	    	this.twilioSession.device.disconnectAll();
	    
	    if (this.listenTimer != null) 
	    {
	      this.listenTimer.cancel();

	      this.listenTimer = null;
	    }
	    
	    if (this.serviceListener != null) 
	    	this.serviceListener.onConnectionStatus(this, reason);
	}
	
	/**
	 * Zeroed in onCreate.
	 */
	public long lastUpdateTime;
	public long lastSyncTime;
	public int connectionId;
	public boolean started;
}
