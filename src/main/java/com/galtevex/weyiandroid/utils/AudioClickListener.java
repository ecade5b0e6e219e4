/*
 * Forwards clicks on a bound audio icon to that clip's togglePlayback, which starts or stops it.
 */
package com.galtevex.weyiandroid.utils;

import android.view.View;

class AudioClickListener implements View.OnClickListener {

    final AudioChatFile audio;

    AudioClickListener(AudioChatFile audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(View p) {
        audio.togglePlayback();
    }
}
