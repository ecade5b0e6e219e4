/*
 * Marks the local feed active on its first frame and, if the remote feed is already active,
 * enables the local video frame on the UI thread. Together with ParticipantRendererObserver,
 * whichever feed starts second does the enabling.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class LocalRendererObserver implements VideoRenderer.Observer {

    final VideoCallFragment owner;

    LocalRendererObserver(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {
        owner.localActive = true;
        Log.i("WEYIRenderer", "Local onFirstFrame");

        if(owner.remoteActive)
        owner.getActivity().runOnUiThread(new EnableLocalButtonRunnable(this));
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        Log.i("WEYIRenderer", "Local onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }
}
