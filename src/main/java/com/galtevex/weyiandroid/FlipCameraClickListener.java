/*
 * Forwards each click, together with the clicked view, to the owner's onFlipCameraClick.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class FlipCameraClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    FlipCameraClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        owner.onFlipCameraClick(v);
    }
}
