/*
 * Builds one JSON quality report for a call. The constructor captures the call id, direction,
 * start time, media server address and a list of per-interval stats. toJson adds the account and
 * platform details and returns the whole record, or null if assembly fails.
 */
package com.twilio.client.impl.useragent;

import android.os.Build;

import com.twilio.client.CapabilityParameter;
import com.twilio.client.Device;
import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metric {
    private static final String PLATFORM = "ANDROID";

    private Logger logger = Logger.getLogger(Metric.class);
    private String media_server_addr;
    private String callSid;

    private List statsList;
    private Direction direction;
    private long startTime;
    private Device device;

    public Metric(final List statsList, Device device, final String callSid, boolean isIncoming, long startTime, String media_server_addr ) {
        this.statsList = statsList;
        this.device = device;
        this.direction = isIncoming ? Direction.INBOUND : Direction.OUTBOUND;
        this.startTime = startTime;
        this.callSid = callSid;
        this.media_server_addr = media_server_addr;
    }

    public JSONObject toJson() {
        JSONObject objJson = null;

        try {
            objJson = toJsonHelper();
        } catch (Exception e) {
            // Any exception, including a failed cast or a null device, is only logged, so callers
            // receive null instead of an exception.
            logger.e(e.toString());
        }

        return objJson;
    }

    private JSONObject toJsonHelper() throws JSONException {
        JSONObject JObj = new JSONObject();

        JObj.put("callsid", callSid);

        // The capability value is cast to String; a non-String value throws ClassCastException,
        // which toJson catches.
        JObj.put("accountsid", (String) this.device.getCapabilities().get(CapabilityParameter.ACCOUNT_SID));
        JObj.put("direction", direction);
        JObj.put("platform", PLATFORM);
        JObj.put("platformversion", AndroidDevices.getDeviceName() + " - Android Version: " + Build.VERSION.SDK_INT);
        JObj.put("sdkversion", Twilio.getVersion2());
        JObj.put("starttime", startTime);
        JObj.put("media_server_addr", media_server_addr);


        JSONArray jsonStatArray = new JSONArray();
        // Each element must be a StatsExtended. The array keeps list order, and an empty list
        // yields an empty "quality" array.
        for(Object statsExtended: statsList)
        {
            jsonStatArray.put(((StatsExtended)statsExtended).toJson());
        }

        JObj.put("quality", jsonStatArray);
        return JObj;
    }
}
