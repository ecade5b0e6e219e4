/*
 * Runs on the UI thread once per timer tick and moves the audio icon one step. Frame 1 becomes 2
 * with the medium icon, 2 becomes 3 with the high icon, and 3 becomes 1 with the low icon. Any
 * other frame value leaves the icon as it is.
 */
package com.galtevex.weyiandroid.utils;

import com.galtevex.weyiandroid.provider.R;

class IconCycleRunnable implements Runnable {

    final ProgressTimerTask task;

    IconCycleRunnable(ProgressTimerTask progressTimerTask) {
        this.task = progressTimerTask;
    }

    @Override
    public void run() {
        switch (task.audio.animationFrame) {
            case 1:
                task.audio.animationFrame = 2;

                task.audio.iconButton.setBackgroundResource(R.drawable.ic_audio_medium);
                break;
            case 2:
                task.audio.animationFrame = 3;
                task.audio.iconButton.setBackgroundResource(R.drawable.ic_audio_high);
                break;
            case 3:
                task.audio.animationFrame = 1;
                task.audio.iconButton.setBackgroundResource(R.drawable.ic_audio_low);
                break;
        }
    }
}
