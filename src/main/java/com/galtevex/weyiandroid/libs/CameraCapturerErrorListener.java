/*
 * Handles camera capture failures reported by the Twilio conversations library by writing the
 * exception message to the Android error log under the MyService tag.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.CapturerErrorListener;
import com.twilio.conversations.CapturerException;

class CameraCapturerErrorListener implements CapturerErrorListener {
    final WeyiConnection connection;

    CameraCapturerErrorListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onError(CapturerException e) {
        Log.e("MyService", "Camera capturer error:" + e.getMessage());
    }
}
