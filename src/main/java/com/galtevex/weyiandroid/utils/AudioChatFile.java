/*
 * Manages one voice clip in a chat: it records microphone audio to a file, or writes a received
 * base64 clip to a file, and then measures, encodes, renders and plays that file. A recording
 * instance goes through the constructor, startRecording, stopRecording, then encodeFileToBase64,
 * while a received instance is marked recorded as soon as it is built. render inflates the clip's
 * view and binds its icon to an AudioClickListener, whose clicks reach togglePlayback. Playback
 * first toggles the ItemHolder's current item, then registers this clip there, runs a 500 ms
 * ProgressTimerTask to animate the icon, and leaves PlaybackCompletionListener to reset state at
 * the end. The helper classes read and write the package-private fields directly, so player,
 * playing, progressTimer, iconButton, animationFrame and audioView are shared between them.
 */
package com.galtevex.weyiandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ItemHolder;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

import org.apache.commons.io.FileUtils;

public class AudioChatFile extends ValueHolder {
    /**
     * Set by a constructor; recording writes this path, and duration reads and playback read it.
     */
    private String filePath;
    private MediaRecorder recorder;
    private boolean recording = false;
    /**
     * Decides in render whether the playable clip view or a recording placeholder is shown.
     */
    private boolean recorded = false;
    private long durationMillis = 0;
    boolean playing = false;
    /**
     * Once true, render keeps the red unplayed marker hidden on every later redraw.
     */
    public boolean played = false;
    private double amplitude = 0;
    Activity activity;
    MediaPlayer player;
    ImageButton iconButton = null;
    /**
     * A new Timer is made for each playback; it is cancelled when the clip is stopped or when
     * playback completes.
     */
    Timer progressTimer;
    /**
     * Holds the current icon step, 1 to 3, which IconCycleRunnable advances on each tick.
     */
    int animationFrame;
    ItemHolder chatListener;
    public int index;
    AudioChatFile self = this;
    /**
     * Assigned only by render; HideRedViewRunnable reads it, so render must run before playback
     * starts.
     */
    View audioView;

    private com.google.android.gms.analytics.p tracker;

    /* TO CREATE NEW RECORDING */
    public AudioChatFile(String filename, Activity activity, ItemHolder listener) {
        super.setValue("audio");
        this.activity = activity;
        this.chatListener = listener;

        String dirPath;

        // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage
        // the app's private files directory is used instead.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dirPath = this.activity.getFilesDir().getAbsolutePath();
        }
        this.filePath =  dirPath + "/" + filename + ".mp3";

        initAnalytics();
    }

    private void initAnalytics() {
        if(activity != null){
            // The cast requires the application object to be an AnalyticsApplication, otherwise it
            // throws ClassCastException.
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplicationContext();
            this.tracker = application.getTracker();
            // Wraps the current default handler once, passing it to CrashReporter as the
            // previous handler.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), activity.getApplicationContext()));
            }
        }
    }

    /* TO PLAY LOCAL FILE */
    public AudioChatFile(String filename, Activity activity, String base64Audio, ItemHolder listener) {
        super.setValue("audio");
        this.activity = activity;
        this.chatListener = listener;
        this.recorded = true;

        String dirPath;

        if ("mounted".equals(Environment.getExternalStorageState())) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dirPath = this.activity.getFilesDir().getAbsolutePath();
        }

        this.filePath = dirPath + "/P" + filename + ".mp3";

        // The file is written before initAnalytics runs, so the tracker is still null and any
        // errors here are only logged.
        writeBase64File(this.filePath, base64Audio);

        initAnalytics();
    }

    /**
     * The whole clip is decoded into memory and overwrites any existing file; malformed base64
     * makes decode throw before the try, so the exception reaches the constructor's caller.
     */
    private void writeBase64File(String filePath, String base64Audio) {
        byte[] data = Base64.decode(base64Audio, Base64.DEFAULT);
        FileOutputStream fos = null;

        try {
            File file = new File(filePath);

            fos = new FileOutputStream(file, false);

            fos.write(data);
        } catch (Exception e) {
            this.logError(e, null, false, false);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeException) {
                    this.logError(closeException, null, false, false);
                }
            }
        }
    }

    public boolean isRecorded() {
        return recorded;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Does nothing while a recording is running; otherwise it releases any earlier recorder before
     * building a new one.
     */
    public void startRecording() {
        if (!recording) {
            if (recorder != null) {
                recorder.release();
            }
            Log.i("WEYIAudio", "START RECORD...");

            recorder = new MediaRecorder();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs the source set before the output format, and the format set
            // before the encoder; any other order throws IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioChannels(1);
            recorder.setOutputFile(filePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                // If prepare fails, the recorder is released and cleared, and recording stays
                // false, so the next call can try again.
                recorder.prepare();
            } catch (IOException e) {
                this.logError(e, "Audio failed to record", true, false);
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            recording = true;
        }
    }

    /**
     * A cached value of 0 means unknown, so a failed or empty read is retried on the next call.
     * The player created here is released once the duration is read.
     */
    public long getDuration() {
        if (this.durationMillis == 0) {
            MediaPlayer durationPlayer = new MediaPlayer();
            try {
                durationPlayer.setDataSource(filePath);
                durationPlayer.prepare();

                this.durationMillis = durationPlayer.getDuration();
                return this.durationMillis;

            } catch (IOException e) {
                this.logError(e, null, false, false);
                return this.durationMillis;
            } finally {
                durationPlayer.release();
            }

        }

        return this.durationMillis;
    }

    /**
     * If stop throws because no valid audio was captured, the file is deleted, the recorder is
     * released, recording is cleared and recorded keeps its old value.
     */
    public void stopRecording() {
        File file = new File(filePath);
        try {
            // With no active recorder the call does nothing, so calling it a second time has no
            // effect.
            if (null != recorder) {
                Log.i("WEYIAudio", "STOP RECORD...");

                recorder.stop();
                recorder.reset();
                recorder.release();

                recorder = null;
                recording = false;
                recorded = true;

            }
        } catch (RuntimeException stopException) {
            this.logError(stopException, null, false, false);
            file.delete();
            recorder.release();
            recorder = null;
            recording = false;
        }
    }

    /**
     * Reads the whole file and returns null on IOException, for example when a failed stop has
     * deleted the file; Base64.DEFAULT wraps the output into lines.
     */
    public String encodeFileToBase64() {
        File file = new File(filePath);
        String result = null;
        try {
            byte[] fileArray = FileUtils.readFileToByteArray(file);
            result = Base64.encodeToString(fileArray, Base64.DEFAULT);
        } catch (IOException ioException) {
            this.logError(ioException, null, false, false);
        }

        return result;
    }

    /**
     * The view must be an ImageButton; it is kept so the progress timer and the completion
     * listener can change its icon.
     */
    public void bindPlayButton(View audioIcon) {
        this.iconButton = (ImageButton) audioIcon;

        audioIcon.setOnClickListener(new AudioClickListener(this));
    }

    /**
     * Uses the same zero-means-unknown cache as getDuration; 2300 ms is shown as 2.3 followed by a
     * quote mark, with the decimal separator of the default locale.
     */
    public void showDuration(TextView durationView) {
        //Get duration of the audio file
        if (this.durationMillis == 0) {
            MediaPlayer durationPlayer = new MediaPlayer();
            try {
                durationPlayer.setDataSource(this.filePath);
                durationPlayer.prepare();

                this.durationMillis = durationPlayer.getDuration();

            } catch (IOException e) {
                this.logError(e, "Audio failed to play", true, false);
            } finally {
                durationPlayer.release();
            }
        }

        String dur = String.format("%.1f", ((float) this.durationMillis / 1000F));
        durationView.setText(dur + "\"");
    }

    /**
     * Playback only starts when an ItemHolder is set; the stop branch acts only while the player
     * is actually playing.
     */
    public void togglePlayback() {
        if (!this.playing) {
            if (this.chatListener != null) {
                if (this.chatListener.hasItem() && this.chatListener.getItem() != null) {
                    // The holder's current item is toggled first, which stops another clip that is
                    // playing, so only one clip plays at a time through that holder.
                    this.chatListener.getItem().togglePlayback();
                }

                this.startPlayback();
            }
        } else {
            try {
                if (this.player != null && this.player.isPlaying()) {
                    this.player.stop();
                    this.player.release();
                    this.player = null;

                    if (this.chatListener != null) {
                        this.chatListener.setCache(this);
                    }

                    this.playing = false;

                    if (this.progressTimer != null) {
                        // Stopping the timer ends the icon animation ticks for this playback.
                        this.progressTimer.purge();
                        this.progressTimer.cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.getInstance().log(e.getLocalizedMessage(), 'w', "Weyi-AudioChatFile..", true);
            }
        }
    }

    /**
     * played is set and the red marker is hidden before the player starts, so the marker is gone
     * even if prepare fails afterwards; prepare blocks until the file is ready.
     */
    private void startPlayback() {
        try {
            this.played = true;
            activity.runOnUiThread(new HideRedViewRunnable(this));

            if (this.player != null) {
                this.player.release();
            }
            this.player = new MediaPlayer();
            this.player.setDataSource(this.filePath);
            this.player.prepare();
            this.player.start();

            if (this.chatListener != null) {
                this.chatListener.setItem(this);
            }

            this.startProgressTimer();

            this.playing = true;

            // The completion listener stops the timer and releases this player when the clip ends.
            this.player.setOnCompletionListener(new PlaybackCompletionListener(this));
        } catch (IOException e) {
            this.logError(e, "Audio failed to play", true, false);
        }
    }

    private void startProgressTimer() {
        progressTimer = new Timer();
        animationFrame = 1;
        // Ticks every 500 ms, with the first tick at once; resetting the frame to 1 makes the
        // first tick show the medium icon.
        progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 500);
    }

    /**
     * Recorded clips get the audio layout; an unrecorded clip with zero duration gets a blinking
     * placeholder; any other case only makes the container visible.
     */
    public void render(ViewGroup container, Context baseContext) {
        if (this.recorded) {
            if (container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            }

            LayoutInflater inflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.audioView = inflater.inflate(R.layout.chat_audio_file_layout, null);

            //Disable binding on previous view
            if (this.iconButton != null) {
                this.iconButton.setOnClickListener(null);
            }

            ImageButton audioIcon = (ImageButton) this.audioView.findViewById(R.id.audio_icon);

            this.bindPlayButton(audioIcon);

            if (this.played) {
                LinearLayout redView = (LinearLayout) this.audioView.findViewById(R.id.redView);
                redView.setVisibility(View.INVISIBLE);
            } else {
                LinearLayout redView = (LinearLayout) this.audioView.findViewById(R.id.redView);
                redView.setVisibility(View.VISIBLE);
            }

            TextView audioReading = (TextView) this.audioView.findViewById(R.id.test_text);

            this.showDuration(audioReading);
            container.addView(this.audioView);
        } else {
            if (container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            }

            LayoutInflater inflater;

            inflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.durationMillis == 0) {
                View audioView = inflater.inflate(R.layout.chat_photo_layout, null);

                ImageView imageThumbnail = (ImageView) audioView.findViewById(R.id.photo);

                container.addView(audioView);

                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                // Fades from opaque to clear in 500 ms, then back in reverse, forever, so each
                // full blink takes one second.
                anim.setDuration(500); //You can manage the blinking time with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);

                anim.setRepeatMode(Animation.REVERSE);
                imageThumbnail.startAnimation(anim);
            }
        }
    }

    /**
     * A message that is null, empty or a single space is ignored; with appendMessage, (e, "Audio
     * failed to play", true, false) logs "<formatted>: <error message>\n(CONT): Audio failed to
     * play".
     */
    private void logError(Exception error, String logMessage, boolean appendMessage, boolean isFatal) {
        if (logMessage != null && !logMessage.equalsIgnoreCase("") && !logMessage.equalsIgnoreCase(" ")) {
            if (!appendMessage) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + logMessage, 'e', "Weyi-AudioChatFile..", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + logMessage, 'e', "Weyi-AudioChatFile..", true);
            }
        } else {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Weyi-AudioChatFile..", true);
        }

        // The tracker is set only when initAnalytics ran with a non-null activity.
        if (this.tracker != null) {
            this.tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), error)).a(isFatal).a());
        }
    }
}
