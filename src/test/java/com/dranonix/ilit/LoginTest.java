/*
 * Drives the login screen with TestSupport helpers and checks where each path ends. A student
 * reaches the student screen with pages, content and items stored. Bad input, a teacher, a student
 * with no class and a stopped service each get their alert. A second sign-in reuses downloaded
 * content. Alerts are read from the latest dialog's view tree, where the message is child 1 of the
 * dialog's content box. Tests that stop the service start it again in finally so later tests find
 * it running.
 */
package com.dranonix.ilit;

import static com.dranonix.ilit.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITLoginActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.subview.CustomAutoCompleteView;
import com.dranonix.ilit.utility.ILITUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void studentSignsInAndLandsOnStudentScreen() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        assertNotNull(student);
        ILITStudentApplication app = (ILITStudentApplication) RuntimeEnvironment.getApplication();
        // Sign-in must have unpacked the four app pages under the app's location.
        String loc = app.appConstants.location;
        for (String page : new String[] { "library", "assignment", "notebook", "student_dashboard" })
            assertTrue(page, new File(loc + "/App/" + page + ".html").isFile());
        // grade_items.js assigns a JavaScript variable; stripping the var prefix leaves JSON whose
        // item array lists the grade's items.
        String js = new String(Files.readAllBytes(new File(loc + "/content/ilit20/curriculum/G6/grade_items.js").toPath()), "UTF-8");
        JSONArray items = new JSONObject(js.replace("var objGradeItemsData =", "")).getJSONArray("item");
        DBHelper db = DBHelper.getInstance(app, app);
        assertTrue(db.isGradeExists("G6"));
        // The service id of each item must be all digits, so an item with no mapping fails here.
        for (int i = 0; i < items.length(); i++) // every item stored with its service id
            assertTrue(db.CMStoServItemID(items.getJSONObject(i).getString("ItemID")).matches("\\d+"));
    }

    @Test
    public void emptyPasswordIsStoppedAtTheScreenAndWrongPasswordShowsTheServersMessage() throws Exception {
        ILITLoginActivity login = TestSupport.openLogin().get();
        // Requests are counted before both submits. The empty password must be refused on the
        // screen, so only the wrong one adds one.
        int sent = count("ValidateLogin");
        TestSupport.submit(login, "Springfield", "student1", "");
        assertEquals(login.getString(R.string.alert_msg_enter_username), alert());
        pressOk();
        TestSupport.submit(login, "Springfield", "student1", "wrong");
        // The alert shows the service's own message text.
        TestSupport.waitFor(() -> "The password is not correct. Please try again.".equals(alert()));
        assertEquals(sent + 1, count("ValidateLogin")); // only the second was sent
    }

    @Test
    public void teacherAndStudentWithoutClassGetTheirAlerts() throws Exception {
        ILITLoginActivity login = TestSupport.openLogin().get();
        TestSupport.submit(login, "Springfield", "teacher1", "pass1");
        TestSupport.waitFor(() -> login.getString(R.string.alert_msg_enter_valid_student_id).equals(alert()));
        pressOk();
        TestSupport.submit(login, "Springfield", "noclass", "pass1");
        TestSupport.waitFor(() -> login.getString(R.string.alert_msg_noclass_assigned).equals(alert()));
    }

    @Test
    public void secondLoginPreselectsTheDistrictAndSkipsTheDownloads() throws Exception {
        // The first sign-in downloads content and stores the district id; the counts taken just
        // after it are the baseline.
        TestSupport.signIn();
        ILITStudentApplication app = (ILITStudentApplication) RuntimeEnvironment.getApplication();
        assertEquals("1", ILITUtility.ReadPrference(app, "DISTRICT_ID"));
        // Download counts for the app zip and the grade's json zip, compared again after the
        // second login.
        int appZips = count("content/app/iLitApp.zip"), jsonZips = count("content/ilit20/G6/json.zip");
        ILITLoginActivity login = TestSupport.openLogin().get();
        ((EditText) login.findViewById(R.id.userNameEditTextId)).setText("student1");
        ((EditText) login.findViewById(R.id.passwordEditTextId)).setText("pass1");
        ((Button) login.findViewById(R.id.loginButtonId)).performClick(); // district left as preselected
        // The login has succeeded once the screen starts another activity; neither zip may have
        // been fetched again.
        TestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals(appZips, count("content/app/iLitApp.zip"));
        assertEquals(jsonZips, count("content/ilit20/G6/json.zip"));
    }

    @Test
    public void serverDownAtLoginShowsTheConnectionAlert() throws Exception {
        ILITLoginActivity login = TestSupport.openLogin().get();
        TestSupport.stopServer();
        try {
            TestSupport.submit(login, "Springfield", "student1", "pass1");
            TestSupport.waitFor(() -> login.getString(R.string.error_info_internet).equals(alert()));
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void serverDownWhenTheScreenOpensStillSignsInOnceItIsBack() throws Exception {
        ILITStudentApplication app = (ILITStudentApplication) RuntimeEnvironment.getApplication();
        // The old token object is kept so that its replacement can be noticed.
        Object token = app.token;
        TestSupport.stopServer();
        ActivityController<ILITLoginActivity> screen;
        try {
            // setup runs the screen's lifecycle up to resume while the service is down.
            screen = Robolectric.buildActivity(ILITLoginActivity.class).setup();
            TestSupport.waitFor(() -> app.token != token); // the token request failed
        } finally {
            TestSupport.startServer();
        }
        screen.pause().resume(); // asks for a token again
        ILITLoginActivity login = screen.get();
        FrameLayout box = login.findViewById(R.id.autoLayoutContainerId);
        // Submitting needs the district list, so the test waits until the district box has an
        // adapter.
        TestSupport.waitFor(() -> ((CustomAutoCompleteView) box.getChildAt(0)).getAdapter() != null);
        TestSupport.submit(login, "Springfield", "student1", "pass1");
        TestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    @Test
    public void contentThatCannotBeDownloadedOrUnpackedStopsTheLoginWithAnAlert() throws Exception {
        // Singletons are reset so this login has to fetch and unpack content again.
        TestSupport.freshSingletons();
        ILITLoginActivity first = TestSupport.openLogin().get();
        ILITStudentApplication app = (ILITStudentApplication) RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(app, app);
        // Both failures below are expected to show this same message.
        String failed = first.getString(R.string.alert_msg_appzip_error);
        TestSupport.submit(first, "Springfield", "student1", "pass1");
        // One message at a time: the service goes down once the grade's items are stored, before its images are fetched.
        try {
            // The service is stopped only once the person is loaded and G6 is stored, so the
            // failure falls on a later download.
            TestSupport.stepUntil(() -> app.appConstants.lmgperson != null && db.isGradeExists("G6"));
            TestSupport.stopServer();
            TestSupport.waitFor(() -> failed.equals(alert()));
        } finally {
            TestSupport.startServer();
        }
        pressOk();
        assertNull(shadowOf(first).getNextStartedActivity());

        // A file stands where the library images are unpacked. (A new screen, with a token of the restarted service.)
        ILITLoginActivity login = TestSupport.openLogin().get();
        // A plain file is created at the path of the library media directory, so unpacking there
        // is expected to fail.
        File media = new File(app.appConstants.location, "content/ilit20/library/media");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());
        TestSupport.submit(login, "Springfield", "student1", "pass1");
        TestSupport.waitFor(() -> failed.equals(alert()));
        pressOk();
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the file removed, the same login goes through, which shows the earlier failure came
        // from that file.
        assertTrue(media.delete());
        TestSupport.submit(login, "Springfield", "student1", "pass1");
        TestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** The message of the alert on screen, or null. */
    private static String alert() {
        // No dialog, or one already closed, gives null, so a wait on alert() keeps polling.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            return null;
        // The message is the TextView at child 1 of the dialog's own layout; a different alert
        // layout would break this cast.
        return ((TextView) box(d).getChildAt(1)).getText().toString();
    }

    private static void pressOk() {
        TestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
    }

    private static ViewGroup box(Dialog d) {
        // The dialog's own layout is child 0 of android.R.id.content.
        return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }
}
