/*
 * Drives the call clock: each run shows the time since the fragment's startTime as mm:ss and
 * reposts itself 500 ms later until it is removed from the handler.
 */
package com.galtevex.weyiandroid;

import android.os.SystemClock;

    class CallTimerTask implements Runnable {
        final CallConnectedFragment callConnectedFragment;

        CallTimerTask(CallConnectedFragment callConnectedFragment) {

            this.callConnectedFragment = callConnectedFragment;
        }

        @Override
        public void run() {

            final long start = callConnectedFragment.startTime;
            long millis = SystemClock.uptimeMillis() - start;

            // For example, 125,500 ms elapsed gives 125 s, which shows as "02:05" and sets
            // callSeconds to 125. Minutes are not capped, so 62 minutes shows as "62:05".
            int seconds = (int) (millis / 1000);

            final int minutes = seconds / 60;
            seconds = seconds % 60;
            callConnectedFragment.callSeconds = (millis / 1000);

            callConnectedFragment.timeText.setText(String.format("%02d:%02d", minutes, seconds));

            callConnectedFragment.handler.postDelayed(this, 500);
        }
    }
