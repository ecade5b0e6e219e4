/*
 * Hides the clip's red unplayed marker; startPlayback posts it to the UI thread, and it needs
 * audioView to have been inflated by render first.
 */
package com.galtevex.weyiandroid.utils;

import android.view.View;
import android.widget.LinearLayout;

import com.galtevex.weyiandroid.provider.R;

class HideRedViewRunnable implements Runnable {

    final AudioChatFile audio;

    HideRedViewRunnable(AudioChatFile audioChatFile) {
        audio = audioChatFile;
    }

    @Override
    public void run() {
        LinearLayout redView = (LinearLayout) audio.audioView.findViewById(R.id.redView);
        redView.setVisibility(View.INVISIBLE);
    }
}
