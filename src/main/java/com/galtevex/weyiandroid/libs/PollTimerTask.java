/*
 * Timer task that calls the manager's sendTypedContent on each scheduled run.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {

    final DptManager owner;

    PollTimerTask(DptManager parent){
        owner = parent;
    }

    @Override
    public void run() {
        owner.sendTypedContent();
    }

}
