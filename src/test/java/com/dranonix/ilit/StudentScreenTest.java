package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.field;
import static com.dranonix.ilit.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.student.view20.ILITWebview;
import com.dranonix.ilit.utility.ILITEventLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentScreenTest {

    @Before
    public void freshSingletons() {
        TestSupport.freshSingletons();
    }

    private static String shown(ILITStudentActivity a) {
        // The main web view's last loaded URL: a page file URL or a javascript callback.
        return shadowOf(TestSupport.web(a)).getLastLoadedUrl();
    }

    /** Calls NativeBridge.call(...) as the page's script does, then lets the main thread answer. */
    private static void bridge(ILITStudentActivity a, String json) throws Exception {
        TestSupport.bridge(a, json);
        TestSupport.waitFor(() -> true);
    }

    private static String location(ILITStudentActivity a) {
        return ((ILITStudentApplication) a.getApplication()).appConstants.location;
    }

    @Test
    public void opensOnLibraryAndTabTapLoadsItsPageAndSelectsIt() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        assertTrue(shown(a), shown(a).endsWith("/App/library.html"));
        assertTrue(new File(shown(a).substring("file://".length())).isFile());
        assertTrue(a.findViewById(R.id.bottomBarLibrary).isSelected());

        a.findViewById(R.id.bottomBarAssignments).performClick();
        assertTrue(shown(a), shown(a).endsWith("/App/assignment.html"));
        assertTrue(a.findViewById(R.id.bottomBarAssignments).isSelected());
        assertFalse(a.findViewById(R.id.bottomBarLibrary).isSelected());

        // The review page opens over the tabs; a tab tapped then shows its page in the main view again.
        View main = ((ILITWebview) field(a, "webViewMainView")).getWebView(), review = ((ILITWebview) field(a, "webViewIFrame")).getWebView();
        a.findViewById(R.id.bottomBarReview).performClick();
        // The review tab hides the main view instead of loading into it.
        assertEquals(View.INVISIBLE, main.getVisibility());
        a.findViewById(R.id.bottomBarLibrary).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.INVISIBLE, review.getVisibility());
        assertTrue(shown(a), shown(a).endsWith("/App/library.html"));
    }

    @Test
    public void getDataAfterSaveDataReturnsTheSavedValue() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        bridge(a, "{\"method\":\"SaveData\",\"key\":\"lastUnit\",\"value\":\"3\"}");
        bridge(a, "{\"method\":\"GetData\",\"key\":\"lastUnit\"}");
        // The saved value comes back wrapped in single quotes inside the callback.
        assertEquals("javascript:GetDataCallback('3')", shown(a));
    }

    @Test
    public void bookPagesAreReadOnlyFromTheLibraryFolder() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        // Library books live under content/ilit20/library/<bookid>.
        File book = new File(location(a) + "/content/ilit20/library/BK301");
        book.mkdirs();
        try (FileWriter w = new FileWriter(new File(book, "p1.htm"))) {
            w.write("page one");
        }
        // secret.txt is written at the root of the app's location, outside the library folder.
        try (FileWriter w = new FileWriter(new File(location(a), "secret.txt"))) {
            w.write("secret");
        }
        bridge(a, "{\"method\":\"GetBookPageContent\",\"bookid\":\"BK301\",\"pageid\":\"p1.htm\"}");
        assertEquals("javascript:GetBookPageContentCallback('page one')", shown(a));

        // The bookid "../../.." would climb from the book folder up to the location root. The
        // empty answer shows the read was refused.
        bridge(a, "{\"method\":\"GetBookFileContent\",\"bookid\":\"../../..\",\"pageid\":\"secret.txt\"}");
        assertEquals("javascript:GetBookFileContentCallback('')", shown(a));
        // A call without a method is dropped.
        bridge(a, "{\"bookid\":\"BK301\",\"pageid\":\"p1.htm\"}");
        // The URL is unchanged, so no callback was loaded for the call without a method.
        assertEquals("javascript:GetBookFileContentCallback('')", shown(a));
    }

    @Test
    public void logoutButtonLogsOutAndClosesTheScreen() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        // Counted first because the service keeps LOGOUT events from earlier tests.
        int logouts = received("LOGOUT").size();
        a.findViewById(R.id.bottomBarLogout).performClick();
        // Logging out asks for confirmation first; Yes proceeds.
        TestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        TestSupport.waitFor(a::isFinishing);
        TestSupport.waitFor(() -> received("LOGOUT").size() > logouts);
    }

    @Test
    public void failedBulkLogKeepsItsEventsForTheNextMinute() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        ILITStudentApplication app = (ILITStudentApplication) a.getApplication();
        String token = app.token.TokenID;
        int opened = received("NoteTabOpened").size();
        // An invalid token makes the service reject the bulk send.
        app.token.TokenID = "not-a-token";
        a.findViewById(R.id.bottomBarNotebooks).performClick();
        ILITEventLogger logger = ILITEventLogger.getInstance(app);
        logger.sendBulkLog();
        // The logger's isrunning field drops once the failed send ends; the service still holds no
        // new NoteTabOpened.
        TestSupport.waitFor(() -> !(Boolean) field(logger, "isrunning"));
        assertEquals(opened, received("NoteTabOpened").size());

        app.token.TokenID = token;
        // With the real token restored, advancing one minute on the main looper lets the logger
        // send the kept events again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor(() -> received("NoteTabOpened").size() > opened);
    }

    @Test
    public void backgroundQueueEndsWithAudioAndVideoUnzipped() throws Exception {
        ILITStudentActivity a = TestSupport.signIn().get();
        int done = received("BGDownload").size();
        // The grade folder where the background queue unzips the audio and video archives.
        String grade = location(a) + "/content/ilit20/curriculum/G6/";
        TestSupport.waitFor(() -> new File(grade + "audio/readme.txt").isFile() && new File(grade + "video/readme.txt").isFile());
        ILITStudentApplication app = (ILITStudentApplication) a.getApplication();
        TestSupport.waitFor(() -> app.urlQueue.size() == 0 && a.findViewById(R.id.backgroundProgressBarId1).getVisibility() != View.VISIBLE);
        // its BGDownload event is timed from the start of the queue (not from 1970)
        ILITEventLogger.getInstance(app).sendBulkLog();
        TestSupport.waitFor(() -> received("BGDownload").size() > done);
        JSONObject event = received("BGDownload").get(done);
        // A time measured from 1970 would be far above this bound.
        assertTrue(event.toString(), event.getLong("VerbValue") < 600000);
    }
}
