package com.dranonix.ilit.audiolib;

/**
 * Called when a recording reaches the time given to {@link Recorder#createRecorder}.
 */
public interface RecorderTimeOutListener {
    void onTimeout();
}
