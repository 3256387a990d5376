package com.dranonix.ilit.audiolib;

/**
 * Callbacks of a {@link Recorder}. Start, progress and stop come from the recording thread;
 * an error found while starting comes from the caller's thread, one found later from the main thread.
 */
public interface RecorderEvent {
    void onStopRecording(boolean autoStopped);

    void onStartRecording();

    void onProgressUpdate();

    void onError(String message);
}
