/*
 * Robolectric tests of the PDF book screen, opened through the GetPDFInfo bridge call for BK302.
 * They cover its title, the reading progress saved on close, a damaged or missing PDF, and a Back
 * button locked during a teacher broadcast. The PageCalls shadow records every URL loaded into any
 * WebView, so a callback can be found even after later loads. Its list is cleared before each test
 * and again inside readFor, so waits only match the step under test. The screen polls class status
 * every 3 seconds on the main looper, so most waits call poll() in their condition to let that
 * timer fire on each check.
 */
package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.bridge;
import static com.dranonix.ilit.TestSupport.field;
import static com.dranonix.ilit.TestSupport.find;
import static com.dranonix.ilit.TestSupport.texts;
import static com.dranonix.ilit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITPDFView;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.subview.ILITCustomDialogError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfBookTest.PageCalls.class)
public class PdfBookTest {
    /**
     * BookNumPage 0 means there is no page count, which the first test relies on. readFor swaps it
     * to 10 so that reading time decides how many words count.
     */
    private static final String OPEN_BK302 = "{\"method\":\"GetPDFInfo\",\"BookID\":\"BK302\",\"BookTitle\":\"Stars Over Town\","
            + "\"BookType\":\"pdf\",\"WordCount\":3000,\"BookNumPage\":0}";

    @Before
    public void forgetPageCalls() {
        // The list is static and shared by every test in the run, so it is emptied first.
        PageCalls.urls.clear();
    }

    @Test
    public void libraryPdfOpensWithTitleAndItsSavedProgressIsFetchedAgain() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        bridge(student, OPEN_BK302);
        ILITPDFView pdf = shownPdf(student);
        assertEquals("Stars Over Town", ((TextView) pdf.findViewById(R.id.titleBarID)).getText().toString());

        // Closing needs the class status (unit and week), which the screen polls for.
        waitFor(() -> poll() && field(student, "getClassStatus") != null);
        // Without a page count the whole book (3000 words) counts as read.
        pdf.findViewById(R.id.backButtonID).performClick();
        // Back hides the screen at once; saving the progress then ends with
        // GetSaveLibraryProgressCallback reaching the page.
        assertEquals(View.GONE, pdf.getVisibility());
        waitFor(() -> PageCalls.got("GetSaveLibraryProgressCallback"));

        bridge(student, OPEN_BK302);
        // Reopening fetches the saved progress again, so totalWordCount becomes the 3000 words
        // saved at close.
        waitFor(() -> field(student, "totalWordCount").equals(3000));
    }

    @Test
    public void closingTheBookAddsOnlyThisSessionToTheSavedTotals() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        // The service holds 120 words and 60 seconds for the book and no entry of this week yet.
        JSONObject row = readFor(student, 120, new JSONObject(), 1100);
        assertEquals(120, row.getInt("TotalNumberOfWordsRead"));
        assertTrue(row.toString(), row.getInt("TotalNumberOfSecondsSpent") > 60);
        // The week key that the close wrote into WordCountObj is reused below to pre-fill that
        // week's entry.
        String week = new JSONObject(row.getString("ProgressDataDetails")).getJSONObject("WordCountObj").keys().next();

        // The week's entry already holds words and seconds.
        long start = System.currentTimeMillis();
        // The week now holds "10|500" before reading. If that entry's 500 seconds were added to
        // the totals, the seconds check below would fail.
        row = readFor(student, 120, new JSONObject().put(week, "10|500"), 0);
        assertEquals(120, row.getInt("TotalNumberOfWordsRead"));
        // The saved total minus the earlier 60 must not exceed the whole seconds elapsed since
        // start, so only this session's time was added.
        assertTrue(row.toString(), row.getInt("TotalNumberOfSecondsSpent") - 60 <= (System.currentTimeMillis() - start) / 1000);
    }

    @Test
    public void damagedPdfIsNotShownAndTheScreenCloses() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        // The first open puts BK302.pdf on the device. Closing it lets the file be overwritten
        // with bytes that are not a PDF.
        bridge(student, OPEN_BK302);
        ILITPDFView pdf = shownPdf(student);
        waitFor(() -> poll() && field(student, "getClassStatus") != null);
        pdf.findViewById(R.id.backButtonID).performClick();
        ILITStudentApplication app = (ILITStudentApplication) student.getApplication();
        Files.write(Paths.get(app.appConstants.location, app.appConstants.productLibraryFolderPath, "BK302", "BK302.pdf"), "not a pdf".getBytes());

        bridge(student, OPEN_BK302);
        // Reopening uses the local damaged file; the screen's activity finishing is the expected
        // outcome.
        waitFor(student::isFinishing);
        // No page view was added to the container for the damaged file.
        assertEquals(0, ((ViewGroup) pdf.findViewById(R.id.pdfContainerViewID)).getChildCount());
    }

    @Test
    public void bookWithoutItsPdfFileShowsFileNotFound() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        // BK301 is an epub book: once on the device it has no BK301.pdf.
        bridge(student, OPEN_BK302.replace("BK302", "BK301"));
        // Waits for the error dialog type, then checks that it carries the file-not-found message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ILITCustomDialogError && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(student.getString(R.string.alert_msg_file_not_found)));
    }

    @Test
    public void backStaysDisabledWhileTheTeacherBroadcastsThePdf() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        TestSupport.post("SetClassStatus", "{\"CurrentAction\":\"B\",\"CurrentActionData\":\"{}\",\"MediaType\":\"ebook\","
                + "\"MediaFullUrl\":\"BK302|||Stars Over Town|||pdf|||3000|||10\",\"MediaID\":\"BK302\"}");
        // The finally block clears the action even if an assertion fails, because the service is
        // shared by later tests.
        try {
            ILITPDFView pdf = shownPdf(student);
            View back = pdf.findViewById(R.id.backButtonID);
            assertFalse(back.isEnabled());
            TestSupport.post("SetClassStatus", "{\"CurrentAction\":\"null\"}");
            // Once the action is cleared, a later poll re-enables Back; each check advances 3
            // seconds.
            waitFor(() -> poll() && back.isEnabled());
        } finally {
            TestSupport.post("SetClassStatus", "{\"CurrentAction\":\"null\"}");
        }
    }

    /** Keeps every URL the app loads into a web view, in order. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        /**
         * The test thread iterates this list while loads are recorded. Copy-on-write iteration
         * works on a snapshot and never throws on concurrent adds.
         */
        static final List<String> urls = new CopyOnWriteArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps ShadowWebView's own last-loaded URL up to date as well.
            super.loadUrl(url);
        }

        /**
         * Returns true if any recorded URL so far contains the text.
         */
        static boolean got(String part) {
            for (String url : urls)
                if (url.contains(part))
                    return true;
            return false;
        }
    }

    /**
     * Saves 120 words, 60 seconds and these week entries as the book's progress on the service, reads
     * the book for a while (10 pages, so under a minute counts no words), closes it and returns the
     * progress the service then holds.
     */
    private static JSONObject readFor(ILITStudentActivity student, int words, JSONObject weeks, long millis) throws Exception {
        // Cleared so that the save callback awaited below belongs to this save.
        PageCalls.urls.clear();
        // The word count and seconds are sent as strings. WordCountObj holds the given week
        // entries, an empty object for none.
        bridge(student, new JSONObject().put("method", "SaveLibraryProgress").put("itemId", "BK302").put("progressDataSummary", "{}")
                .put("progressDataDetails", new JSONObject().put("WordCountObj", weeks).toString()).put("numberOfWordsRead", "" + words)
                .put("totNumberOfSecondsSpent", "60").put("bookLexileLevel", "640").toString());
        waitFor(() -> PageCalls.got("GetSaveLibraryProgressCallback"));
        bridge(student, OPEN_BK302.replace("\"BookNumPage\":0", "\"BookNumPage\":10"));
        ILITPDFView pdf = shownPdf(student);
        // Waits until the screen has class status and has loaded the saved 60 seconds, so the
        // reading time is counted from there.
        waitFor(() -> poll() && field(student, "getClassStatus") != null && field(student, "totalTimeSpent").equals(60));
        Thread.sleep(millis);
        // Cleared again so that only the close's save callback ends the next wait, not the one
        // from the save above.
        PageCalls.urls.clear();
        pdf.findViewById(R.id.backButtonID).performClick();
        waitFor(() -> PageCalls.got("GetSaveLibraryProgressCallback"));
        bridge(student, "{\"method\":\"GetLibraryProgress\",\"itemId\":\"BK302\"}");
        waitFor(() -> PageCalls.got("javascript:GetLibraryProgressCallback("));
        // Takes the first GetLibraryProgressCallback and returns the first row of its Content
        // array.
        for (String url : PageCalls.urls)
            if (url.startsWith("javascript:GetLibraryProgressCallback("))
                return TestSupport.callbackArg(url).getJSONArray("Content").getJSONObject(0);
        // Reached only if no such callback was recorded.
        throw new AssertionError();
    }

    /** Lets 3 seconds pass on the main looper, the class-status polling interval. */
    private static boolean poll() {
        // Always returns true so it can lead an && chain in a wait condition, advancing the looper
        // once per check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return true;
    }

    /** The PDF view once it shows a document, letting the class-status polling run meanwhile. */
    private static ILITPDFView shownPdf(ILITStudentActivity student) throws InterruptedException {
        final ILITPDFView[] pdf = new ILITPDFView[1];
        // Assigns pdf[0] inside the condition. The view must exist, be visible and have a page
        // view in its container.
        waitFor(() -> poll() && (pdf[0] = find(student.getWindow().getDecorView(), ILITPDFView.class).stream().findFirst().orElse(null)) != null
                && pdf[0].getVisibility() == View.VISIBLE && ((ViewGroup) pdf[0].findViewById(R.id.pdfContainerViewID)).getChildCount() > 0);
        return pdf[0];
    }
}
