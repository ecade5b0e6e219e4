/*
 * Drives one provider's DPT workflow against the server. It loads block data, pushes the typed
 * name while the user works, submits the final value, and sends deny or escalate choices with
 * reason codes loaded from the server. Every request is an ApiRequestTask whose listener receives
 * this manager, so results return through those listeners into public fields such as blockData,
 * codes and secondaryCodes. Between startTimer and stopTimer or submit, a Timer runs a poll task
 * every two seconds, and audio and image fetches each get their own thread. sendTypedContent and
 * submit read blockData, so block data must be loaded first.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;

public class DptManager {
    /**
     * loadBlockData clears this before each request; sendTypedContent and submit dereference it
     * and need it non-null.
     */
    public ProviderSummary blockData;
    Context context;
    Activity activity;
    /**
     * Non-null only while polling; stopTimer and submit cancel it and set it back to null.
     */
    public Timer timer;
    public TextCallback session;
    /**
     * The last name sent by sendTypedContent, compared ignoring case to suppress repeats.
     */
    private String lastSentContent = "";
    /**
     * Sent as DPTProviderId by selectCode and selectSecondaryCode, while the block data URLs in
     * sendTypedContent and submit use blockData.providerId instead.
     */
    public int providerId;
    public JSONArray codes;
    public JSONArray secondaryCodes;

    public DptManager(Context context, Activity activity, int providerId) {
        this.context = context;
        this.activity = activity;
        this.providerId = providerId;
    }

    public void loadBlockData(int providerId) {
        this.providerId = providerId;
        // Cleared first so the previous provider's data does not remain while this request is in
        // flight.
        this.blockData = null;
        final String url = "Provider/DPT/BlockData/" + Integer.toString(providerId);
        ApiRequestTask request = new ApiRequestTask(context, activity, new TextBlockListener(this), HttpMethod.GET, url, false);
        request.execute();
    }

    final void fetchAudio(ProviderSummary data, int audioId) {
        // Each call starts a new, untracked thread and hands the fetch task this manager and the
        // summary.
        Thread thread = new Thread(new DptAudioFetchTask(this, audioId, data));
        thread.start();
    }

    final void fetchImage(ProviderSummary data, int imageId) {
        Thread thread = new Thread(new ImageFetchTask(this, imageId, data));
        thread.start();
    }

    public void stopTimer() {
        if(timer != null) { //Stop the timer if still active...
            // purge drops cancelled tasks from the queue, cancel stops further runs, and nulling
            // the field lets a second call skip this block.
            timer.purge();
            timer.cancel();
            timer = null;
        }

    }

    public void startTimer() {
        timer = new Timer();
        // The first run is immediate (delay 0) and later runs follow every 2000 ms at a fixed
        // rate, so a run that starts late is followed by catch-up runs.
        timer.scheduleAtFixedRate(new PollTimerTask(this), 0, 2000);
    }

    public void sendTypedContent() {
        // equalsIgnoreCase(null) returns false, so the null check after it is what skips a null
        // name; a name that differs only in case, such as "Ann" after "ann", is not resent.
        if (!lastSentContent.equalsIgnoreCase(blockData.personName) && blockData.personName != null) {
            // Recorded before the request runs, so a failed upload is not retried for the same
            // name.
            lastSentContent = blockData.personName;
            final String url = "Provider/DPT/BlockData/" + Integer.toString(blockData.providerId);

            JSONObject obj = new JSONObject();
            try {
                // Done false marks an in-progress update. submit sends the same shape with
                // Done true.
                obj.put("Done", false);
                JSONObject content = new JSONObject();
                content.put("DeviceTextSendId", 1);
                content.put("Content", blockData.personName);
                obj.put("TypedContent", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequestTask request = new ApiRequestTask(context, activity, new UploadListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.execute();
        }
    }

    public void submit() {
        // Polling stops before the final upload is queued, so the poll task no longer runs after
        // submission.
        if(timer != null) { //Stop the timer if still active...
            timer.purge();
            timer.cancel();
            timer = null;
        }
        final String url = "Provider/DPT/BlockData/" + Integer.toString(blockData.providerId);

        JSONObject obj = new JSONObject();
        try {
            obj.put("Done", true);
            JSONObject content = new JSONObject();
            content.put("DeviceTextSendId", 1);
            content.put("Content", blockData.personName);
            obj.put("TypedContent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Below Honeycomb, execute() is used; from Honeycomb on, executeOnExecutor with the thread
        // pool lets this request run alongside other tasks instead of waiting on the default
        // serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemUpdateListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.execute();
        }
        else {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemUpdateListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Posts an escalate request for providerId with the chosen reason code; loadEscalateReasons
     * fetches the list of escalate reasons.
     */
    public void selectSecondaryCode(int actionReasonCode) {
        final String url = "Provider/DPT/Escalate";

        JSONObject obj = new JSONObject();
        try {
            obj.put("DPTProviderId", providerId);
            obj.put("DPTActionReasonCodeId", actionReasonCode);
            obj.put("Note", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemDeleteListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.execute();
        }
        else {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemDeleteListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Posts a deny request for providerId with the chosen reason code; loadDenyReasons fetches the
     * list of deny reasons.
     */
    public void selectCode(int actionReasonCode) {
        final String url = "Provider/DPT/Deny";

        JSONObject obj = new JSONObject();
        try {
            obj.put("DPTProviderId", providerId);
            obj.put("DPTActionReasonCodeId", actionReasonCode);
            obj.put("Note", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemRemoveListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.execute();
        }
        else {
            ApiRequestTask request = new ApiRequestTask(context, activity, new ItemRemoveListener(this), HttpMethod.POST, url, false);
            request.setBody(obj);
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    public void loadDenyReasons() {
        // The list is requested only while codes is null, so once it is set it is not
        // fetched again.
        if(codes == null) {
            final String url = "Provider/DPT/DenyReason";
            ApiRequestTask request = new ApiRequestTask(context, activity, new ListLoadListener(this), HttpMethod.GET, url, false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                request.execute();
            else
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void loadEscalateReasons() {
        // The list is requested only while secondaryCodes is null; once set it is not fetched
        // again.
        if(secondaryCodes == null) {
            final String url = "Provider/DPT/EscalateReason";
            ApiRequestTask request = new ApiRequestTask(context, activity, new EscalateReasonListener(this), HttpMethod.GET, url, false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                request.execute();
            else
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
