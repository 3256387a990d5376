/*
 * Exercises page calls that go to the service, end to end through the JavaScript bridge of a
 * signed-in student screen. The call helper builds the JSON message, blanks the web view, sends
 * the message, and waits until the web view loads a javascript: URL for the expected callback.
 * callbackArg then parses that callback's argument. Tests cover notes, saved attempts and the
 * assignment list (including the list built on the device while the service is stopped), library
 * progress, reviews, reserved books and paragraph scoring. Because other tests in the run may have
 * written data, lists are searched by key instead of checked by size.
 */
package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.callbackArg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITStudentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Page calls that go to the service, made through the bridge as the page makes them; each checks the callback the page gets. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {

    private ILITStudentActivity student;

    @Before
    public void signIn() throws Exception {
        student = TestSupport.signIn().get();
    }

    // ---- notes ----

    @Test
    public void noteIsSavedListedByItsBookReadAndDeleted() throws Exception {
        // noteId is the string null for a new note, and the reply's Content carries the NoteID the
        // service gave it.
        String saved = call("GetSaveNoteCallback", "SaveNote", "noteId", "null", "noteType", "book", "noteTitle", "River notes",
                "noteText", "The path bends", "noteRefId", "BK301", "refUnitNumber", "1", "refOtherData", "", "ShortNoteText", "bends",
                "callerType", "library");
        // The callerType comes back as the callback's last argument, in single quotes after the
        // JSON.
        assertTrue(saved.endsWith(", 'library')"));
        String id = callbackArg(saved).getJSONObject("Content").getString("NoteID");

        // GetNotelistV2 and GetNotelist both answer through GetNotelistV2Callback, which the notes
        // helper waits for.
        assertEquals(1, count(notes("GetNotelistV2", "BK301"), id));
        assertEquals("a note of another book is not listed", 0, count(notes("GetNotelist", "BK303"), id));

        JSONObject note = callbackArg(call("GetNoteInfoCallback", "GetNoteInfo", "noteID", id)).getJSONObject("Content");
        assertEquals("The path bends", note.getString("NoteText"));

        // After DeleteNote answers 200, the note must be gone from its book's list.
        assertEquals(200, callbackArg(call("GetDeleteNoteCallback", "DeleteNote", "noteId", id)).getInt("Status"));
        assertEquals(0, count(notes("GetNotelistV2", "BK301"), id));
    }

    // ---- attempts and the assignment list ----

    @Test
    public void savedAttemptIsListedInProgressAndAChangedOneReplacesTheCachedOne() throws Exception {
        // An empty itemAttemptId creates a new attempt, and the reply holds its ItemAttemptID.
        String iaid = callbackArg(saveAttempt("", "first")).getJSONObject("Content").getString("ItemAttemptID");

        // The assignment list joins the attempt with the item's id and name, and shows the saved
        // summary as ItemProgressSummary.
        JSONObject item = byKey(callbackArg(call("GetAssignmentTOCInfoCallback", "GetAssignmentTOCInfo")).getJSONArray("Content"), "ItemAttemptID", iaid);
        assertEquals("ESY201", item.getString("ItemID"));
        assertEquals("Essay: My Hero", item.getString("ItemName"));
        assertEquals("in progress", item.getString("ItemState"));
        assertEquals("first", item.getString("ItemProgressSummary"));

        // The attempt changes on the service; the page asks for it by its new revision.
        saveAttempt(iaid, "second");
        // The gradebook gives the attempt's current ARID. Asking for that IAID and ARID pair must
        // return the second save, not the first one cached on the device.
        JSONObject book = callbackArg(call("GetGradebookForStudentV2Callback", "GetGradebookForStudentV2")).getJSONObject("Content");
        long arid = byKey(book.getJSONArray("GradeBookData"), "IAID", iaid).getLong("ARID");
        // attemptIdInfo is a JSON array string of IAID and ARID pairs, here a single pair.
        String info = new JSONArray().put(new JSONObject().put("IAID", iaid).put("ARID", arid)).toString();
        JSONObject cached = byKey(callbackArg(call("GetGradebookAttemptDataForStudAppCallback", "GetGradebookAttemptDataForStudApp", "attemptIdInfo", info))
                .getJSONArray("Content"), "IAID", iaid);
        assertEquals("second", cached.getString("IADS"));
        assertEquals("ESY201", cached.getString("CMSID"));
        assertEquals("Essay: My Hero", cached.getString("IDN"));

        // With the service down the list comes from the device, not from the ids of the last answer.
        TestSupport.stopServer();
        // The service is started again in finally, so a failed assertion doesn't leave it down for
        // later tests.
        try {
            JSONArray offline = callbackArg(call("GetAssignmentTOCInfoCallback", "GetAssignmentTOCInfo")).getJSONArray("Content");
            assertEquals("second", byKey(offline, "ItemAttemptID", iaid).getString("ItemProgressSummary"));
        } finally {
            TestSupport.startServer();
        }
    }

    // ---- library ----

    @Test
    public void libraryProgressIsSavedAndReadBackWithTheContentId() throws Exception {
        // totalWords is 420 in the summary, but the row read back holds 120, taken from the
        // numberOfWordsRead that saveProgress sends.
        String summary = new JSONObject().put("bookType", "epub").put("totalWords", "420").put("bookCompleted", "true").toString();
        String details = new JSONObject().put("bookType", "epub").put("chapNo", "2").toString();
        JSONObject saved = saveProgress("BK301", summary, details);
        assertEquals(200, saved.getInt("Status"));
        // A second book is saved so the class query below has rows of another book that it must
        // leave out.
        saveProgress("BK303", summary, details);

        JSONObject row = callbackArg(call("GetLibraryProgressCallback", "GetLibraryProgress", "itemId", "BK301")).getJSONArray("Content").getJSONObject(0);
        assertEquals("BK301", row.getString("ItemID"));
        assertEquals(120, row.getInt("TotalNumberOfWordsRead"));
        assertEquals("2", new JSONObject(row.getString("ProgressDataDetails")).getString("chapNo"));

        // The class progress of one book holds that book's rows only.
        String serviceId = saved.getJSONObject("Content").getString("ItemID");
        // Every row of the class progress must carry the ItemID that SaveLibraryProgress returned
        // for BK301.
        JSONArray forClass = callbackArg(call("GetLibraryProgressForClassCallback", "GetLibraryProgressForClass", "itemId", "BK301")).getJSONArray("Content");
        assertTrue(forClass.length() > 0);
        for (int i = 0; i < forClass.length(); i++)
            assertEquals(serviceId, forClass.getJSONObject(i).getString("ItemID"));

        // The summary lists completed books by content id; bookCompleted true in the summary
        // marked BK301.
        JSONArray done = callbackArg(call("GetLibraryProgressSummaryCallback", "GetLibraryProgressSummary")).getJSONObject("Content")
                .getJSONArray("BookCompletedItemIDs");
        assertTrue(done.toString().contains("\"BK301\"")); // other tests of this run may have completed books too
    }

    @Test
    public void progressReplyThatComesAfterTheScreenClosedIsDropped() throws Exception {
        // Sent directly through the bridge, not through call, because no callback is expected once
        // the screen has closed.
        TestSupport.bridge(student, new JSONObject().put("method", "SaveLibraryProgress").put("itemId", "BK301").put("progressDataSummary", "{}")
                .put("progressDataDetails", "{}").put("numberOfWordsRead", "10").put("totNumberOfSecondsSpent", "5").put("bookLexileLevel", "640").toString());
        // The request must be on its way before the alert closes the screen, so that the reply
        // arrives after the screen has started finishing.
        shadowOf(Looper.getMainLooper()).idle(); // the call goes out
        // The timeout alert is shown only so that its OK button can close the screen while the
        // reply is still pending.
        student.showAlert(student.getString(R.string.alert_msg_timeout), 7);
        TestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick(); // closes the screen
        // Once the late reply has been logged, the activity must still be finishing.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ILITStudentActivity").stream().anyMatch(l -> l.msg.startsWith("SaveLibraryProgress Responce")));
        assertTrue(student.isFinishing());
    }

    @Test
    public void reviewWithQuotesComesBackAsWritten() throws Exception {
        // An apostrophe and double quotes, both of which must survive the trip through JSON and
        // the javascript: URL unchanged.
        String comment = "It's \"great\"";
        JSONObject saved = callbackArg(call("SaveBookReviewFeedbackCallback", "SaveBookReviewFeedback", "BookID", "BK301", "Rating", "5",
                "Comments", comment, "CSVFeedbackTags", "fun"));
        assertEquals(comment, saved.getJSONObject("Content").getString("Comments"));
        // byKey throws an AssertionError if no review has exactly this comment, so its return
        // value isn't needed.
        byKey(callbackArg(call("GetUserFeedbackforAllBooksCallback", "GetUserFeedbackforAllBooks")).getJSONArray("Content"), "Comments", comment);
    }

    @Test
    public void reservedBookIsListedWithTheContentId() throws Exception {
        // Reserving answers 200, and the reserved list then names the book by its content id.
        assertEquals(200, callbackArg(call("ReserveOrUnreserveBookCallback", "ReserveOrUnreserveBook", "itemID", "BK303", "action", "reserve")).getInt("Status"));
        JSONArray list = callbackArg(call("GetListOfReservedBooksCallback", "GetListOfReservedBooks")).getJSONArray("Content");
        assertTrue(list.toString().contains("\"BK303\""));
    }

    // ---- scoring ----

    @Test
    public void paragraphScoreComesBackThroughTheCallbackItsNamePicks() throws Exception {
        // callbackName picks the reply's callback: paragraph answers through paragraphPKTCallback,
        // and essay through essayPKTCallback.
        String text = "My day was good. The sun was out. We went to the lake and swam for hours with friends";
        JSONObject score = callbackArg(call("paragraphPKTCallback", "setProcessPKT", "type", "paragraph", "studentResponse", text, "readingId", "R7",
                "paragraphType", "body", "callbackName", "paragraph")).getJSONObject("Content");
        assertEquals("body", score.getString("ParagraphType"));
        assertEquals("R7", score.getString("ReadingID"));
        // For the essay name, only the choice of callback is checked; the reply isn't parsed.
        call("essayPKTCallback", "setProcessPKT", "type", "paragraph", "studentResponse", "Short.", "readingId", "R7", "callbackName", "essay");
    }

    // ---- helpers ----

    private JSONObject saveProgress(String book, String summary, String details) throws Exception {
        // Every progress save sends 120 words read and 60 seconds spent, whatever the summary
        // says.
        return callbackArg(call("GetSaveLibraryProgressCallback", "SaveLibraryProgress", "itemId", book, "progressDataSummary", summary,
                "progressDataDetails", details, "numberOfWordsRead", "120", "totNumberOfSecondsSpent", "60", "bookLexileLevel", "640"));
    }

    private String saveAttempt(String iaid, String summary) throws Exception {
        // An empty iaid creates an attempt and a known one updates it. The summary is read back as
        // ItemProgressSummary in the list and as IADS in the gradebook data.
        return call("SetAttemptDataCallback", "SaveAttemptDataForGradeableItem", "itemId", "ESY201", "studentAttemptData", "draft " + summary,
                "StudentAttemptSummary", summary, "systemScore", "1", "finalScore", "", "itemAttemptId", iaid); // itemComplete left out, as the page may
    }

    private JSONArray notes(String method, String book) throws Exception {
        return callbackArg(call("GetNotelistV2Callback", method, "noteType", "book", "noteRefId", book)).getJSONArray("Content");
    }

    /** Calls the bridge as the page does ({"method":..., key: value...}) and returns the javascript: URL the page is answered with. */
    private String call(final String callback, String method, String... keyValues) throws Exception {
        // keyValues alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException
        // at i + 1.
        JSONObject json = new JSONObject().put("method", method);
        for (int i = 0; i < keyValues.length; i += 2)
            json.put(keyValues[i], keyValues[i + 1]);
        // Loading about:blank first replaces the last loaded URL, so a callback left over from an
        // earlier call can't satisfy the wait below.
        TestSupport.web(student).loadUrl("about:blank");
        TestSupport.bridge(student, json.toString());
        // Only the callback name at the start of the URL is matched; the caller parses the
        // argument.
        TestSupport.waitFor(() -> shadowOf(TestSupport.web(student)).getLastLoadedUrl().startsWith("javascript:" + callback + "("));
        return shadowOf(TestSupport.web(student)).getLastLoadedUrl();
    }

    /**
     * Counts the notes whose NoteID equals id. optString turns a missing NoteID into an empty
     * string, which doesn't match.
     */
    private static int count(JSONArray notes, String id) throws Exception {
        int n = 0;
        for (int i = 0; i < notes.length(); i++)
            if (notes.getJSONObject(i).optString("NoteID").equals(id))
                n++;
        return n;
    }

    /**
     * Returns the first entry whose key equals value, with a missing key read as an empty string.
     * If nothing matches, it fails with the whole list in the message.
     */
    private static JSONObject byKey(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).optString(key).equals(value))
                return list.getJSONObject(i);
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }
}
