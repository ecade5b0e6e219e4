/*
 * Holds short sound samples loaded from Android raw resources and plays them as streams mixed onto
 * one audio output. load assigns a sound id, records a PENDING_LOAD Sound in the sounds map and
 * queues a LoadRequest, which a background loader thread decodes. play creates a Stream for a
 * sound whose samples are present, puts it in the shared streams map and wakes a playback thread
 * that reads that map. pause, resume and stop act on the map by stream id, and the threads report
 * results through the Listener. release interrupts both threads, waiting up to three seconds for
 * each, and clears every shared collection.
 */
package com.twilio.client.impl.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Limitations:
 * - Sample files must be uncompressed WAV format at 44100 Hz 16-bit stereo
 */
public class AwesomeSoundPool {

    /**
     * Load results are delivered on the loader thread and completions from the playback side,
     * never on the thread that called load or play.
     */
    static interface Listener {
        /** Play complete for Stream with streamId */
        public void onPlayComplete(int streamId);

        /** Load complete for Sound with soundId */
        public void onLoadComplete(int soundId);

        /** Load failed for Sound with soundId */
        public void onLoadFailed(int soundId);
    }

    private static final Logger logger = Logger.getLogger(AwesomeSoundPool.class);

    /**
     * Zero is never handed out as a sound or stream id, because both counters skip it when they
     * wrap (for example from -1 to 0 to 1). Callers can therefore treat 0 as failure.
     */
    public static final int INVALID_STREAM_ID = 0;

    /**
     * samples and state are written by the loader thread and read by play. state moves once, from
     * PENDING_LOAD to READY or FAILED.
     */
    static class Sound {
        enum State {
            PENDING_LOAD,
            READY,
            FAILED
        };

        public final int soundId;
        public byte[] samples;
        public State state;

        Sound(int soundId) {
            this.soundId = soundId;
            state = State.PENDING_LOAD;
        }
    }

    static class LoadRequest {
        public final Sound sound;
        public final int resId;
        public final Resources resources;

        LoadRequest(Sound sound, Resources resources, int resId) {
            this.sound = sound;
            this.resources = resources;
            this.resId = resId;
        }
    }

    /**
     * curSample is a byte offset into sound.samples. A loopsLeft of -1 means repeat forever.
     * finishedPosition stays -1 until the playback thread computes the playback-head frame at
     * which the last pass ends.
     */
    static class Stream {
        enum State {
            PLAYING,
            PAUSED,
            FINISHED
        }

        public State state;
        public final int streamId;
        public Sound sound;
        public int curSample;
        public int loopsLeft;
        public int finishedPosition = -1;

        public Stream(int streamId, Sound sound, int loops) {
            this.streamId = streamId;
            this.sound = sound;
            loopsLeft = loops;
            state = State.PLAYING;
        }
    }

    /**
     * Guarded by the pool's own monitor; each is pre-incremented to produce the next id.
     */
    private int lastSoundId;
    private int lastStreamId;

    private final int maxStreams;
    private final int streamType;

    private final AwesomeSoundPool.Listener listener;

    /**
     * Raw maps keyed by boxed int ids, each guarded by synchronizing on the collection itself. The
     * playback thread also waits on streams while it is empty.
     */
    private final Map sounds = new HashMap();
    private final Map streams = new HashMap();
    private final Queue loadQueue = new LinkedList();

    private Thread playThread;
    private AwesomeSoundPoolLoadThread loadThread;

    private AudioTrack audioTrack;

    public AwesomeSoundPool(int maxStreams, int streamType, AwesomeSoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.listener = listener;
    }

    /**
     * The Sound is put into sounds before its request is queued, so play and unload can already
     * find it by id before the loader reaches it.
     */
    private int loadByResId(Resources resources, int resId) {
        int soundId;
        synchronized (this) {
            soundId = ++lastSoundId;
            if (soundId == INVALID_STREAM_ID) {
                soundId = ++lastSoundId;
            }
        }

        Sound sound = new Sound(soundId);
        LoadRequest loadRequest = new LoadRequest(sound, resources, resId);
        synchronized (sounds) {
            sounds.put(soundId, sound);
        }
        synchronized (loadQueue) {
            loadQueue.offer(loadRequest);
        }
        return soundId;
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name, and the loader then reports
     * onLoadFailed for the new id.
     */
    public int load(Context context, String sound) {
        return load(context,
                context.getResources().getIdentifier(sound, "raw", context.getPackageName()));
    }

    public int load(Context context, int resId) {
        int soundId = loadByResId(context.getResources(), resId);

        // The loader exits once the queue is empty, so every load restarts it if it is no longer
        // alive or has already found the queue empty.
        synchronized (this) {
            // If loadThread has not been created, or it was started and then
            // finished or is finishing, start the loader thread
            if (soundId != INVALID_STREAM_ID && (loadThread == null || !loadThread.isAlive() || loadThread.exiting)) {
                loadThread = new AwesomeSoundPoolLoadThread(loadQueue, listener);
                loadThread.start();
            }
        }
        return soundId;
    }

    /**
     * Removes at most one queued request for the id, then drops the Sound. A request the loader
     * has already taken still completes and fires its callback.
     */
    public void unload(int soundId) {
        synchronized (loadQueue) {
            for (Iterator iterator = loadQueue.iterator(); iterator.hasNext();) {
                AwesomeSoundPool.LoadRequest loadRequest = (AwesomeSoundPool.LoadRequest) iterator
                        .next();
                if (loadRequest.sound.soundId == soundId) {
                    loadQueue.remove(loadRequest);
                    break;
                }
            }
        }
        synchronized (sounds) {
            sounds.remove(soundId);
        }
    }

    /**
     * loops becomes loopsLeft: 0 plays once, 2 plays three times (2, then 1, then 0, then -1 marks
     * it finished), and -1 repeats forever. Returns INVALID_STREAM_ID if the sound is unknown, not
     * yet loaded or failed.
     */
    public int play(int soundId, int loops) {

        logger.v("play called");

        Sound sound;
        synchronized (sounds) {
            sound = (Sound) sounds.get(soundId);
        }

        int streamId = INVALID_STREAM_ID;
        if (sound != null && sound.samples != null && sound.state != Sound.State.FAILED) {
            synchronized (this) {
                streamId = ++lastStreamId;
                if (streamId == INVALID_STREAM_ID) {
                    streamId = ++lastStreamId;
                }
            }

            Stream stream = new Stream(streamId, sound, loops);
            synchronized (streams) {
                streams.put(streamId, stream);
            }

            synchronized (this) {
                // If playThread has not been created, or it was started and then
                // finished, start the playback thread
                if (streamId != INVALID_STREAM_ID && (playThread == null || !playThread.isAlive())) {
                    playThread = new AwesomeSoundPoolPlayThread(maxStreams, streamType, streams,
                            listener);
                    playThread.start();
                }
            }

            // Wakes the playback thread if it is waiting because the map was empty.
            synchronized (streams) {
                streams.notifyAll();
            }
        }
        return streamId;
    }

    /**
     * Only the state flips; the playback thread skips streams that are not PLAYING, so curSample
     * keeps its place until resume.
     */
    public void pause(int streamId) {
        Stream stream;
        synchronized (streams) {
            stream = (Stream) streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PAUSED;
        }
    }

    public void resume(int streamId) {
        Stream stream;
        synchronized (streams) {
            stream = (Stream) streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PLAYING;
        }
    }

    /**
     * The stream is dropped straight from the map, so no onPlayComplete is sent for it.
     */
    public void stop(int streamId) {
        synchronized (streams) {
            streams.remove(streamId);
        }
    }

    /**
     * Each thread gets up to 3000 ms to stop after the interrupt; its reference is cleared whether
     * or not it has ended.
     */
    public void release() {
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();
            try {
                playThread.join(3000);
            } catch (InterruptedException ignore) {
            }
            playThread = null;
        }

        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join(3000);
            } catch (InterruptedException ignore) {
            }
            loadThread = null;
        }

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        streams.clear();
        sounds.clear();
        loadQueue.clear();
    }

    @Override
    protected void finalize() {
        release();
    }
}
