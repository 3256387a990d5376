package com.dranonix.ilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.student.view20.ILITWebview;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.ILITEventLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StandInServer;

/** Assignments and ebooks opened through the page bridge: downloaded and unzipped once, then launched from the device. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandTest {
    private static final String[] FLAGS = { "IS_JSON_DOWNLOADED", "IS_IMAGE_DOWNLOADED", "IS_AUDIO_DOWNLOADED", "IS_VIDEO_DOWNLOADED" };
    private ILITStudentActivity student;
    private ILITStudentApplication app;
    private WebView web;

    @Before
    public void signIn() throws Exception {
        // Singletons of the app outlive a test's application in this JVM.
        DBHelper.instance = null;
        ContentCacheManager.instance = null;
        ILITEventLogger.LRSinstance = null;
        student = TestSupport.signIn().get();
        app = (ILITStudentApplication) student.getApplication();
        web = (WebView) ((ILITWebview) field(student, "webView")).getWebView();
    }

    @Test
    public void assignmentIsDownloadedUnzippedAndLaunchedThenLaunchedFromTheDevice() throws Exception {
        openAssignment("ESY201");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        String item = itemFolder("ESY201");
        for (String f : new String[] { "ESY201.js", "media/ESY201.png", "media/ESY201.txt" })
            assertTrue(f, new File(item, f).isFile());
        assertFalse(new File(item, "ESY201_js.zip").exists());
        for (String flag : FLAGS)
            assertEquals(flag, "1", flag(flag, "ESY201"));
        JSONObject log = fgDownloadLog();
        assertEquals("ESY201", log.getString("ActivityID"));
        for (String part : new String[] { "_js.zip", "_image.zip", "_video.zip", "_audio.zip" })
            assertTrue(log.getString("OtherKeysAndValues"), log.getString("OtherKeysAndValues").contains("/G6/ESY201" + part));

        // Opened again it is launched at once from the device: no download runs on another thread.
        web.loadUrl("about:blank");
        openAssignment("ESY201");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl().startsWith("javascript:GetAssignmentSlidesInfoCallback("));
    }

    @Test
    public void ebookIsDownloadedUnzippedAndLaunchedThenLaunchedFromTheDevice() throws Exception {
        call("{\"method\":\"GetEbookInfo\",\"bookId\":\"BK301\",\"isBroadCast\":false}");
        waitFor("javascript:GetEbookInfoCallback(");
        String book = app.appConstants.location + "/" + app.appConstants.productLibraryFolderPath + "/BK301/";
        assertTrue(new File(book, "BK301.js").isFile());
        assertTrue(new File(book, "media/BK301.png").isFile());
        assertEquals("1", flag("IS_BOOK_DOWNLOADED", "BK301"));
        assertTrue(fgDownloadLog().getString("OtherKeysAndValues").contains("BK301_image.zip"));

        web.loadUrl("about:blank");
        call("{\"method\":\"GetEbookInfo\",\"bookId\":\"BK301\",\"isBroadCast\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl().startsWith("javascript:GetEbookInfoCallback("));
    }

    @Test
    public void failedDownloadShowsAnAlertWhoseOkReloadsTheSelectedTab() throws Exception {
        student.findViewById(R.id.bottomBarAssignments).performClick();
        TestSupport.stopServer();
        openAssignment("PAR202");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        web.loadUrl("about:blank");
        okButton(alert).performClick();
        assertTrue(lastUrl(), lastUrl().endsWith("/assignment.html"));
        assertEquals(View.VISIBLE, student.findViewById(R.id.bottomBarAssignments).getVisibility());
        assertFalse(alert.isShowing());
        assertEquals("0", flag("IS_JSON_DOWNLOADED", "PAR202"));
    }

    @Test
    public void pastTheCacheLimitTheOldestLessonIsRemovedAndOnlyItsFlagsCleared() throws Exception {
        openAssignment("LES101");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        openAssignment("ESY201");
        waitFor("javascript:GetAssignmentSlidesInfoCallback(");
        // The cache now holds more than the student's limit.
        try (RandomAccessFile big = new RandomAccessFile(new File(itemFolder("LES101"), "media/big.bin"), "rw")) {
            big.setLength(1024 * 1024);
        }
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
        call("{\"method\":\"GetAssignmentSlidesInfo\",\"itemId\":\"" + id + "\",\"itemType\":\"assignment\"}");
    }

    /** Calls the bridge the way the page script does. */
    private void call(String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("NativeBridge");
        Method m = bridge.getClass().getMethod("call", String.class, String.class, Object.class);
        m.setAccessible(true);
        m.invoke(bridge, "", json, null);
    }

    private void waitFor(String prefix) throws InterruptedException {
        TestSupport.waitFor(() -> lastUrl() != null && lastUrl().startsWith(prefix));
        web.loadUrl("about:blank");
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private String itemFolder(String id) {
        return app.appConstants.location + "/" + app.appConstants.productAssignmentFolderPath + "/G6/" + id;
    }

    private String flag(String key, String id) {
        return DBHelper.getInstance(app, app).getPGIValue(key, id, "G6", "ilit20");
    }

    /** Sends the logged events to the service and returns the FGDownload event it received. */
    private JSONObject fgDownloadLog() throws Exception {
        ILITEventLogger.getInstance(app).sendBulkLog();
        final StandInServer server = (StandInServer) field(null, TestSupport.class, "server");
        final JSONObject[] found = new JSONObject[1];
        TestSupport.waitFor(() -> {
            synchronized (server) { // the server handles requests under its own lock
                for (JSONObject l : server.logs)
                    if (l.optString("VerbID").equals("FGDownload"))
                        found[0] = l;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Button okButton(Dialog d) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        return (Button) buttons.getChildAt(2);
    }

    private static Object field(Object o, String name) throws Exception {
        return field(o, o.getClass(), name);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
