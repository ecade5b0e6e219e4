/*
 * Timer task that hides the owner's control panel on the UI thread. Once the fragment has no
 * activity, it cancels hideTimer instead, which discards every task still scheduled on that timer.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class AutoHideOverlayTask extends TimerTask {

    final VideoCallFragment owner;

    AutoHideOverlayTask(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        if(owner.getActivity()==null){
            owner.hideTimer.cancel();
        } else {
            owner.getActivity().runOnUiThread(new AutoHideOverlayRunnable(this));
        }
    }
}
