/*
 * Checks DBHelper on the data a fresh sign-in stores. The checks are the unit, week and day string
 * of a grade item, that inserted attempts replace rows by IAID, and that a blank max revision
 * takes a new cache status value. Singletons are reset before each sign-in, and the helper is
 * fetched for the signed-in application.
 */
package com.dranonix.ilit;

import static org.junit.Assert.assertEquals;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's cache of grade items, attempts and cache status, as the signed-in student's screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private ILITStudentApplication app;
    private DBHelper db;

    @Before
    public void signIn() throws Exception {
        TestSupport.freshSingletons();
        app = (ILITStudentApplication) TestSupport.signIn().get().getApplication();
        db = DBHelper.getInstance(app, app);
    }

    @Test
    public void gradeValuesAreTheUnitWeekAndDayOfTheItem() {
        // Comma-separated unit, week and day of ESY201 in grade G6 for product ilit20, here 1, 1
        // and 2.
        assertEquals("1,1,2", db.getGradeValues("ESY201", "G6", "ilit20"));
    }

    @Test
    public void syncedAttemptReplacesOnlyItsOwnRow() throws Exception {
        // T1 is inserted again with ARID 2, so only T1's row changes and T2 keeps ARID 1.
        db.insertUserAttempt(new JSONArray().put(attempt("T1", 1)).put(attempt("T2", 1)), "");
        db.insertUserAttempt(new JSONArray().put(attempt("T1", 2)), "");
        JSONObject arids = new JSONObject();
        // The rows hold the requested columns and are keyed by IAID here, with ARID compared as a
        // string.
        JSONArray rows = db.getAllAttemptedIDWithARID("IAID,ARID");
        for (int i = 0; i < rows.length(); i++)
            arids.put(rows.getJSONObject(i).getString("IAID"), rows.getJSONObject(i).getString("ARID"));
        assertEquals("2", arids.getString("T1"));
        assertEquals("1", arids.getString("T2"));
    }

    @Test
    public void classRowWithABlankMaxRevisionTakesTheNewOne() {
        String classId = app.appConstants.lmgperson.getClassInfo().getClassID();
        // The signed-in class's max revision is blanked first, so the insert of 42 below is what
        // maxRevisionID must return.
        db.updateMaxCacheStatus(classId, "");
        db.insertCacheStatus(classId, app.appConstants.lmgperson.getClassInfo().getProductGradeID(), "42");
        assertEquals("42", db.maxRevisionID());
    }

    /** An attempt of one item (AIID 99999) as the service lists it. */
    private static JSONObject attempt(String iaid, long arid) throws Exception {
        // ARID goes in as a number but is read back as a string.
        return new JSONObject().put("IAID", iaid).put("SID", "1001").put("ICS", "in progress").put("ARID", arid).put("AIID", "99999");
    }
}
