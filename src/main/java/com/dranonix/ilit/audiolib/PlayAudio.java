/*
 * Keeps one MediaPlayer in a static field shared by all instances. playSound releases whatever is
 * playing, then builds, starts and reports a new player; stop pauses the shared player, and
 * completion or clearResource releases it. Each instance reports to its own PlayStopEvent.
 */
package com.dranonix.ilit.audiolib;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a recorded file with MediaPlayer. The player is shared by all instances, so an instance
 * made for "Pause" sees and stops the playback another instance started.
 */
public class PlayAudio {
    private static MediaPlayer mediaPlayer;
    private final PlayStopEvent playStopEvent;

    public PlayAudio(PlayStopEvent playStopEvent) {
        this.playStopEvent = playStopEvent;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void playSound(Context context, String path) throws Exception {
        // Releasing first means a new file ends the previous playback, whichever instance began
        // it.
        clearResource();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setDataSource(path);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The identity check keeps the completion of a replaced player from releasing the
                // newer shared one.
                if (mediaPlayer == player) {
                    clearResource();
                }
                playStopEvent.onPlayStop();
            }
        });
        // prepare blocks until the file is ready; if it or setDataSource throws, the exception
        // reaches the caller and onPlayStart is not called.
        player.prepare();
        player.start();
        playStopEvent.onPlayStart();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playStopEvent.onPlayPause();
    }

    public void clearResource() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
