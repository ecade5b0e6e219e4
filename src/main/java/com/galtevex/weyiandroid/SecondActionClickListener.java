package com.galtevex.weyiandroid;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    SecondActionClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        // Delegates to onSpeakerClick and passes the clicked view through.
        owner.onSpeakerClick(v);
    }
}
