/*
 * Covers the network layer: a call to a stopped service, the student screen's class-status poll,
 * and a session ended on the service's side. Class actions are set on the service with
 * TestSupport.post. The poll helper then moves the main looper clock ahead and reads the
 * activity's private getClassStatus field by reflection until it holds a new object. The checks
 * cover survey, broadcast, buzz and empty status, including the string null for fields that are
 * absent.
 */
package com.dranonix.ilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.subview.BuzzAlert;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void callToAServerThatIsDownAnswersOnceWithAnErrorEnvelope() throws Exception {
        ILITStudentApplication app = (ILITStudentApplication) RuntimeEnvironment.getApplication();
        final List<Object> answers = new ArrayList<>();
        TestSupport.stopServer(); // nobody listens on the port now
        try {
            // answers::add is the callback, and every answer is collected, so a second answer
            // would show up in the count.
            new CallWebAPI(app).GetDistrictList(app, answers::add);
            TestSupport.waitFor(() -> !answers.isEmpty());
            // Idling the looper after the first answer lets any second answer arrive before the
            // count is checked.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestSupport.startServer();
        }
        assertEquals(1, answers.size());
        // Even with no connection, the answer is a JSON envelope whose Status isn't 200, whose
        // Content is null, and whose Error holds a message for the user.
        JSONObject envelope = new JSONObject((String) answers.get(0));
        assertNotEquals(200, envelope.getInt("Status"));
        assertTrue(envelope.isNull("Content"));
        assertTrue(envelope.getJSONObject("Error").getString("ErrorUserDescription").length() > 0);
        // No single quote in the answer means it can go inside a single-quoted javascript:
        // callback argument as it is.
        assertTrue("pasteable into javascript:Cb('...')", !((String) answers.get(0)).contains("'"));
    }

    @Test
    public void classStatusPollParsesSurveyBroadcastBuzzAndNoAction() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();

        // data URL-encodes the question into QuestionInfo, and CurrentActionData must come back
        // exactly as sent.
        String survey = data("{\"Question\":\"Which book did you like?\",\"Options\":[\"Frogs\",\"Ships\"]}");
        TestSupport.post("SetClassStatus", new JSONObject().put("CurrentAction", "S").put("ItemID", "10005")
                .put("CurrentActionData", survey).toString());
        ClassStatus s = poll(student);
        assertEquals("S", s.CurrentAction);
        assertEquals(survey, s.CurrentActionData);
        // The ItemID set at the top level is read back through getItemID.
        assertEquals("10005", s.getItemID());

        // The media details given only inside CurrentActionData are read from there.
        TestSupport.post("SetClassStatus", new JSONObject().put("CurrentAction", "B").put("CurrentActionData",
                new JSONObject().put("MediaType", "image").put("MediaID", "m-5").put("MediaFullUrl", "u1/pic.png").toString()).toString());
        // None of the media fields are set at the top level, so the getters below must find them
        // in CurrentActionData.
        s = poll(student);
        assertEquals("B", s.CurrentAction);
        assertEquals("image", s.getMediaType());
        assertEquals("m-5", s.getMediaID());
        assertEquals("u1/pic.png", s.getMediaFullUrl());

        TestSupport.post("SetClassStatus", new JSONObject().put("CurrentAction", "BZ").put("BuzzID", "bz-9")
                .put("CurrentActionData", data("{\"BuzzID\":\"bz-9\",\"Comment\":\"Great reading!\"}")).toString());
        s = poll(student);
        assertEquals("BZ", s.CurrentAction);
        assertEquals("bz-9", s.getBuzzID());
        // A buzz poll also opens a BuzzAlert dialog on the student screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuzzAlert);

        // With an empty status, CurrentAction and CurrentActionData read as the string null, and
        // the media and book ids as empty strings.
        TestSupport.post("SetClassStatus", "{}");
        s = poll(student);
        assertEquals("null", s.CurrentAction);
        assertEquals("null", s.CurrentActionData);
        assertEquals("", s.getMediaID());
        assertEquals("", s.getCurrentRATABookID());
        // The current week is still filled when the status is empty.
        assertTrue(s.getCurrentWeek().length() > 0);
    }

    @Test
    public void expiredTokenOnClassStatusShowsTheSessionTimeoutAlert() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        // The session ends on the service's side (here: the token is logged out elsewhere).
        ILITStudentApplication app = (ILITStudentApplication) student.getApplication();
        // Logging the token out on the service makes the next class-status poll fail as an expired
        // session.
        TestSupport.post("Logout", new JSONObject().put("TokenID", app.token.TokenID).toString());

        final String timeout = student.getString(com.dranonix.ilit.student.view.R.string.alert_msg_timeout);
        // Moves the clock ahead three seconds so the next poll runs; the timeout alert is then
        // looked for among the dialog's texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && TestSupport.texts(d.getWindow().getDecorView()).contains(timeout);
        });
    }

    /** Lets the student screen's class-status poll run once and returns what it parsed. */
    private static ClassStatus poll(ILITStudentActivity student) throws Exception {
        // The activity stores a new getClassStatus object after a poll, so a changed reference
        // shows that a poll has finished.
        final Object before = ReflectionHelpers.getField(student, "getClassStatus");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> ReflectionHelpers.getField(student, "getClassStatus") != before);
        return ReflectionHelpers.getField(student, "getClassStatus");
    }

    /** CurrentActionData as the teacher's side sends it: {"QuestionInfo":"<URL-encoded JSON>"}. */
    private static String data(String questionInfo) throws Exception {
        // The encoded question is the only key, for example
        // {"QuestionInfo":"%7B%22Question%22..."}.
        return new JSONObject().put("QuestionInfo", URLEncoder.encode(questionInfo, "UTF-8")).toString();
    }
}
