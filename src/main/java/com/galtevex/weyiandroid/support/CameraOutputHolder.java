package com.galtevex.weyiandroid.support;

import android.net.Uri;

/**
 * Keeps the Uri the camera writes its picture to, from the moment the ACTION_IMAGE_CAPTURE
 * intent is started until onActivityResult reads it back.
 */
public class CameraOutputHolder {

    private static CameraOutputHolder instance;

    public Uri outputUri;

    private CameraOutputHolder() {
    }

    public static synchronized CameraOutputHolder getInstance() {
        if (instance == null) {
            instance = new CameraOutputHolder();
        }
        return instance;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public Uri getOutputUri() {
        return outputUri;
    }
}
