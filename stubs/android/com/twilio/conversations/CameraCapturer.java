/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.CameraCapturer (the video SDK is not
 * served). No camera is opened, so there is none to switch.
 */
package com.twilio.conversations;

import android.content.Context;

public class CameraCapturer {

    public enum CameraSource {
        CAMERA_SOURCE_FRONT_CAMERA
    }

    public static CameraCapturer create(Context context, CameraSource source, CapturerErrorListener listener) {
        return new CameraCapturer();
    }

    public void switchCamera() {
    }
}
