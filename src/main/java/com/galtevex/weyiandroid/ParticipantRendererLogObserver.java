/*
 * Logging-only observer for the participant feed. It writes first-frame and dimension-change
 * events, with the three values as received, under the WEYIRenderer tag and changes no state.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class ParticipantRendererLogObserver implements VideoRenderer.Observer {

    final VideoCallFragment owner;

    ParticipantRendererLogObserver(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {
        Log.i("WEYIRenderer", "Participant onFirstFrame");
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        Log.i("WEYIRenderer", "Participant onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }
}
