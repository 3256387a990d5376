package com.dranonix.ilit.audiolib;

/**
 * Playback callbacks of {@link PlayAudio}.
 */
public interface PlayStopEvent {
    void onPlayStop();

    void onPlayStart();

    void onPlayPause();
}
