/*
 * Shows the full-screen in-call screen with an elapsed-time display and mute, speaker, text and
 * hang-up buttons. onCreateView inflates the layout, gives each button a small listener object
 * that calls back into the matching on...Click method, and starts CallTimerTask. That task reposts
 * itself on the shared handler every 500 ms and writes the time since startTime into callSeconds
 * and timeText. Mute and speaker state live in muteOn and speakerOn, are seeded from the host
 * activity's intent extras, and are synced again in onResume from the connection and the system
 * AudioManager. onHangupClick and endCall both stop the timer, turn the speakerphone off and
 * dismiss the dialog, and onDestroyView also stops the timer.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.lang.reflect.Field;

/**
 * The dialog fragment that's displayed when a call is in session
 */
public class CallConnectedFragment extends DialogFragment {

    private ImageButton callButton;
    private ImageButton textButton;
    private ImageButton muteButton;
    private ImageButton speakerButton;

    /**
     * These flags mirror the selected state of speakerButton and muteButton, and each click
     * handler picks the direction of its toggle from them rather than from the view.
     */
    private boolean speakerOn = false;
    private boolean muteOn = false;

    /**
     * Read by onResume, which skips the labels when it or its currentTask is null, and by
     * onMuteClick, which calls setMuted on it.
     */
    public WeyiConnection connection;
    /**
     * Call start on the SystemClock.uptimeMillis clock. CallTimerTask subtracts it from the
     * current uptime, so a CALL TIME extra must use that same clock.
     */
    long startTime;
    /**
     * Created in onCreateView on the thread that builds the view. The timer reposts itself on this
     * handler, and every stop path removes it from here.
     */
    Handler handler;
    TextView timeText;
    /**
     * Whole elapsed seconds, floored, as of the last timer tick. endCall returns it and
     * onHangupClick passes it to activity.onReconnecting.
     */
    public long callSeconds;

    private RelativeLayout rootLayout;

    /**
     * Receives the text-session callback from onTextButtonClick and the hang-up callback from
     * onHangupClick.
     */
    public MainPageActivityLite activity;
    private com.google.android.gms.analytics.p tracker;

    /**
     * Joined with screenName into "DialogFragment~CallConnected", the string passed to the tracker
     * in onCreateDialog.
     */
    private String trackingPrefix = "DialogFragment~";
    private String screenName = "CallConnected";
    /**
     * The host activity, captured in onCreateView. initCallState reads the intent extras through
     * this field.
     */
    private android.support.v4.app.FragmentActivity activityy;

    private TextView textButtonLabel;
    private TextView muteButtonLabel;
    private TextView speakerButtonLabel;
    private TextView inServiceText;
    private TextView interpreterText;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activityy = super.getActivity();
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.activity_call_connected, container, false);

        // Each button's listener object only forwards the click to the matching on...Click method
        // of this fragment.
        muteButton = (ImageButton) rootLayout.findViewById(R.id.mute_button);
        muteButton.setOnClickListener(new MuteClickListener(this));

        speakerButton = (ImageButton) rootLayout.findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(new SpeakerClickListener(this));

        callButton = (ImageButton) rootLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(new HangupClickListener(this));

        textButton =(ImageButton) rootLayout.findViewById(R.id.text_button);
        textButton.setOnClickListener(new TextButtonClickListener(this));

        timeText = (TextView) rootLayout.findViewById(R.id.time_textView);

        handler = new Handler();
        // The task must exist before initCallState runs, because that method posts it right away.
        timerTask = new CallTimerTask(this);

        // Needs activityy, muteButton, speakerButton, handler and timerTask to be set, so it must
        // stay after all of them.
        initCallState();
        return rootLayout;

    }private Runnable timerTask;

    @Override
    public void onResume() {
        super.onResume();
        // The labels and the interpreter picture are filled only when a connection with a current
        // task exists; otherwise the inflated layout keeps its defaults.
        if (rootLayout != null && connection != null && connection.currentTask != null) {

            ImageView imageView = (ImageView) rootLayout.findViewById(R.id.calling_intepretor_profile_img);
            // The picture is replaced only when the task carries a bitmap, and FIT_XY stretches it
            // to the view's bounds.
            if (connection.currentTask != null && connection.currentTask.profileImage != null) {
                imageView.setImageBitmap(connection.currentTask.profileImage);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            inServiceText = (TextView) rootLayout.findViewById(R.id.in_service_textView);
            interpreterText = (TextView) rootLayout.findViewById(R.id.interpreter_textView);
            textButtonLabel = (TextView) rootLayout.findViewById(R.id.text_button_tv);
            muteButtonLabel = (TextView) rootLayout.findViewById(R.id.mute_button_tv);
            speakerButtonLabel = (TextView) rootLayout.findViewById(R.id.speaker_button_tv);

            // Each label is a string resource passed through the Localizer before it is shown.
            inServiceText.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_vc_nav_2)));
            interpreterText.setText(connection.currentTask.name);
            textButtonLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.text_label)));
            muteButtonLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.mute)));
            speakerButtonLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.speaker)));
        }
        //Sync the mute and speaker buttons with the current connection and audio state.
      AudioManager mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A null connection counts as unmuted. onResume runs after onCreateView, so these lines
        // overwrite any MUTE or SPEAKER intent extra that initCallState applied.
        if (connection !=null && connection.isMuted()){
           muteButton.setSelected(true);
       muteOn =true ;
        }else{
            muteButton.setSelected(false);
           muteOn=false;
        }
        // Speaker state comes from the system-wide speakerphone setting, not from the connection.
        if(mAudioManager.isSpeakerphoneOn()){
           speakerButton.setSelected(true);
            speakerOn = true;

        }else{
           speakerButton.setSelected(false);
            speakerOn = false;

        }

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Instantiate Google Analytics Tracking.
        AnalyticsApplication mainApp = (AnalyticsApplication) getActivity().getApplication();
        // The tracker is stored here and used again by logError, so logging an error depends on
        // onCreateDialog having run first.
        this.tracker = mainApp.getTracker();

        // A CrashReporter is installed only when the current default handler is not already one.
        // It is built with the handler it replaces.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.tracker,
                    Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }

        tracker.a(trackingPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());


        // The wrapper is only placeholder content; DialogFragment later sets the view returned by
        // onCreateView as the dialog's content.
        RelativeLayout rlWrapper = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rlWrapper.setLayoutParams(params);
        Dialog dialog = new Dialog(getActivity());
        // With no title bar, a black background and a MATCH_PARENT window, the call screen covers
        // the whole display.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView(rlWrapper);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //if back key is pressed, do not close dialog.
        dialog.setOnKeyListener(new CallConnectedBackKeyListener(this));

        return dialog;
    }


    public void initCallState()
    {
        // Without extras, the call is timed from now and both toggles stay off. With extras, MUTE
        // and SPEAKER default to false and CALL TIME defaults to the current uptime.
        if (activityy.getIntent().getExtras() != null)
        {
            if (activityy.getIntent().getBooleanExtra("MUTE", false))
            {
                muteButton.setSelected(true);
                muteOn = true;
            }
            if (activityy.getIntent().getBooleanExtra("SPEAKER", false))
            {
                speakerButton.setSelected(true);
                speakerOn = true;
            }
            // A CALL TIME extra lets the count carry on from an earlier start: a value 60,000 ms
            // behind the current uptime makes the first tick show 01:00.
            startTime = activityy.getIntent().getLongExtra("CALL TIME",
                    SystemClock.uptimeMillis());
        }
        else
        {
            startTime = SystemClock.uptimeMillis();
        }
        // A zero delay runs the first tick on the next handler pass, so the time appears without a
        // 500 ms wait.
        handler.postDelayed(timerTask, 0);
    }


    /////////////////
    ////Listeners////
    /////////////////

    public void onTextButtonClick(View view)
    {
        // Only hands off to the activity: the timer keeps running and the dialog stays open.
        activity.resumeTextSession();
    }


    public void doNothing()
    {

    }
    public void onMuteClick(View view)
    {
        // The button and the flag flip only when setMuted returns true. On a false return nothing
        // changes, so the UI keeps matching the connection.
        if (muteOn) {
            if (connection.setMuted(false)) {
                muteButton.setSelected(false);
                Logger2.getInstance().log("Mute off", 'i', "Acme-CallConnectedAc", false);
                muteOn = false;
            }
        } else if(connection.setMuted(true))
        {
            muteButton.setSelected(true);
            Logger2.getInstance().log("Mute on", 'i', "Acme-CallConnectedAc", false);
            muteOn = true;
        }
    }

    public void onSpeakerClick(View view) {

        // Each branch fetches the AudioManager again and changes the button and the flag only
        // after setSpeakerphoneOn returns. Any exception, including a NullPointerException from
        // getActivity() when the fragment is detached, is logged as non-fatal and leaves the state
        // as it was.
        if (speakerOn) {
            try
            {
                AudioManager mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setSpeakerphoneOn(false);
                Logger2.getInstance().log("Speaker off", 'i', "Acme-CallConnectedAc", false);
                speakerButton.setSelected(false);
                speakerOn = false;

            }
            catch (Exception e)
            {
                // With null info, logError takes its branch that logs the exception message only.
                logError(e, null, false, false);
            }
        } else
            {
            try
            {
                AudioManager China1 = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                China1.setSpeakerphoneOn(true);
                Logger2.getInstance().log("Speaker on", 'i', "Acme-CallConnectedAc", false);
                speakerButton.setSelected(true);
                speakerOn = true;
            }
            catch (Exception e)
            {
                logError(e, null, false, false);
            }
        }
    }


    public void onHangupClick(View view)
    {

        // Stopping the timer first freezes callSeconds at its last tick before the value goes to
        // the activity.
        handler.removeCallbacks(timerTask);
        activity.onReconnecting(callSeconds);
        handler.removeCallbacks(timerTask);

            // The speakerphone is a system-wide setting and stays on after the dialog closes
            // unless it is switched off here.
            AudioManager China1 = (AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            China1.setSpeakerphoneOn(false);
            speakerOn = false;
            muteOn = false;


        // dismissAllowingStateLoss lets the dismissal go through even after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    /**
     * Same teardown as onHangupClick, but the activity is not notified and the caller gets
     * callSeconds back instead.
     */
    public long endCall() {
        handler.removeCallbacks(timerTask);

        handler.removeCallbacks(timerTask);

        AudioManager China1 = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        China1.setSpeakerphoneOn(false);
        speakerOn = false;
        muteOn = false;

        dismissAllowingStateLoss();

        return callSeconds;
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating timer so that it no longer writes to timeText once the view is gone.
        handler.removeCallbacks(timerTask);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try
        {
            // Reflection finds mChildFragmentManager, declared two superclasses up, and sets it to
            // null on every detach. If the field is missing or cannot be accessed, the error is
            // rethrown as an unchecked RuntimeException, which makes the detach fail.
            Field childFragmentManager = CallConnectedFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e) {

            throw new RuntimeException(e);

        }
        catch (IllegalAccessException e)
        {

            throw new RuntimeException(e);

        }

    }

    /**
     * Writes the exception to Logger2 at level 'e', then hands the formatted exception text and
     * the fatal flag to the tracker. info counts only when it is not null, "" or " ", so a
     * two-space string still counts. With info present, withContext adds e.getMessage() and a
     * "(CONT):" line. Without info, withContext has no effect.
     */
    private void logError(Exception e, String info, boolean withContext, boolean fatal) {

        if (info != null && !info.equalsIgnoreCase("") &&
                !info.equalsIgnoreCase(" "))
        {
            if (!withContext) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": "
                        + info, 'e', "Acme-CallConnectedAc", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": "
                        + e.getMessage() + "\n(CONT): " + info, 'e', "Acme-CallConnectedAc", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": "
                    + e.getMessage(), 'e', "Acme-CallConnectedAc", true);
        }
        this.tracker.a(new com.google.android.gms.analytics.k()
                .a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .a(fatal).a());
    }
}
