/*
 * Self-rescheduling tick that shows the elapsed call time as mm:ss and stores the whole elapsed
 * seconds in owner.callId.
 */
package com.galtevex.weyiandroid;

import android.os.SystemClock;

class CallTimerRunnable implements Runnable {

    final VideoCallFragment owner;

    CallTimerRunnable(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void run() {
        // For example, 125,400 ms elapsed gives 125 s, shown as "02:05". Minutes never wrap, so
        // 3,725 s shows "62:05".
        long temp = SystemClock.uptimeMillis() - owner.callStartTime;
        int seconds= (int) (temp / 1000);
        int minutes= seconds/ 60;
        seconds= seconds % 60;

        owner.callId=temp/1000;
        owner.timeText.setText(String.format("%02d:%02d", minutes, seconds));
        // Reposts itself every 500 ms until it is removed from owner.handler.
        owner.handler.postDelayed(this, 500);
    }
}
