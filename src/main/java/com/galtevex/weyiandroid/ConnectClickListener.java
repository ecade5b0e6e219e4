/*
 * On click, posts a ConnectTaskRunnable that calls the owner's resetHideTimer. It runs at once,
 * because clicks arrive on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    ConnectClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {
            owner.getActivity().runOnUiThread(new ConnectTaskRunnable(ConnectClickListener.this));
        }
}
