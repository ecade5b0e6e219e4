/*
 * Passes each click and its view on to the owner's onMuteClick and keeps no state of its own.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class VideoMuteClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    VideoMuteClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        owner.onMuteClick(v);
    }
}
