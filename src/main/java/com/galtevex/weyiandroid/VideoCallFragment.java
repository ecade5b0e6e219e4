/*
 * Runs the full-screen video call dialog. onCreateView builds the call layout, binds each button
 * and frame to a listener class holding this fragment, and then asks the connection to start local
 * video with this fragment as its ConversationListener. Conversation callbacks then drive the
 * call: local video start binds the camera track to the local frame, a participant connecting sets
 * connected and starts the call timer, and added remote video is rendered in the remote frame. The
 * public fields connection, activity and contactInfo must be set before they are used, and error
 * or disconnect callbacks drop call references through resetCallState.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;
import com.twilio.conversations.VideoRenderer;
import com.twilio.conversations.VideoScaleType;
import com.twilio.conversations.VideoTrack;
import com.twilio.conversations.VideoViewRenderer;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ConversationListener;
import com.galtevex.weyiandroid.libs.ContactInfo;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ViewResizeAnimation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

public class VideoCallFragment extends DialogFragment implements ConversationListener{
	
	public MainPageActivityLite activity;

	private Toast toast;
	private Conversation conversation;
	/**
	 * Holds connected participants. It is cleared on disconnect or conversation error but not on
	 * participant error.
	 */
	private ArrayList participants;
	
	public WeyiConnection connection;
	public ContactInfo contactInfo;

	private VideoViewRenderer localRenderer;
	public RelativeLayout localVideoFrame;
	private VideoTrack localVideoTrack;

	private VideoViewRenderer remoteRenderer;
	public RelativeLayout remoteVideoFrame;
	private VideoTrack remoteVideoTrack;
	/**
	 * Scratch slot used only while swapVideoTracks exchanges the two track references.
	 */
	private VideoTrack tempTrack;
	
	private FragmentActivity fragmentActivity;
	RelativeLayout invitationLayout;
	private ImageButton acceptButton;
	
	IncomingInvite incomingInvite;
	
	private ImageButton denyButton;
	
	private RelativeLayout rootLayout;
	
	private ImageButton speakerButton;
	private ImageButton muteButton;
	private ImageButton flipCameraButton;
	private ImageButton callButton;
	
	private TextView muteLabel;
	private TextView speakerLabel;
	private TextView flipCameraLabel;
	/**
	 * speakerOn tracks whether onSpeakerClick has paused local video, not the speakerphone; muteOn
	 * tracks local audio mute. Both flags are reset when the call ends.
	 */
	private boolean speakerOn = false;
	private boolean muteOn = false;
	
	/**
	 * Null until the first resetHideTimer call. Later calls cancel and replace it, because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	Timer hideTimer;
	
	private String screenPrefix = "DialogFragment~";
	private String screenName = "VideoConnected";
	
	private com.google.android.gms.analytics.Tracker tracker;
	
	private View haloView1;
	private View haloView2;
	private Animation haloAnimLite;
	private Animation haloAnimDark;
	
	/**
	 * Set once a participant connects; the mute, pause-video and flip-camera handlers do nothing
	 * until then.
	 */
	private boolean connected = false;
	
	/**
	 * Uses the SystemClock.uptimeMillis time base, whether it is taken now or read from the CALL
	 * TIME intent extra.
	 */
	long callStartTime;
	long callId;
	int screenWidth;
	int screenHeight;
	
	/**
	 * Both flags must be true for swapVideoTracks to run, and that method clears them at the start
	 * of a swap.
	 */
	boolean localActive = true;
	boolean remoteActive = true;
	
	float lastX;
	float lastY;
	
	float startX;
	float startY;
	
	long startTime;
	private String logTag = "ACMETWilio";
	
	RelativeLayout haloFrame;
	RelativeLayout controlPanel;
	
	/**
	 * Reuses the current toast by replacing its text. On the first call toast is null, so
	 * getView() throws and the catch builds a centered short toast from the application context.
	 * Any other exception on the reuse path also lands in the catch and replaces the toast.
	 */
	public void showToast(String texts){
    	try{
    		toast.getView().isShown();
    		toast.setText(texts);
    	}
    	catch(Exception e){
    		toast = new Toast(getActivity().getApplicationContext());
    		toast = Toast.makeText(getActivity().getApplicationContext(), texts, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    	}
    	toast.show();
    }

	/**
	 * Exchanges which video track is shown in the local frame and which in the remote frame. It
	 * clears both frames, detaches every renderer from both tracks, swaps the references, then
	 * binds a fresh renderer to each non-null track.
	 */
	final void swapVideoTracks(){
		
		// A swap is ignored unless both flags are true again, which stops repeated taps from
		// swapping back and forth.
		if(!localActive || !remoteActive)
			return;
		
		localVideoFrame.setEnabled(false);
		localActive = false;
		remoteActive = false;
		
		if(localVideoFrame != null)
			localVideoFrame.removeAllViews();
		if(remoteVideoFrame != null)
			remoteVideoFrame.removeAllViews();
		
		if(localVideoTrack != null){
			if(localVideoTrack.getRenderers() != null){
				if(localVideoTrack.getRenderers().size() > 0){
					// Removing from the last index down keeps the remaining indices valid while
					// the list shrinks.
					for(int i = localVideoTrack.getRenderers().size() - 1; i >= 0; i--)
						localVideoTrack.removeRenderer((VideoRenderer)localVideoTrack.getRenderers().get(i));
				}
			}
		}
		
		if(remoteVideoTrack != null){
			if(remoteVideoTrack.getRenderers() != null){
				if(remoteVideoTrack.getRenderers().size() > 0){
					for(int i = remoteVideoTrack.getRenderers().size() - 1; i >= 0; i--)
						remoteVideoTrack.removeRenderer((VideoRenderer)remoteVideoTrack.getRenderers().get(i));
				}
			}
		}
	
		
		// A track that was null stays null on its new side, so that frame gets no renderer.
		tempTrack = localVideoTrack;
		localVideoTrack = remoteVideoTrack;
		remoteVideoTrack = tempTrack;
		
		if(localVideoTrack != null){
			// Only the renderer in the local frame calls applyZOrder(true), and each side gets a
			// different observer class.
			localRenderer = new VideoViewRenderer(getActivity().getApplicationContext(), localVideoFrame);
			localRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
			localRenderer.applyZOrder(true);
			localRenderer.setObserver(new LocalRendererObserver(this));
			localVideoTrack.addRenderer(localRenderer);
		}
	
		if (remoteVideoTrack != null) {
			remoteRenderer = new VideoViewRenderer(getActivity(), remoteVideoFrame);
			remoteRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
			remoteRenderer.setObserver(new ParticipantRendererObserver(this));
			remoteVideoTrack.addRenderer(remoteRenderer);
		}
	}
	
	/**
	 * Keeps the control overlay visible for 2000 ms after the latest call. The first call shows
	 * the overlay at once if it is invisible and schedules HideOverlayTask. Later calls post
	 * ShowOverlayLaterRunnable if the overlay is hidden, cancel the pending timer and schedule
	 * AutoHideOverlayTask. Example: calls at 0 ms and 1500 ms leave one pending task, due at 3500
	 * ms.
	 */
	final void resetHideTimer(){

		
		if(hideTimer == null){
			if(controlPanel.getVisibility() == View.INVISIBLE)
				getActivity().runOnUiThread(new ShowOverlayRunnable(this));
			hideTimer = new Timer();
			hideTimer.schedule(new HideOverlayTask(this), 2000);
		}
		else{
			
			if(controlPanel.getVisibility() == View.INVISIBLE)
				getActivity().runOnUiThread(new ShowOverlayLaterRunnable(this));
			
			hideTimer.cancel();
			hideTimer =  new Timer();
			hideTimer.schedule(new AutoHideOverlayTask(this), 2000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The labels are looked up and localized again on each resume. isAdded guards
		// getResources, which fails when the fragment is not attached. The speaker label gets the
		// pause-video text, which is what onSpeakerClick shows while video is running.
		if (rootLayout != null && isAdded()) {
			flipCameraLabel = (TextView) rootLayout.findViewById(R.id.video_text_button_tv);
			muteLabel = (TextView) rootLayout.findViewById(R.id.video_mute_button_tv);
			speakerLabel = (TextView) rootLayout.findViewById(R.id.video_speaker_button_tv);
			flipCameraLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.camera_flip)));
			muteLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.mute)));
			speakerLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.pause_video)));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentActivity = super.getActivity();
		
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

		tracker = application.getTracker();
		
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The reporter is built before the check, so an unused one is created when a CrashReporter
		// is already installed.
		final Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, oldHandler, this.getActivity().getApplicationContext());
		
		if (!(oldHandler instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		
		// The joined screen name is "DialogFragment~VideoConnected".
		tracker.a(this.screenPrefix + this.screenName);

		tracker.a(new com.google.android.gms.analytics.m().a());

	
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.activity_video_connected, container, false);
		rootLayout = layout;
		CircleImageView img2 = (CircleImageView) layout
				.findViewById(R.id.calling_intepretor_profile_img);
		//We set the image to our interpreter info here. 
		
		CircleImageView img3 = (CircleImageView) layout
				.findViewById(R.id.calling_person_profile_img);
		

		// Without contact info or a profile image, both profile views keep their layout images.
		if (contactInfo != null) {
			if (contactInfo.profileImage != null) {
				img2.setImageBitmap(contactInfo.profileImage);
				img3.setImageBitmap(contactInfo.profileImage);
			}
		}
		
		
		invitationLayout = (RelativeLayout) layout.findViewById(R.id.m_invitation_layout);
		
		TextView invitationText = (TextView) layout.findViewById(R.id.invitation_status_text);
		
		invitationText.setText(Localizer.getInstance().localize(getResources().getString(R.string.invitation_display_text)));
		
		
		acceptButton = (ImageButton) layout.findViewById(R.id.accept_imagebutton);
		denyButton = (ImageButton) layout.findViewById(R.id.deny_imagebutton);
		
		acceptButton.setOnClickListener(new AcceptInviteClickListener(this));
		denyButton.setOnClickListener(new EndCallAndCloseListener(this));
		
		haloView1 = rootLayout
				.findViewById(R.id.calling_intepretor_profile_img_halo1);
		
		haloView2 = rootLayout
				.findViewById(R.id.calling_intepretor_profile_img_halo2);
		

		haloAnimLite = AnimationUtils.loadAnimation(rootLayout.getContext(),
				R.anim.fading_halo_pulse_lite);
		
		haloAnimDark = AnimationUtils.loadAnimation(rootLayout.getContext(),
				R.anim.fading_halo_pulse_dark);
		// The two halos pulse with the lite and dark animations until onLocalVideoStarted clears
		// them.
		startHaloAnimation(haloView1, haloAnimLite);
		startHaloAnimation(haloView2, haloAnimDark);
		
		haloFrame = (RelativeLayout) rootLayout.findViewById(R.id.m_halo_frame);
		
		
		controlPanel = (RelativeLayout) layout.findViewById(R.id.m_control_panel);
		controlPanel.setOnClickListener(new ConnectClickListener(this));
		
		
		muteButton = (ImageButton) layout.findViewById(R.id.video_mute_button);
		muteButton.setOnClickListener(new VideoMuteClickListener(this));
		
		speakerButton = (ImageButton) layout.findViewById(R.id.video_speaker_button);
		speakerButton.setOnClickListener(new VideoSpeakerClickListener(this));
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		callButton = (ImageButton) layout.findViewById(R.id.video_call_button);
		callButton.setOnClickListener(new VideoEndCallClickListener(this));
		
		flipCameraButton = (ImageButton) layout.findViewById(R.id.video_text_button);
		flipCameraButton.setOnClickListener(new FlipCameraClickListener(this));
		
		timeText = (TextView) layout.findViewById(R.id.video_time_textView);
		timeText.setText(Localizer.getInstance().localize(getResources().getString(R.string.waiting_for_video_status)));
	
		
		localVideoFrame = (RelativeLayout) layout
				.findViewById(R.id.m_local_video_frame);
		// The local frame starts enabled; swapVideoTracks disables it at the start of each swap.
		localVideoFrame.setEnabled(true);
		
		localVideoFrame.setOnTouchListener(new CallViewTouchListener(this));
		
		

		remoteVideoFrame = (RelativeLayout) layout
				.findViewById(R.id.m_remote_video_frame);
		
		remoteVideoFrame.setOnClickListener(new ReconnectClickListener(this));
		
		// handler and updateRunnable are created before registerListener, so they exist before any
		// conversation callback; onParticipantConnected and both end-call methods use them.
		handler = new Handler();
		updateRunnable = new CallTimerRunnable(this);
		registerListener();

		return layout;
	}
	
	TextView timeText;
	
	/**
	 * Created on the thread running onCreateView, so updateRunnable runs on that thread's looper.
	 * removeCallbacks in the end-call methods stops it.
	 */
	Handler handler;
	private Runnable updateRunnable;

	/**
	 * Shrinks the local frame once remote video arrives. It animates from the current width and
	 * height to two targets that are both derived from the current width: a 720 px wide frame goes
	 * to 180 and 240. The sizes are read at call time, so a frame with width 0 gets targets of 0.
	 */
	private void animateLocalFrame() {

		if (localVideoFrame != null) {
			Animation a = new ViewResizeAnimation(
					localVideoFrame,
					localVideoFrame.getWidth(),
					localVideoFrame.getHeight(),
					localVideoFrame.getWidth() / 4,
					localVideoFrame.getWidth() / 3
			);

			localVideoFrame.startAnimation(a);
		}
	}
	

	private void startHaloAnimation(View v,Animation anim) {
		v.startAnimation(anim);
	}
	
	private void clearHaloAnimation(View v) {
		v.clearAnimation();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a title-less dialog that fills the screen on a black background. The placeholder
		// RelativeLayout is replaced by the view from onCreateView. Key events on the dialog go to
		// a BackKeyBlocker bound to this fragment.
		RelativeLayout view = new RelativeLayout(getActivity());

		view.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		// makes dialog of 100% opacity.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		dialog.setOnKeyListener(new BackKeyBlocker(this));
		return dialog;
	}

	public void registerListener(){
		// connection must be assigned before onCreateView, or this call throws
		// NullPointerException.
		connection.startLocalVideo(this);
	}
	
	public void onFlipCameraClick(View v){
		if(connected){
			// The button's selected state flips on every tap while connected, even when there is
			// no conversation or camera capturer to switch.
			flipCameraButton.setSelected(!flipCameraButton.isSelected());
			if(conversation != null && connection.cameraCapturer != null){
				connection.cameraCapturer.switchCamera();
			}
		}
	}
	
	/**
	 * Toggles local audio mute. The label names the action the next tap performs, so it reads
	 * Unmute while muted. The button state and muteOn flip even when there is no conversation or
	 * local media to mute.
	 */
	public void onMuteClick(View v){
		if(connected){
			if(muteOn){
				muteButton.setSelected(false);
				if (conversation != null && conversation.getLocalMedia() != null) {
					conversation.getLocalMedia().mute(false);
				}
				muteLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.mute)));
				Logger2.getInstance().log("Mute off", 'i', "Acme-CallConnectedAc", false);
				muteOn = false;
			}
			else{
				muteButton.setSelected(true);
				if (conversation != null && conversation.getLocalMedia() != null) {
					conversation.getLocalMedia().mute(true);
				}
				muteLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.Unmute)));
				Logger2.getInstance().log("Mute on", 'i', "Acme-CallConnectedAc", false);
				muteOn = true;
			}

		}
	}
	
	/**
	 * Pauses and resumes the first local video track: the first tap disables it and shows the
	 * resume-video label, and the next tap enables it again. It assumes the local media has at
	 * least one video track. With no conversation, only the button and speakerOn change.
	 */
	public void onSpeakerClick(View v){
		if(connected){
			
			if(speakerOn){
				
				speakerButton.setSelected(false);
				
				if (conversation != null) {
					
					LocalVideoTrack track = (LocalVideoTrack)conversation.getLocalMedia().getLocalVideoTracks().get(0);
				
					if(track != null)
						track.enable(true);
					speakerLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.pause_video)));
				}
				Logger2.getInstance().log("Speaker off", 'i', "Acme-CallConnectedAc", false);
				
				speakerOn = false;
			}
			else{
				
				speakerButton.setSelected(true);
			
				if (conversation != null) {
							
					LocalVideoTrack track = (LocalVideoTrack)conversation.getLocalMedia().getLocalVideoTracks().get(0);
							
					if(track != null)
						track.enable(false);
					speakerLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.resume_video)));
				}
					
				Logger2.getInstance().log("Speaker on", 'i', "Acme-CallConnectedAc", false);
				speakerOn = true;
			}
		}
	}
	
	/**
	 * Ends the call from the UI. It stops the timer callbacks, tells the activity it is
	 * reconnecting with this callId, turns the speakerphone off and clears the mute and pause
	 * flags. It then dismisses with state loss allowed, so the dismiss still works after the
	 * activity has saved its state.
	 */
	public void onEndCallClick(View v){
		handler.removeCallbacks(updateRunnable);
		activity.onReconnecting(callId);
		handler.removeCallbacks(updateRunnable);
		AudioManager m_amAudioManager;
		m_amAudioManager =    (AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		m_amAudioManager.setSpeakerphoneOn(false);
		speakerOn = false;
		muteOn = false;

		this.dismissAllowingStateLoss();
	}
	
	/**
	 * Runs the same teardown as onEndCallClick without notifying the activity, and returns callId
	 * so the caller can act on it.
	 */
	public long endCall(){
		handler.removeCallbacks(updateRunnable);
		handler.removeCallbacks(updateRunnable);
		AudioManager m_amAudioManager;
		m_amAudioManager =    (AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		m_amAudioManager.setSpeakerphoneOn(false);
		speakerOn = false;
		muteOn = false;

		this.dismissAllowingStateLoss();
		
		return callId;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();

        // Resets the private child fragment manager of the support Fragment.
        try {
            // The field is looked up two classes above TextDialogFragment, which is the support
            // Fragment. A missing or inaccessible field becomes a RuntimeException during detach.
            Field childFragmentManager = TextDialogFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Drops the conversation, both tracks and both renderers without detaching renderers or
	 * clearing the frames. Later swaps then see null tracks and skip their renderer work.
	 */
	final void resetCallState() {
		
		
		localRenderer = null;
		remoteRenderer = null;
		conversation = null;
		remoteVideoTrack = null;
		localVideoTrack = null;
		
	}
	
	@Override
	public void onLocalVideoStarted(LocalMedia localMedia,
			LocalVideoTrack localVideoTrack) {
		
		// Skipped once the fragment is detached, so a late callback touches no views.
		if (getActivity() != null) {
			
			this.clearHaloAnimation(haloView1);
			this.clearHaloAnimation(haloView2);
		
			// The halos stop and HideControlsRunnable is posted to the UI thread before the camera
			// track gets a renderer in the local frame.
			getActivity().runOnUiThread(new HideControlsRunnable(this));
			
			this.localVideoTrack = localVideoTrack;
			// Bind the ViewRenderer to the LocalVideoTrack
			localRenderer = new VideoViewRenderer(getActivity(), localVideoFrame);
			localRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
			localRenderer.setObserver(new LocalRendererLogObserver(this));
			this.localVideoTrack.addRenderer(localRenderer);
		}
	}

	@Override
	public void onLocalVideoStopped(LocalMedia localMedia,
			LocalVideoTrack localVideoTrack) {
		if (getActivity() != null) {
			
		}
	}

	@Override
	public void onLocalVideoError(LocalMedia localMedia,
			LocalVideoTrack localVideoTrack, TwilioConversationsException e) {
		
		showToast(Localizer.getInstance().localize(getResources().getString(R.string.camera_source_availability)));
		// ResetCallRunnable runs 600 ms later on a Handler tied to the calling thread's looper.
		new Handler().postDelayed(new ResetCallRunnable(this), 600);
	}

	@Override
	public void onParticipantConnected(Conversation conversation,
			Participant participant) {
		
		// Setting connected first enables the control handlers for the rest of the call.
		connected = true;
		
		this.conversation = conversation;
		// When the host activity's intent has extras, the mute state, pause-video state and start
		// time are restored from MUTE, SPEAKER and CALL TIME. Only the buttons and flags change
		// here, not the media. A missing CALL TIME extra falls back to the current uptime, as does
		// having no extras at all.
		if(fragmentActivity.getIntent().getExtras() != null){
			
			if(fragmentActivity.getIntent().getBooleanExtra("MUTE", false)){
				muteButton.setSelected(true);
				muteOn = true;
			}
			
			if(fragmentActivity.getIntent().getBooleanExtra("SPEAKER", false)){
				speakerButton.setSelected(true);
				speakerOn = true;
			}
		
			callStartTime = fragmentActivity.getIntent().getLongExtra("CALL TIME", SystemClock.uptimeMillis());
			
		}
		else{
			callStartTime = SystemClock.uptimeMillis();
		}
		
		// A zero delay starts updateRunnable on the handler's thread as soon as the queue reaches
		// it.
		handler.postDelayed(updateRunnable, 0);
		
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ConnectRunnable(this));
			// The participant is recorded only while the fragment is attached, and the list is
			// created on first use.
			if (participants == null) {
				participants = new ArrayList();
			}
			participants.add(participant);
		}
	}

	@Override
	public void onParticipantError(Conversation conversation,
			Participant participant, TwilioConversationsException e) {
		// Clears call references but, unlike the disconnect paths, leaves the participants list as
		// it is.
		if (getActivity() != null) {
			resetCallState();
		}
	}
	

	@Override
	public void onParticipantDisconnected(Conversation conversation,
			Participant participant) {
		if (getActivity() != null) {
			
			if(participants != null)
				participants.clear();
			resetCallState();
		}
	}

	@Override
	public void onConversationError(Conversation conversation,
			TwilioConversationsException e) {
		if (getActivity() != null) {
			
			if(participants != null)
				participants.clear();
			
			resetCallState();
			// After the local state is cleared, the activity is told about the disconnect with the
			// current callId.
			activity.onDisconnectTimeout(callId);
		}
	}

	@Override
	public void onVideoTrackAdded(Conversation conversation,
			Participant participant, VideoTrack videoTrack) {
		// Logged before the attachment check, so a detached fragment still logs it.
		Log.i(logTag,"onVideoTrackAdded " + participant.getIdentity());
		if (getActivity() != null) {
			showToast(Localizer.getInstance().localize(getResources().getString(R.string.remote_video_insert)));
			
			// Clearing the remote frame first keeps a single renderer view there when a new remote
			// track replaces an earlier one.
			remoteVideoFrame.removeAllViews();
			
			remoteVideoTrack = videoTrack;
			// Bind the ViewRenderer to the RemoteVideoTrack
			remoteRenderer = new VideoViewRenderer(getActivity(), remoteVideoFrame);
			remoteRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
			remoteRenderer.setObserver(new ParticipantRendererLogObserver(this));
			remoteVideoTrack.addRenderer(remoteRenderer);
			animateLocalFrame();
		}
	}

	@Override
	public void onVideoTrackRemoved(Conversation conversation,
			Participant participant, VideoTrack videoTrack) {
		if (getActivity() != null) {
		}
	}

	@Override
	public void onAudioTrackAdded(Conversation conversation,
			Participant participant, AudioTrack audioTrack) {
		if (getActivity() != null) {

		}
	}

	@Override
	public void onAudioTrackRemoved(Conversation conversation,
			Participant participant, AudioTrack audioTrack) {
		if (getActivity() != null) {

		}
	}

	/**
	 * This callback and the next toast the remote side's change. A VideoTrack gives the video
	 * resume or pause message, and any other track gives the audio unmute or mute message.
	 */
	@Override
	public void onMediaTrackAdded(Conversation conversation,
			Participant participant, MediaTrack mediaTrack) {
		if (getActivity() != null) {
			Log.i(logTag, "TrackEnable " + participant.getIdentity());
			
			if(mediaTrack instanceof VideoTrack)
				showToast(Localizer.getInstance().localize(getResources().getString(R.string.videoTrack_resume)));
			else
				showToast(Localizer.getInstance().localize(getResources().getString(R.string.audioTrack_unmute)));
		}
	}

	@Override
	public void onMediaTrackRemoved(Conversation conversation,
			Participant participant, MediaTrack mediaTrack) {
		if (getActivity() != null) {
			Log.i(logTag,"TrackDisable " + participant.getIdentity());
			if(mediaTrack instanceof VideoTrack)
				showToast(Localizer.getInstance().localize(getResources().getString(R.string.videoTrack_pause)));
			else 
				showToast(Localizer.getInstance().localize(getResources().getString(R.string.audioTrack_mute)));
		}
	}
	
	/**
	 * Rejects the invite when the fragment is detached. Otherwise it stores the invite in
	 * incomingInvite and accepts it through the connection at once.
	 */
	public void handleIncomingInvite(IncomingInvite invite){
		
		if(getActivity() == null){
			invite.reject();
		}
		else{
			this.incomingInvite = invite;
			if(this.incomingInvite != null){
				connection.acceptInvite(this.incomingInvite);
			}
		}
		
	}
	
}
