/*
 * Runs on the Timer's own thread each tick and posts an IconCycleRunnable, since view changes must
 * happen on the UI thread.
 */
package com.galtevex.weyiandroid.utils;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final AudioChatFile audio;

    ProgressTimerTask(AudioChatFile audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.activity.runOnUiThread(new IconCycleRunnable(this));
    }
}
