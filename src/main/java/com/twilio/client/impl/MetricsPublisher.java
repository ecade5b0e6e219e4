/*
 * Publishes call-quality metrics for one call at a time through a lazily created shared instance.
 * startRecording sets the started flag and launches a background loop that samples the call's
 * stats once a second, appends each sample's JSON to a MetricEvent payload, and hands the event to
 * push when it holds ten entries. push posts that JSON from a second background task to the event
 * gateway, with the device's capability token as a header. stopRecording clears the flag, cancels
 * the loop, flushes any partial batch and resets state. A failed post calls stopRecording, which
 * ends recording. The loop and stopRecording share event, device and started under the instance's
 * lock.
 */
package com.twilio.client.impl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.twilio.client.Device;
import com.twilio.client.impl.analytics.Constants;
import com.twilio.client.impl.analytics.MetricEvent;
import com.twilio.client.impl.logging.Logger;
import com.twilio.client.impl.net.HttpHelper;
import com.twilio.client.impl.session.NativeWorkerThread;
import com.twilio.client.impl.useragent.Call;
import com.twilio.client.impl.useragent.StatsExtended;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Responsible for publishing metrics. Before publishing we aggregate the metrics for batch publishing.
 * MetricsPublisher can be enabled or disabled using {@link #setMetrics(boolean)}
 * <p>
 * Stats of a {@link Call} are recorded once a second and sent in batches.
 * <p>
 * Metrics are sent with the capability token of the device.
 */
@SuppressLint("NewApi")
public class MetricsPublisher {
    static final Logger logger = Logger.getLogger(MetricsPublisher.class);

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MetricsPublisher instance;
    /**
     * Checked only when recording starts; it defaults to publishing.
     */
    private boolean enabled = true;

    /**
     * Volatile because the recorder loop reads it without the lock on each pass, so a stop from
     * another thread ends the loop.
     */
    volatile boolean started = false;
    /**
     * Number of stat samples per posted event; at one sample a second, a batch covers about ten
     * seconds.
     */
    private static final int BATCH_SIZE = 10;
    /*Device for which the metrics is published. */
    Device device;

    /**
     * Cleared after each post and on cleanup.
     */
    List statsList = new ArrayList();
    /**
     * The batch being filled; null between batches, so the loop builds a new one on its next pass.
     */
    MetricEvent event = null;
    /**
     * Kept so stopRecording and cleanup can cancel the sampling loop.
     */
    private AsyncTask statsRecorder;
    /**
     * The latest post task; cleanup cancels it unless stopRecording has cleared it first.
     */
    private AsyncTask pushMetrics;

    static final String TAG = MetricsPublisher.class.getSimpleName();
    private static final String TWILIO_PROD_SDKI_EVENTGW = "https://eventgw.twilio.com/v2/EndpointMetrics";

    private static final int ONE_SECOND = 1000;

    public static MetricsPublisher getInstance() {
        if (instance == null) {
            instance = new MetricsPublisher();
        }
        return instance;
    }

    public boolean isRecording() {
        return started;
    }

    /**
     * A second call while recording, a call while disabled, or a null call returns without
     * starting anything.
     */
    public void startRecording(final Call call, Device device, final String callSid) {
        if (started) {
            logger.d("Already publishing stats");
            return;
        }
        // Skip stats recording when disabled.
        if (!enabled) {
            logger.d("Twilio Metrics publisher has been disabled.");
            return;
        }
        if (call == null) {
            logger.e("Call is null");
            return;
        }
        logger.v("Starting metrics publishing");

        // Request stats to be published.
        init(call, device);
        // Runs the sampling loop off the caller's thread until started turns false or the task is
        // cancelled.
        statsRecorder = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "Start recording");

                NativeWorkerThread nativeWorkerThread = null;
                try {

                    // Created before the loop and destroyed in the finally block, so it lasts
                    // exactly as long as the loop does.
                    nativeWorkerThread = new NativeWorkerThread();
                    StatsExtended previousStats = null;
                    while (started) {
                        if (isCancelled()) {
                            logger.d("Stats recording thread has been cancelled.");
                            return null;
                        }

                        // Each sample is built from the call's current stats plus the previous
                        // sample, which is kept for the next pass.
                        StatsExtended stats =
                                new StatsExtended(call.getStats(), previousStats, callSid);
                        previousStats = stats;

                        // Holds the same lock as stopRecording; started is checked again here
                        // because a stop may have happened while getStats ran.
                        synchronized (MetricsPublisher.this) {
                        if (!started) {
                            break;
                        }
                        //check to see if we have a metric event to pack batched stats to
                        if(event == null) {
                            event = new MetricEvent.Builder()
                                    .callSid(callSid)
                                    .productName(Constants.CLIENT_SDK_PRODUCT_NAME)
                                    .eventName("call-metric-event")
                                    .groupName("call-quality-stats")
                                    .level(Constants.SeverityLevel.INFO)
                                    .payLoadType(Constants.APP_JSON_PAYLOADTYPE)
                                    .build();
                        }

                        //add this stat to the batch
                        event.addStatsToPayload(stats.toJson());

                        //now check to see if we need to send it
                        if(event.getPayload() != null && event.getPayload().length() == BATCH_SIZE) {
                            //if the batch is full send it
                            JSONObject statsBatch = event.toJSONObject();
                            // The batch is cleared only after it has been handed to push. With
                            // BATCH_SIZE 10, the tenth sample triggers the post and the eleventh
                            // starts a new event.
                            if(statsBatch != null){
                                push(statsBatch.toString());
                                event = null;
                            }
                        }
                        }

                        // cancel(true) from stopRecording interrupts this sleep, which ends the
                        // loop through the InterruptedException handler.
                        Thread.sleep(ONE_SECOND);
                    }
                } catch (InterruptedException e) {
                    logger.d(e.toString());
                } catch (Exception e) {
                    logger.e(e.toString());
                } finally {
                    if (nativeWorkerThread != null) {
                        nativeWorkerThread.destroy();
                    }
                }
                return null;
            }
        };
        // From Honeycomb on, execute() runs tasks one at a time; the thread pool lets post tasks
        // run while this loop is still active.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            statsRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            statsRecorder.execute(new Void[]{});
        }
    }


    /**
     * Stop metrics publishing
     */
    public synchronized void stopRecording() {

        // This returns before anything is cleared or cancelled only when not recording.
        if (!started) {
            logger.d("Already stopped publishing");
            return;
        }
        // Stopping goes ahead even when disabled.
        if (!enabled) {
            logger.d("Twilio Metrics Publisher is not enabled.");
        }

        logger.d("Stopped publishing");
        // Cleared before cancelling so the loop stops at its next check even if the interrupt
        // misses the sleep.
        started = false;
        statsRecorder.cancel(true);

        try {
            //send values even if we havent reached the batch size
            if(event != null && event.getPayload() != null && event.getPayload().length() > 0) {
                // A partial batch, for example four samples after a short call, is still posted
                // here.
                JSONObject statsBatch = event.toJSONObject();
                if(statsBatch != null){
                    push(statsBatch.toString());
                    event = null;
                    // The final batch is left to finish; cleanup does not cancel it.
                    pushMetrics = null;
                }
            }
        } catch (Exception e) {
            // Errors while flushing are only printed, so cleanup still runs.
            e.printStackTrace();
        }

        // Cleanup for next invocation.
        cleanup();
    }


    /**
     * Enables or disables metrics publishing.
     *
     * @param enabled True to publish metrics, False otherwise.
     */
    public void setMetrics(boolean enabled) {
        // Disabling does not stop a recording already in progress; it only blocks the next
        // startRecording.
        this.enabled = enabled;
    }

    /**
     * Check if metric publishing is enabled.
     *
     * @return True if the publishing is enabled, False otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Mark publishing as started and keep the device.
     */
	private void init(Call call, Device device) {

        // Sets started before the recorder task is created, so the loop's first check passes.
        logger.v("Initializing Metrics Publisher");

        started = true;

        this.device = device;
    }

    /**
     * Resets every field so a later startRecording begins fresh; a fresh recorder task is needed
     * because an AsyncTask can run only once.
     */
    private void cleanup() {
        started = false;
        device = null;
        statsList.clear();
        statsRecorder.cancel(true);
        statsRecorder = null;
        if (pushMetrics != null) {
            // Aborts an in-flight post unless stopRecording already cleared pushMetrics for its
            // final batch.
            pushMetrics.cancel(true);
        }
        pushMetrics = null;
        event = null;
    }

    /**
     * Publishes the given metrics with
     * a POST request to <code>https://eventgw.twilio.com/v2/EndpointMetrics</code>.
     *
     * @param results metrics as a JSON string
     */
    final void push(final String results) {
        logger.d("Pushing metrics");

        // Copied to a local because cleanup may null device before the background post runs.
        final Device pushDevice = device;
        //dispatch the posting of the metric event, on another background task
        pushMetrics = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Without a device there is no token to send, so nothing is posted.
                if (pushDevice != null) {
                    if (!isCancelled()) {
                        //send the metrics to event gateway
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            // Gingerbread and later use HttpURLConnection; older versions use the
                            // Apache client in the else branch.
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(TWILIO_PROD_SDKI_EVENTGW);

                                conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setDoOutput(true);
                                conn.setDoInput(true);
                                conn.setRequestProperty("Content-Type",
                                        "application/json");
                                conn.setRequestProperty("Accept", "application/json");
                                // The capability token is what authorizes the metrics request.
                                conn.setRequestProperty("X-Twilio-Token",
                                        pushDevice.getCapabilityToken());
                                conn.setRequestMethod("POST");

                                OutputStreamWriter wr = new OutputStreamWriter(
                                        conn.getOutputStream());
                                wr.write(results);
                                wr.flush();
                                wr.close();

                                // Reading the status code completes the request after the body has
                                // been written.
                                int responseCode = conn.getResponseCode();
                                String responseMessage = conn.getResponseMessage();

                                //read the results
                                if (responseCode != HttpURLConnection.HTTP_OK) {
                                    // On a non-200 reply, the error stream is read only so its
                                    // body can be logged.
                                    BufferedReader in = new BufferedReader(
                                            new InputStreamReader(conn.getErrorStream()));
                                    String inputLine;
                                    StringBuilder result = new StringBuilder();

                                    while ((inputLine = in.readLine()) != null) {
                                        result.append(inputLine + '\n');
                                    }

                                    in.close();
                                    String response = result.toString();
                                    logger.d("Response: " + responseCode + " - "
                                            + responseMessage + '-' + response);
                                    // Any rejected post ends recording. If this post came from
                                    // stopRecording's flush, started is already false, so this
                                    // call returns at once.
                                    stopRecording();
                                } else {
                                    logger.d("Response: " + responseCode + " - "
                                            + responseMessage);
                                }
                            } catch (Exception e) {
                                logger.e(e.toString());
                                stopRecording();
                            } finally {
                                // Runs whether the post succeeded or failed.
                                statsList.clear();
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        } else {
                            // Pre-Gingerbread path, posting the same body and token through the
                            // Apache client.
                            HttpClient httpClient = HttpHelper.getDefaultHttpClient();
                            HttpPost httpPost = new HttpPost(TWILIO_PROD_SDKI_EVENTGW);
                            httpPost.addHeader("Content-Type","application/json");
                            httpPost.addHeader("X-Twilio-Token",pushDevice.getCapabilityToken());
                            try {
                                httpPost.setEntity(new StringEntity(results));
                                HttpResponse response = httpClient.execute(httpPost);
                                // BasicResponseHandler throws for status codes of 300 and above,
                                // so such replies reach the catch block, which also stops
                                // recording.
                                String responseBody = new BasicResponseHandler().handleResponse(response);

                                if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    logger.d("Response: " + response.getStatusLine().getStatusCode() + " - "
                                            + responseBody);
                                } else {
                                    logger.d("Response: " + response.getStatusLine().getStatusCode() + " - "
                                            + responseBody);
                                    stopRecording();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                stopRecording();
                            } finally {
                                statsList.clear();
                            }
                        }
                    }
                }
                return null;
            }
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            pushMetrics.execute(new Void[]{});
        }
    }
}
