package com.twilio.client.impl.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Feeds one streaming AudioTrack in buffers of bufSize bytes. Periodic position notifications drop
 * streams whose last buffer has actually been heard and stop the track when nothing is active.
 */
class AwesomeSoundPoolPlayThread extends Thread
        implements AudioTrack.OnPlaybackPositionUpdateListener {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolPlayThread.class);

    private final Map streams;

    private final int maxStreams;
    private final int streamType;

    private final AwesomeSoundPool.Listener listener;

    private boolean playing;

    private AudioTrack audioTrack;

    // We always generate at the sample rate, bits per sample, and stereo
    // The logical unit that takes all these into account is the sample, which
    // is two shorts for left and right. Once we generate the array of samples
    // filled with audio, AudioTrack will interpret that as if it was the same
    // format as the samples from the WAV files
    private static final int PLAY_BUF_SAMPRATE = 44100;
    /**
     * One frame is 2 bytes × 2 channels = 4 bytes. Frame counts below divide byte counts by this.
     */
    private static final int PLAY_BUF_BYTESPERSAMP = 2;
    private static final int PLAY_BUF_CHANNELS = 2;
    private static final short SILENCE = 0;

    AwesomeSoundPoolPlayThread(int maxStreams, int streamType, Map streams,
            AwesomeSoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("play thread starting");
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int bufSize = AudioTrack.getMinBufferSize(PLAY_BUF_SAMPRATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        int playbackBufSamps;
        int bytesRead;
        // getMinBufferSize reports failure as -1 (ERROR) or ERROR_BAD_VALUE. In that case the
        // thread ends without creating a track.
        if (bufSize != -1 && bufSize != AudioTrack.ERROR_BAD_VALUE) {
            audioTrack = new AudioTrack(streamType, PLAY_BUF_SAMPRATE, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
            byte[] buf = new byte[bufSize];
            // Frames per buffer, which is also the notification period. For example, 14144 bytes /
            // 4 = 3536 frames.
            playbackBufSamps = bufSize / PLAY_BUF_BYTESPERSAMP / PLAY_BUF_CHANNELS;
            while (!isInterrupted()) {

                // **** mix sounds into byte array ****
                bytesRead = 0;

                synchronized (streams) {
                    // Sleeps until play() adds a stream and calls notifyAll.
                    if (streams.size() == 0) {
                        try {
                            streams.wait();
                        } catch (InterruptedException ignore) {
                            // Restore the interrupt flag so the check below ends the thread
                            interrupt();
                        }
                    }
                    if (isInterrupted()) {
                        break;
                    }

                    int streamsRead = 0;
                    for (Iterator it = streams.values().iterator(); it.hasNext();) {
                        AwesomeSoundPool.Stream curStream = (AwesomeSoundPool.Stream) it.next();
                        if (curStream.state != AwesomeSoundPool.Stream.State.PLAYING
                                || curStream.sound == null) {
                            continue;
                        }

                        byte[] samples = curStream.sound.samples;
                        if (samples != null) {
                            boolean first = streamsRead == 0;

                            // Both values count bytes. The cap keeps one stream's chunk within a
                            // single buffer.
                            int samplesLeft = samples.length - curStream.curSample;
                            int samplesToRead = samplesLeft > bufSize ? bufSize : samplesLeft;
                            logger.v("mixing " + samplesToRead + " bytes");

                            // If after mixing this sound we will be at the end
                            // of the track, mark the position at which we will
                            // need to receive notification to delete the stream
                            if (curStream.curSample == 0 && curStream.loopsLeft == 0
                                    && curStream.finishedPosition == -1) {
                                curStream.finishedPosition = audioTrack.getPlaybackHeadPosition()
                                        + (curStream.sound.samples.length
                                                / (PLAY_BUF_BYTESPERSAMP * PLAY_BUF_CHANNELS));
                                logger.v("set finished position to " + curStream.finishedPosition);
                            }

                            // The first playing stream is copied and the rest of the
                            // buffer is padded with silence; later streams are added in
                            if (first) {
                                System.arraycopy(samples, curStream.curSample, buf, 0,
                                        samplesToRead);
                                for (int i = samplesToRead; i < bufSize; i++) {
                                    buf[i] = SILENCE;
                                }
                            } else {
                                for (int i = 0; i + 1 < samplesToRead; i += 2) {
                                    int off = curStream.curSample + i;
                                    int mixed = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8))
                                            + (short) ((samples[off] & 0xff)
                                                    | (samples[off + 1] << 8));
                                    if (mixed > Short.MAX_VALUE) {
                                        mixed = Short.MAX_VALUE;
                                    } else if (mixed < Short.MIN_VALUE) {
                                        mixed = Short.MIN_VALUE;
                                    }
                                    buf[i] = (byte) mixed;
                                    buf[i + 1] = (byte) (mixed >> 8);
                                }
                            }

                            logger.v("mixing " + samplesToRead + " samples from stream "
                                    + curStream.streamId);
                            // **** end mix code *****

                            // Move to next samples to be read for this stream
                            curStream.curSample += samplesToRead;
                            // Restarts at byte 0 while loops remain. Otherwise the stream is only
                            // marked FINISHED, since its last bytes may still be queued in the
                            // track.
                            if (curStream.curSample == curStream.sound.samples.length) {
                                if (curStream.loopsLeft == -1
                                        || (--curStream.loopsLeft >= 0)) {
                                    curStream.curSample = 0;
                                } else {
                                    // This stream is done, don't actually delete
                                    // it
                                    // until we know we have played all the way
                                    // to the end--
                                    // but mark it as finished
                                    curStream.state = AwesomeSoundPool.Stream.State.FINISHED;
                                }
                            }
                            streamsRead++;
                        }
                    }

                    // The whole buffer is written, including the silence padding, whenever any
                    // stream contributed.
                    if (streamsRead > 0) {
                        bytesRead = bufSize;
                    }
                }

                // Write and initialize if needed
                if (bytesRead > 0) {
                    int written = audioTrack.write(buf, 0, buf.length);
                    logger.v("wrote " + written + " bytes to audiotrack");

                    // Get first write to trigger AudioTrack position change
                    // polling
                    if (!playing) {
                        logger.d("starting playback");
                        audioTrack.setPlaybackPositionUpdateListener(this);
                        audioTrack.setPositionNotificationPeriod(playbackBufSamps);
                        audioTrack.play();
                        playing = true;
                    }
                }
            }

            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            logger.d("play thread exiting");
        } else {
            logger.e("Failed to find AudioTrack buffer size; sounds disabled");
        }
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
    }

    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
        logger.v("got periodic notification, playback head at "
                + this.audioTrack.getPlaybackHeadPosition());
        List finishedStreams = new ArrayList(streams.size());
        int playbackHead = this.audioTrack.getPlaybackHeadPosition();
        synchronized (streams) {
            int activeStreams = 0;
            for (Iterator it = streams.entrySet().iterator(); it.hasNext();) {
                Map.Entry kv = (Map.Entry) it.next();
                AwesomeSoundPool.Stream curStream = (AwesomeSoundPool.Stream) kv.getValue();
                switch (curStream.state) {
                    case FINISHED:
                        // Stream is done, so check to see if we've actually
                        // finished
                        // playing everything
                        if (curStream.finishedPosition <= playbackHead) {
                            finishedStreams.add(curStream.streamId);
                            continue;
                        }
                        // FALLTHROUGH

                    case PLAYING:
                        // Playing streams keep the AudioTrack for writing
                        activeStreams++;
                        continue;

                    // Paused streams do not count, so when every stream is paused the track stops.
                    case PAUSED:
                        continue;
                }
            }

            for (Iterator it = finishedStreams.iterator(); it.hasNext();) {
                Integer finishedStreamId = (Integer) it.next();
                streams.remove(finishedStreamId);
            }

            // Nothing active, so stop the AudioTrack
            if (activeStreams == 0) {
                this.audioTrack.stop();
                playing = false;
            }
        }

        // Callbacks run after the streams lock is released, so a listener can call back into the
        // pool.
        if (listener != null) {
            for (Iterator it = finishedStreams.iterator(); it.hasNext();) {
                Integer finishedStreamId = (Integer) it.next();
                listener.onPlayComplete(finishedStreamId);
            }
        }
    }

    @Override
    protected void finalize() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
