/*
 * Timer task that posts a ProviderPulseRunnable to the UI thread on each tick, skipping ticks
 * while the fragment has no activity attached.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class ProviderPulseTimerTask extends TimerTask {

    final TextChatFragment owner;

    ProviderPulseTimerTask(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new ProviderPulseRunnable(this));
        }
    }
}
