package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** Assignments and ebooks opened through the page bridge: downloaded and unzipped once, then launched from the device. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandTest {
    /**
     * Flags stored per item and grade. The tests expect "1" for each flag once the item's script,
     * image, audio and video parts are on the device, and "0" for an item whose download failed or
     * that was evicted.
     */
    private static final String[] FLAGS = { "IS_JSON_DOWNLOADED", "IS_IMAGE_DOWNLOADED", "IS_AUDIO_DOWNLOADED", "IS_VIDEO_DOWNLOADED" };
    private ILITStudentActivity student;
    private ILITStudentApplication app;
    private WebView web;

    @Before
    public void signIn() throws Exception {
        TestSupport.freshSingletons();
        student = TestSupport.signIn().get();
        app = (ILITStudentApplication) student.getApplication();
        web = TestSupport.web(student);
    }

    @Test
    public void assignmentIsDownloadedUnzippedAndLaunchedThenLaunchedFromTheDevice() throws Exception {
        openAssignment("ESY201");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        // The item folder sits under the grade folder G6. Unzipping puts the script at its top and
        // the media files under media/.
        String item = itemFolder("ESY201");
        for (String f : new String[] { "ESY201.js", "media/ESY201.png", "media/ESY201.txt" })
            assertTrue(f, new File(item, f).isFile());
        // The script archive is gone after unzipping, so only its extracted contents stay in the
        // folder.
        assertFalse(new File(item, "ESY201_js.zip").exists());
        for (String flag : FLAGS)
            assertEquals(flag, "1", flag(flag, "ESY201"));
        // One FGDownload event covers the item, and its OtherKeysAndValues names each of the four
        // archives fetched under /G6/.
        JSONObject log = fgDownloadLog();
        assertEquals("ESY201", log.getString("ActivityID"));
        for (String part : new String[] { "_js.zip", "_image.zip", "_video.zip", "_audio.zip" })
            assertTrue(log.getString("OtherKeysAndValues"), log.getString("OtherKeysAndValues").contains("/G6/ESY201" + part));

        // Opened again it is launched at once from the device: no download runs on another thread.
        web.loadUrl("about:blank");
        openAssignment("ESY201");
        // A single idle of the main looper is enough here: if the callback is already loaded once
        // the queued main-thread tasks have run, no background download was involved.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl().startsWith("javascript:GetAssignmentSlidesInfoCallback("));
    }

    @Test
    public void ebookIsDownloadedUnzippedAndLaunchedThenLaunchedFromTheDevice() throws Exception {
        // The ebook request names the book by bookId and is not a broadcast. Its files go to the
        // library folder, not under a grade.
        TestSupport.bridge(student, "{\"method\":\"GetEbookInfo\",\"bookId\":\"BK301\",\"isBroadCast\":false}");
        waitFor("javascript:GetEbookInfoCallback(");
        String book = app.appConstants.location + "/" + app.appConstants.productLibraryFolderPath + "/BK301/";
        assertTrue(new File(book, "BK301.js").isFile());
        assertTrue(new File(book, "media/BK301.png").isFile());
        assertEquals("1", flag("IS_BOOK_DOWNLOADED", "BK301"));
        assertTrue(fgDownloadLog().getString("OtherKeysAndValues").contains("BK301_image.zip"));

        // Blanks the page so the check after the second request only sees a callback produced by
        // that request.
        web.loadUrl("about:blank");
        TestSupport.bridge(student, "{\"method\":\"GetEbookInfo\",\"bookId\":\"BK301\",\"isBroadCast\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl().startsWith("javascript:GetEbookInfoCallback("));
    }

    @Test
    public void failedDownloadShowsAnAlertWhoseOkReloadsTheSelectedTab() throws Exception {
        // The Assignments tab is selected first, so the alert's OK is expected to reload
        // assignment.html.
        student.findViewById(R.id.bottomBarAssignments).performClick();
        // With the service down before the request, the first part (the script) fails, so
        // IS_JSON_DOWNLOADED stays "0".
        TestSupport.stopServer();
        openAssignment("PAR202");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        // The page is blanked before OK is pressed, so lastUrl afterwards shows only what OK
        // loaded.
        web.loadUrl("about:blank");
        TestSupport.button(alert.getWindow().getDecorView(), "OK").performClick();
        assertTrue(lastUrl(), lastUrl().endsWith("/assignment.html"));
        assertEquals(View.VISIBLE, student.findViewById(R.id.bottomBarAssignments).getVisibility());
        assertFalse(alert.isShowing());
        assertEquals("0", flag("IS_JSON_DOWNLOADED", "PAR202"));
    }

    @Test
    public void failedImageDownloadOfAnAssignmentShowsTheAlert() throws Exception {
        openAssignment("QUZ203");
        // One message at a time, so the service goes down after the script arrived and before the images are asked for.
        TestSupport.stepUntil(() -> "1".equals(flag("IS_JSON_DOWNLOADED", "QUZ203")));
        TestSupport.stopServer();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error in content downloading"));
        assertEquals("0", flag("IS_IMAGE_DOWNLOADED", "QUZ203"));
    }

    @Test
    public void assignmentOpensWhenItsGradeFolderIsNotThere() throws Exception {
        // Waits until the background download queue is empty and its progress bar is hidden, so
        // that the grade folder is removed only after background downloads have stopped writing
        // into it.
        TestSupport.waitFor(() -> app.urlQueue.size() == 0 && student.findViewById(R.id.backgroundProgressBarId1).getVisibility() != View.VISIBLE);
        // itemFolder("") is the G6 grade folder itself. Deleting it makes the open below create
        // the whole path again.
        ILITUtility.DeleteRecursive(new File(itemFolder("")));
        openAssignment("LES101");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
    }

    @Test
    public void pastTheCacheLimitTheOldestLessonIsRemovedAndOnlyItsFlagsCleared() throws Exception {
        openAssignment("LES101");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        openAssignment("ESY201");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        // The cache now holds more than the student's limit.
        try (RandomAccessFile big = new RandomAccessFile(new File(itemFolder("LES101"), "media/big.bin"), "rw")) {
            // setLength extends the new file to 1 MB, so the cache is over the limit set next.
            big.setLength(1024 * 1024);
        }
        // A 0 MB limit forces eviction on the next open. LES101, opened first, is the oldest;
        // ESY201 must keep its files and flags.
        app.appConstants.lmgperson.setMaxCacheSizeInMB(0);
        openAssignment("PAR202");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        TestSupport.waitFor(() -> !new File(itemFolder("LES101")).exists());
        for (String flag : FLAGS) {
            assertEquals(flag, "0", flag(flag, "LES101"));
            assertEquals(flag, "1", flag(flag, "ESY201"));
        }
        assertTrue(new File(itemFolder("ESY201"), "ESY201.js").isFile());
    }

    // ---- helpers ----

    private void openAssignment(String id) throws Exception {
        TestSupport.bridge(student, "{\"method\":\"GetAssignmentSlidesInfo\",\"itemId\":\"" + id + "\",\"itemType\":\"assignment\"}");
    }

    /**
     * Waits for a URL starting with the prefix, then blanks the page so the next call to this
     * helper cannot match the same callback.
     */
    private void waitFor(String prefix) throws InterruptedException {
        TestSupport.waitFor(() -> lastUrl() != null && lastUrl().startsWith(prefix));
        web.loadUrl("about:blank");
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private String itemFolder(String id) {
        // With id "" this yields the G6 grade folder path ending in a slash.
        return app.appConstants.location + "/" + app.appConstants.productAssignmentFolderPath + "/G6/" + id;
    }

    private String flag(String key, String id) {
        // Reads one flag by key, item id, grade "G6" and product "ilit20". The tests compare the
        // value as a string, "0" or "1".
        return DBHelper.getInstance(app, app).getPGIValue(key, id, "G6", "ilit20");
    }

    /** Sends the logged events to the service and returns the FGDownload event it received. */
    private JSONObject fgDownloadLog() throws Exception {
        // Bulk sending pushes the queued events to the service. The wait below then scans the
        // events it received under the name FGDownload.
        ILITEventLogger.getInstance(app).sendBulkLog();
        // A one-element array lets the lambda store its result, because a lambda can only capture
        // effectively final locals.
        final JSONObject[] found = new JSONObject[1];
        TestSupport.waitFor(() -> {
            // The loop keeps overwriting, so the latest FGDownload received is returned. The wait
            // ends once there is at least one.
            for (JSONObject l : received("FGDownload"))
                found[0] = l;
            return found[0] != null;
        });
        return found[0];
    }
}
