/*
 * Resets a clip when its playback ends: it stops the icon timer, restores the low icon, hands the
 * clip to the holder's cache, releases the player and clears playing, so the next click starts
 * fresh.
 */
package com.galtevex.weyiandroid.utils;

import android.media.MediaPlayer;

import com.galtevex.weyiandroid.provider.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioChatFile audio;

    PlaybackCompletionListener(AudioChatFile audio) {
        this.audio = audio;
    }

    @Override
    public void onCompletion(MediaPlayer p) {
        audio.progressTimer.cancel();

        audio.iconButton.setBackgroundResource(R.drawable.ic_audio_low);

        if (audio.chatListener != null) {
            audio.chatListener.setCache(audio.self);
        }

        audio.player.release();
        audio.player = null;
        audio.playing = false;
    }
}
