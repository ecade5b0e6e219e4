/*
 * Runs on the UI thread for each recording tick: it disables and dims the microphone button and
 * shows recordDuration as minutes and seconds on the calling button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RecordingTimerRunnable implements Runnable {

    final RecordingTimerTask task;

    RecordingTimerRunnable(RecordingTimerTask task) {

        this.task = task;
    }

    @Override
    public void run() {

        if (task.owner.microphoneButton != null) {//Dim the button
            task.owner.microphoneButton.setEnabled(false);
            task.owner.microphoneButton.setAlpha(0.5f);
        }

        // recordDuration is truncated to whole seconds; for example, 125 gives "02:05".
        int totalSeconds = (int) task.owner.recordDuration;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        String timeString = String.format("%02d:%02d", minutes, seconds);

        task.owner.callingButton.setText(timeString);

        // Both the calling button and the status bar are made visible if either one is hidden.
        if (task.owner.callingButton.getVisibility() != View.VISIBLE || task.owner.applicationStatusView.getVisibility() != View.VISIBLE) {
            task.owner.callingButton.setVisibility(View.VISIBLE);
            task.owner.applicationStatusView.setVisibility(View.VISIBLE);
        }
    }
}
