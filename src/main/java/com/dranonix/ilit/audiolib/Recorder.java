/*
 * Recording takes three calls in order. createRecorder stores the folder, limit and time-out
 * listener and creates the folder. startRecording opens the microphone and the file on the
 * caller's thread and hands them to a "Recorder" thread running record. stopRecording clears
 * isRecording and waits for that thread. The volatile isRecording flag tells the loop when to end,
 * and record clears it itself when it stops on its own. filePath names the file of the latest
 * successful start.
 */
package com.dranonix.ilit.audiolib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records the microphone (AudioRecord, 16-bit PCM mono, 16000 Hz) on a background thread into a
 * WAV file in the folder given to createRecorder. The 44-byte RIFF header is written first and its
 * sizes are fixed up when the recording stops. The time limit and progress follow
 * SystemClock.uptimeMillis; the writing is paced to real time.
 */
public class Recorder {
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    /**
     * It is written by both threads and read by the loop, hence volatile; startRecording returns
     * early while it is true.
     */
    public volatile boolean isRecording = false;
    private RecorderEvent recorderEvent;
    private RecorderTimeOutListener timeOutListener;
    private String folder;
    /**
     * Milliseconds; zero or less means no limit, since record checks it only when positive.
     */
    private long maxTime;
    private String filePath = "";
    private Thread recordThread;

    public Recorder() {
    }

    public static boolean isMicPresent(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public void setRecorderEvent(RecorderEvent recorderEvent) {
        this.recorderEvent = recorderEvent;
    }

    public void createRecorder(Context context, String folder, RecorderTimeOutListener timeOutListener, long maxTime) {
        this.folder = folder;
        this.timeOutListener = timeOutListener;
        this.maxTime = maxTime;
        new File(folder).mkdirs();
    }

    public String getFilePath() {
        return filePath;
    }

    public void startRecording() {
        if (isRecording) {
            return;
        }
        final AudioRecord audioRecord;
        final RandomAccessFile out;
        final byte[] buffer;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code when this format cannot be recorded.
            if (minSize <= 0) {
                throw new IllegalStateException("Audio recording is not supported on this device.");
            }
            // At least a tenth of a second of audio, 32000 / 10 = 3200 bytes, or the device
            // minimum when that is larger; the AudioRecord's own buffer is twice this size.
            buffer = new byte[Math.max(minSize, BYTES_PER_SECOND / 10)];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                throw new IllegalStateException("The microphone is not available.");
            }
            File file = new File(folder, "record_" + System.currentTimeMillis() + ".wav");
            out = new RandomAccessFile(file, "rw");
            // Truncating clears an existing file, and a header with zero sizes holds the first 44
            // bytes until record rewrites it.
            out.setLength(0);
            out.write(wavHeader(0));
            audioRecord.startRecording();
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            if (recorderEvent != null) {
                recorderEvent.onError(e.getMessage() != null ? e.getMessage() : "Unable to record audio.");
            }
            return;
        }
        isRecording = true;
        if (recorderEvent != null) {
            recorderEvent.onStartRecording();
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, out, buffer);
            }
        }, "Recorder");
        recordThread.start();
    }

    public void stopRecording() {
        Thread thread = recordThread;
        isRecording = false;
        // The join is skipped on the recording thread itself, as when called from
        // onProgressUpdate, where a thread would wait on itself. Otherwise stopRecording returns
        // only after the header is rewritten and record's callbacks have run.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private void record(AudioRecord audioRecord, RandomAccessFile out, byte[] buffer) {
        long start = SystemClock.uptimeMillis();
        long lastProgress = start;
        long realStart = System.nanoTime();
        long dataLength = 0;
        boolean autoStopped = false;
        String error = null;
        try {
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    error = "Unable to read from the microphone (" + read + ").";
                    break;
                }
                if (read == 0) {
                    // Nothing delivered (e.g. no audio hardware): keep the time as silence.
                    Arrays.fill(buffer, (byte) 0);
                    read = buffer.length;
                }
                out.write(buffer, 0, read);
                dataLength += read;
                // Reads that do not block would outrun real time; wait until the audio written is due.
                long ahead = dataLength * 1000 / BYTES_PER_SECOND - (System.nanoTime() - realStart) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
                long now = SystemClock.uptimeMillis();
                // The limit and the progress step both count uptime from the loop start. Reaching
                // the limit ends the loop as an automatic stop, and progress fires at most once
                // per second.
                if (maxTime > 0 && now - start >= maxTime) {
                    autoStopped = true;
                    break;
                }
                if (now - lastProgress >= 1000 && recorderEvent != null) {
                    lastProgress = now;
                    recorderEvent.onProgressUpdate();
                }
            }
        } catch (Exception e) {
            error = "Recording failed: " + e.getMessage();
        }
        // stop may throw IllegalStateException; it is ignored so release still runs.
        try {
            audioRecord.stop();
        } catch (Exception e) {
        }
        audioRecord.release();
        try {
            // The header is rewritten even after a read error, so the audio that reached the file
            // gets correct sizes.
            out.seek(0);
            out.write(wavHeader(dataLength));
            out.close();
        } catch (Exception e) {
            if (error == null) {
                error = "Unable to save the recording: " + e.getMessage();
            }
        }
        isRecording = false;
        // An error goes to the main thread and skips both the time-out and stop callbacks. A clean
        // end calls onTimeout before onStopRecording, both on this thread.
        if (error != null) {
            final String message = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (recorderEvent != null) {
                        recorderEvent.onError(message);
                    }
                }
            });
            return;
        }
        if (autoStopped && timeOutListener != null) {
            timeOutListener.onTimeout();
        }
        if (recorderEvent != null) {
            recorderEvent.onStopRecording(autoStopped);
        }
    }

    private static byte[] wavHeader(long dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes, the 36 header bytes plus the
        // data, so one second (32000 bytes) gives 32036.
        putInt(h, 4, (int) (36 + dataLength));
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        put(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes v little-endian, least significant byte first, as the WAV format requires.
     */
    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
