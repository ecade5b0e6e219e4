/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.CameraCapturer (the video SDK is not
 * served). No camera is opened: it records which camera is chosen.
 */
package com.twilio.conversations;

import android.content.Context;

public class CameraCapturer {

    public enum CameraSource {
        CAMERA_SOURCE_FRONT_CAMERA, CAMERA_SOURCE_BACK_CAMERA
    }

    private CameraSource cameraSource;
    private final CapturerErrorListener listener;

    private CameraCapturer(CameraSource source, CapturerErrorListener listener) {
        this.cameraSource = source;
        this.listener = listener;
    }

    public static CameraCapturer create(Context context, CameraSource source, CapturerErrorListener listener) {
        return new CameraCapturer(source, listener);
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.CAMERA_SOURCE_FRONT_CAMERA
                ? CameraSource.CAMERA_SOURCE_BACK_CAMERA : CameraSource.CAMERA_SOURCE_FRONT_CAMERA;
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }
}
