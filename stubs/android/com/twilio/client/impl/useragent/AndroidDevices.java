/*
 * Stand-in for Twilio Client's com.twilio.client.impl.useragent.AndroidDevices (the voice SDK is
 * not served): the handset's name for the in-tree Metric report.
 */
package com.twilio.client.impl.useragent;

import android.os.Build;

public class AndroidDevices {
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
