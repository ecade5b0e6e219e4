/*
 * Passes each click and its view on to the owner's onSpeakerClick; the listener holds only its
 * owner.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class VideoSpeakerClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    VideoSpeakerClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        owner.onSpeakerClick(v);
    }
}
