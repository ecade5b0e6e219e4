/*
 * On click, posts a ReconnectRunnable that calls the owner's resetHideTimer. It runs at once,
 * because clicks arrive on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ReconnectClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    ReconnectClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().runOnUiThread(new ReconnectRunnable(this));
    }
}
