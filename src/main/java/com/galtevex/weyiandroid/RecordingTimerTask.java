/*
 * Timer task that adds one to recordDuration every tick and, when an activity is attached, posts
 * the display update to its UI thread.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class RecordingTimerTask extends TimerTask {

    final TextChatFragment owner;

    RecordingTimerTask(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // The count keeps advancing while no activity is attached; only the display update is
        // skipped.
        if (owner.getActivity() == null) {

            owner.recordDuration++;
        } else {

            owner.recordDuration++;

            owner.getActivity().runOnUiThread(new RecordingTimerRunnable(this));
        }
    }
}
