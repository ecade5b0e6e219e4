/*
 * Forwards each click, together with the clicked view, to the owner's onEndCallClick, where the
 * end-call steps run.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class VideoEndCallClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    VideoEndCallClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        owner.onEndCallClick(v);
    }
}
