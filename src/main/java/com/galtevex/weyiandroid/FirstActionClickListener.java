package com.galtevex.weyiandroid;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    FirstActionClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        // Delegates to onMuteClick and passes the clicked view through.
        owner.onMuteClick(v);
    }
}
