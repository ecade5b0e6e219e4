/*
 * Stand-in for Twilio Client's com.twilio.client.impl.net.HttpHelper (the voice SDK is not
 * served): the Apache HTTP client the in-tree MetricsPublisher uses before Gingerbread.
 */
package com.twilio.client.impl.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
    public static HttpClient getDefaultHttpClient() {
        return new DefaultHttpClient();
    }
}
