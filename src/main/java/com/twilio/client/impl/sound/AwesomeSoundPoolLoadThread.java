/*
 * Drains the shared load queue on a background thread, turning each request's raw resource into
 * WAV sample data. Each request ends either with its Sound marked READY and onLoadComplete, or
 * with it marked FAILED and onLoadFailed, and its input stream is closed either way. The thread
 * stops on interrupt or when it finds the queue empty. It sets exiting under the queue lock so
 * that load starts a fresh loader for requests queued after that point.
 */
package com.twilio.client.impl.sound;

import android.content.res.AssetFileDescriptor;

import com.twilio.client.impl.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

class AwesomeSoundPoolLoadThread extends Thread {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolLoadThread.class);

    private final Queue loadQueue;
    private final AwesomeSoundPool.Listener listener;

    /** Set, under the queue's lock, once the loader has found the queue empty and is leaving. */
    volatile boolean exiting;

    AwesomeSoundPoolLoadThread(Queue loadQueue, AwesomeSoundPool.Listener listener) {
        this.loadQueue = loadQueue;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("load thread starting");
        while (!isInterrupted()) {
            AwesomeSoundPool.LoadRequest request = null;
            synchronized (loadQueue) {
                // Polling and setting exiting happen in one locked step. A request offered after
                // an empty poll therefore always sees exiting true and gets a new thread, while
                // one offered before it is picked up here.
                request = (AwesomeSoundPool.LoadRequest) loadQueue.poll();
                exiting = request == null;
            }
            if (request == null) {
                // No more requests, so exit
                break;
            }

            InputStream wavStream = null;
            try {
                AssetFileDescriptor sampleFd = null;
                // A resId of 0 is never opened, so it takes the failure path.
                if (request.resId != 0) {
                    sampleFd = request.resources.openRawResourceFd(request.resId);
                }
                if (sampleFd != null && sampleFd.getLength() > 0) {
                    wavStream = sampleFd.createInputStream();
                } else {
                    throw new Exception("AssetFileDescriptor null or length <= 0");
                }

                WaveFile wav = new WaveFile(wavStream);
                wav.validateHeaders();
                // samples is set before state becomes READY, and play only accepts sounds whose
                // samples are non-null.
                request.sound.samples = wav.getData();

                request.sound.state = AwesomeSoundPool.Sound.State.READY;
                if (listener != null) {
                    listener.onLoadComplete(request.sound.soundId);
                }
            } catch (Exception e) {
                // Any exception, including a rejected WAV header, fails only this request; the
                // loop goes on to the next one.
                logger.w("Failed to load sound with ID " + request.resId, e);
                request.sound.state = AwesomeSoundPool.Sound.State.FAILED;
                if (listener != null) {
                    listener.onLoadFailed(request.sound.soundId);
                }
            } finally {
                if (wavStream != null) {
                    try {
                        wavStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
