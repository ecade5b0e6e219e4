/*
 * Timer task that runs on the timer's thread and passes the hiding of the control panel to the UI
 * thread through the owner's activity.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class HideOverlayTask extends TimerTask {

    final VideoCallFragment owner;

    HideOverlayTask(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }


    @Override
    public void run() {
        owner.getActivity().runOnUiThread(new HideControlPanelRunnable(this));
    }
}
