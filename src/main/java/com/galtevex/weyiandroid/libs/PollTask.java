/*
 * Timer task that asks the listener's WeyiConnection for its next action on every tick.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final CandidateServiceTimerListener parent;

    PollTask(CandidateServiceTimerListener listener) {
        this.parent = listener;
    }

    @Override
    public void run() {
        this.parent.connection.sendNextAction();
    }
}
