/*
 * Renderer observer for the local feed that only logs. It records the first frame and each
 * dimension change with its three values as received, and unlike LocalRendererObserver it sets no
 * flags.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class LocalRendererLogObserver implements VideoRenderer.Observer {

    final VideoCallFragment owner;

    LocalRendererLogObserver(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {

        Log.i("WEYIRenderer", "Local onFirstFrame");
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        Log.i("WEYIRenderer", "Local onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }
}
