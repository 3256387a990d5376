/*
 * Drives voice recording through the page bridge. Each test starts from a signed-in student whose
 * device reports a microphone, with a recording already running and writing data. Page callbacks
 * are caught by the PageCalls shadow borrowed from PdfBookTest and matched with PageCalls.got. The
 * tests stop the recording and check its WAV header, let the clock run until the recording stops
 * on its own, and play the file back before saving it to the service.
 */
package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.bridge;
import static com.dranonix.ilit.TestSupport.field;
import static com.dranonix.ilit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.dranonix.ilit.PdfBookTest.PageCalls;
import com.dranonix.ilit.audiolib.Recorder;
import com.dranonix.ilit.student.view20.ILITStudentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class AudioTest {
    /**
     * Bridge message for RecordStopAudio; %s is filled with Start or Stop.
     */
    private static final String RECORD = "{\"method\":\"RecordStopAudio\",\"assignmentId\":\"PAR202\",\"questionId\":\"Q1\",\"action\":\"%s\"}";
    private ILITStudentActivity student;

    @Before
    public void signInWithMicrophone() throws Exception {
        // PageCalls.urls is static, so it is cleared to keep callbacks from an earlier test from
        // matching here.
        PageCalls.urls.clear();
        student = TestSupport.signIn().get();
        // The feature must be set before CheckMicStatus, whose callback is then expected to report
        // the microphone as allowed.
        shadowOf(student.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        bridge(student, "{\"method\":\"CheckMicStatus\"}");
        waitFor(() -> PageCalls.got("CheckMicStatusCallback('{\"micstatus\":\"allowed\"}')"));
        bridge(student, String.format(RECORD, "Start"));
        // The activity's private recorder is read by reflection; setup waits until it is recording
        // and its file holds more than 44 bytes, so every test starts with audio already written.
        final Recorder recorder = (Recorder) field(student, "recorder");
        waitFor(() -> recorder.isRecording && new File(recorder.getFilePath()).length() > 44);
    }

    @Test
    public void stoppedRecordingLeavesWavFileAndTellsThePage() throws Exception {
        File wav = stopRecording();
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(wav)) {
            // read must fill all 12 bytes, or the header checks below would read zeros.
            assertEquals(12, in.read(head));
        }
        // A WAV file starts with RIFF, a four-byte size and then WAVE, so bytes 4 to 7 are not
        // checked.
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
    }

    @Test
    public void recordingLeftRunningStopsAtItsLimit() throws Exception {
        // Moves the main looper clock ahead two minutes without sending Stop; the activity is
        // expected to end the recording by itself and report autostopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> PageCalls.got("\"recordingStatus\":\"autostopped\""));
        assertTrue(new File((String) field(student, "filepath")).isFile());
    }

    @Test
    public void recordingPlaysBackAndIsSavedUnderItsName() throws Exception {
        File wav = stopRecording();
        // The media player in Robolectric needs info for the path: 1000 ms long with no prepare
        // delay, so the one second idled below lets playback reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        bridge(student, "{\"method\":\"PlayPauseAudio\",\"action\":\"Play\"}");
        waitFor(() -> PageCalls.got("\"playingStatus\":\"start\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> PageCalls.got("\"playingStatus\":\"finished\""));

        bridge(student, "{\"method\":\"SaveAudio\"}");
        // ClassID_UserID_ItemID_QuestionID.wav, as the service keeps it, with all the file's bytes.
        waitFor(() -> PageCalls.got("SaveAudioCallback"));
        assertTrue(PageCalls.got("\"FileName\":\"501_1001_10003_Q1.wav\""));
        assertTrue(PageCalls.got("\"Size\":" + wav.length()));
    }

    /**
     * Sends Stop, waits for the page to hear stopped, and returns the file named by the activity's
     * filepath field.
     */
    private File stopRecording() throws Exception {
        bridge(student, String.format(RECORD, "Stop"));
        waitFor(() -> PageCalls.got("RecordStopAudioCallback('{\"recordingStatus\":\"stopped\"}')"));
        File wav = new File((String) field(student, "filepath"));
        assertTrue(wav.isFile());
        return wav;
    }
}
