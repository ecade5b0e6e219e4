/*
 * Marks the participant feed active on its first frame and, if the local feed is already active,
 * enables the local video frame on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class ParticipantRendererObserver implements VideoRenderer.Observer {

    final VideoCallFragment owner;

    ParticipantRendererObserver(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {
        // Set before the check, so the local observer sees it if that observer's first frame
        // arrives later.
        owner.remoteActive = true;

        Log.i("WEYIRenderer", "Participant onFirstFrame");

        if(owner.localActive)
            owner.getActivity().runOnUiThread(new EnableParticipantButtonRunnable(this));
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        Log.i("WEYIRenderer", "Participant onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }


}
