package com.galtevex.weyiandroid;

import android.view.View;

class FourthActionClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    FourthActionClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        // Delegates to onFlipCameraClick and passes the clicked view through.
        owner.onFlipCameraClick(v);
    }
}
