package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.button;
import static com.dranonix.ilit.TestSupport.field;
import static com.dranonix.ilit.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.CustomRow;
import com.dranonix.ilit.student.view20.DividerView;
import com.dranonix.ilit.student.view20.ILITMediaBroadcastView;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.student.view20.ILITStudentQuizView2;
import com.dranonix.ilit.subview.BuzzAlert;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import stubserver.StandInServer;

/** The teacher's side is played by the stand-in's SetClassStatus; the screen's own 3 s poll picks it up. */
@RunWith(RobolectricTestRunner.class)
public class TeacherActionsTest {
    /**
     * Kept so that the lifecycle test can pause, stop and resume the activity.
     */
    private ActivityController<ILITStudentActivity> controller;
    private ILITStudentActivity student;
    private WebView page;

    /**
     * Signs in and keeps the controller, the activity and its main web view for the helpers below.
     */
    private void signIn() throws Exception {
        controller = TestSupport.signIn();
        student = controller.get();
        page = TestSupport.web(student);
    }

    /** The stand-in serves the whole run: leave it with no teacher action (a buzz left on makes a later test's PDF reopen on Back). */
    @After
    public void noTeacherAction() throws Exception {
        teacher("null", null);
    }

    /** Sets the class status as the teacher would; extra pairs are key, value. */
    private static void teacher(String action, String questionInfo, String... pairs) throws Exception {
        // CurrentActionData is the string "null" without a question. Otherwise it is JSON whose
        // QuestionInfo is URL-encoded UTF-8.
        JSONObject st = new JSONObject().put("CurrentAction", action).put("CurrentActionData",
                questionInfo == null ? "null" : new JSONObject().put("QuestionInfo", URLEncoder.encode(questionInfo, "UTF-8")).toString());
        // Pairs are read two at a time; an odd count would throw on the missing value. For
        // example, "ItemID", "sv1" becomes a top-level ItemID field.
        for (int i = 0; i < pairs.length; i += 2)
            st.put(pairs[i], pairs[i + 1]);
        TestSupport.post("SetClassStatus", st.toString());
    }

    /** Lets the screen's 3-second timer fire and waits until that poll's answer has reached the page. */
    private void poll() throws Exception {
        // Blanked first so the wait below ends only on a URL loaded by this poll's answer.
        page.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> !"about:blank".equals(shadowOf(page).getLastLoadedUrl()));
    }

    private <T extends View> T view(Class<T> type) {
        // Returns the first view of the type in the window; it throws if there is none.
        return find(student.getWindow().getDecorView(), type).get(0);
    }

    private boolean pollPending() {
        // True while the poll runnable is queued on the handler, that is, while the next poll is
        // scheduled.
        return ((Handler) field(student, "getClassStatusHandler")).hasCallbacks((Runnable) field(student, "mRunnable"));
    }

    @Test
    public void surveyShowsOptionsAndTheSubmittedChoiceReachesTheService() throws Exception {
        signIn();
        teacher("S", "{\"Question\":\"<b>Which colour?</b>\",\"Options\":[\"<i>Red</i>\",\"Blue\",\"Green\"]}", "ItemID", "sv1");
        poll();
        // The poll's answer reaches the page as GetCurrentRATACallback with the status JSON.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:GetCurrentRATACallback('{\"currentRATABookID\""));
        ILITStudentQuizView2 quiz = view(ILITStudentQuizView2.class);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        List<CustomRow> rows = find(quiz, CustomRow.class);
        assertEquals(3, rows.size());
        assertEquals(2, find(quiz, DividerView.class).size());
        // Options are lettered from A, and the HTML tags are stripped from "<i>Red</i>".
        assertEquals("A", ((TextView) rows.get(0).findViewById(R.id.indexTV)).getText().toString());
        assertEquals("Red", ((TextView) rows.get(0).findViewById(R.id.optionTV)).getText().toString());

        RadioButton first = rows.get(0).findViewById(R.id.radiobutton), second = rows.get(1).findViewById(R.id.radiobutton);
        // Clicking a second option unchecks the first: only one choice stays checked.
        first.performClick();
        second.performClick();
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        button(quiz, "Submit").performClick();
        // The service keys each answer as user id|item id. "B" is the letter of the second option
        // chosen above.
        String key = ((ILITStudentApplication) student.getApplication()).appConstants.lmgperson.getUserID() + "|sv1";
        StandInServer server = TestSupport.server();
        TestSupport.waitFor(() -> "B".equals(server.surveyAnswers.get(key)));
        // After submitting, the options can no longer be changed.
        assertFalse(first.isEnabled());
        assertFalse(second.isEnabled());

        teacher("null", null);
        poll();
        // A cleared action hides the quiz view.
        assertEquals(View.INVISIBLE, quiz.getVisibility());
    }

    @Test
    public void mediaBroadcastShowsTheBroadcastPageAndGivesItTheMediaUrlOnceLoaded() throws Exception {
        signIn();
        teacher("B", null, "MediaType", "image", "MediaFullUrl", "map.png", "MediaID", "m1");
        poll();
        ILITMediaBroadcastView broadcast = view(ILITMediaBroadcastView.class);
        assertTrue(broadcast.isShown());
        WebView bpage = find(broadcast, WebView.class).get(0);
        String url = shadowOf(bpage).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/broadcast.html"));

        // onPageFinished is called by hand because no real page loads here; that call is what
        // hands the media to the page.
        shadowOf(bpage).getWebViewClient().onPageFinished(bpage, url);
        String callback = shadowOf(bpage).getLastLoadedUrl();
        String prefix = "javascript:GetBroadcastInfoCallback('";
        assertTrue(callback, callback.startsWith(prefix) && callback.endsWith("')"));
        String media = TestSupport.callbackArg(callback).getString("MediaFullUrl");
        // The relative "map.png" is turned into a URL under the service's content path, ending in
        // /projection/map.png.
        assertTrue(media, media.startsWith(TestSupport.BASE + "content/") && media.endsWith("/projection/map.png"));

        poll(); // the same media again: the page is not reloaded
        // With the same media the broadcast page keeps its last URL, so nothing was loaded again.
        assertEquals(callback, shadowOf(bpage).getLastLoadedUrl());

        teacher("null", null);
        poll();
        assertFalse(broadcast.isShown());
    }

    @Test
    public void buzzShowsOnceAndNotAgainForTheSameId() throws Exception {
        signIn();
        teacher("BZ", "{\"BuzzID\":\"bz7\",\"Comment\":\"Eyes on the board\"}", "BuzzID", "bz7");
        poll();
        Dialog buzz = ShadowDialog.getLatestDialog();
        assertTrue(buzz instanceof BuzzAlert);
        assertTrue(buzz.isShowing());
        // The buzz comment appears exactly once in the dialog.
        assertEquals(1, find(buzz.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> "Eyes on the board".equals(t.getText().toString())).count());
        button(buzz.getWindow().getDecorView(), "Close").performClick();
        assertFalse(buzz.isShowing());

        poll();
        // Still bz7: no new dialog, so a closed buzz is not shown again for the same id.
        assertSame(buzz, ShadowDialog.getLatestDialog());

        teacher("BZ", "{\"BuzzID\":\"bz8\",\"Comment\":\"Next\"}", "BuzzID", "bz8");
        poll();
        // A new BuzzID opens a new dialog.
        assertNotSame(buzz, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredTokenShowsTheTimeoutAlertWhoseOkClosesTheScreen() throws Exception {
        signIn();
        teacher("null", null);
        // Logging the token out on the service makes the next poll find it expired.
        TestSupport.post("Logout", new JSONObject().put("TokenID", ((ILITStudentApplication) student.getApplication()).token.TokenID).toString());
        // One 3-second step fires the poll that meets the expired token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        View root = alert.getWindow().getDecorView();
        assertEquals(1, find(root, TextView.class).stream()
                .filter(t -> student.getString(R.string.alert_msg_timeout).equals(t.getText().toString())).count());
        // No further poll is scheduled once the timeout alert shows.
        assertFalse(pollPending());
        button(root, "OK").performClick();
        // The alert's OK finishes the activity.
        assertTrue(student.isFinishing());
    }

    @Test
    public void pollingStopsWhenTheScreenIsPausedAndStaysOneChainAfterAPause() throws Exception {
        signIn();
        assertTrue(pollPending());
        // Stopping removes the queued poll, and starting and resuming queue it again.
        controller.pause().stop();
        assertFalse(pollPending());
        controller.start().resume();
        assertTrue(pollPending());

        controller.pause().resume(); // a dialog over the screen: paused, not stopped
        // Each round must see exactly one GetClassStatus per 3-second step. If resuming after the
        // pause had started a second chain, the count would rise by two.
        for (int stretch = 0; stretch < 2; stretch++) {
            // The number of GetClassStatus requests the service has received so far.
            int before = TestSupport.count("GetClassStatus");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestSupport.waitFor(this::pollPending);
            Thread.sleep(300); // a second chain's request would arrive meanwhile
            assertEquals(before + 1, TestSupport.count("GetClassStatus"));
        }
    }
}
