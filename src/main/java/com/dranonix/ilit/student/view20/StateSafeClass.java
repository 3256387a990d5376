/*
 * Base activity holding the shared sign-in state. onCreate stores the application in a static
 * field, and every other method reads it through myApp, so they need onCreate to have run.
 * checkContentCacheAvailability chooses the content base URL and deployment option.
 * setStaticConstants writes the signed-in state into one preference as a JSON string, and
 * restoreStaticConstants reads that string back into the constants and token.
 */
package com.dranonix.ilit.student.view20;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.utility.ILITConstants;
import com.dranonix.ilit.utility.ILITUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's activities. It holds the application and the sign-in details, and saves the
 * signed-in state so that a student screen whose process was recreated can rebuild it.
 */
public class StateSafeClass extends FragmentActivity {
    private static final String STATIC_CONSTANTS = "STATIC_CONSTANTS";

    /**
     * Static, so every subclass shares it; each onCreate sets it to the process's single
     * application object.
     */
    protected static ILITStudentApplication myApp;

    protected String userName, password, currentDeploymentOption;
    protected JSONArray productGrades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (ILITStudentApplication) getApplication();
    }

    /**
     * Deployment option B: content comes from a cache listed in productGrades for this product
     * grade ({"ProductGradeID", "ContentBaseURL"}), else from the grade's ContentBaseURL.
     */
    protected void checkContentCacheAvailability() {
        ILITConstants constants = myApp.appConstants;
        // Defaults come first, so with no matching entry the grade's own URL and option "A" stand.
        constants.CONTENT_BASE_URL = constants.gradeinfo.ContentBaseURL;
        currentDeploymentOption = "A";
        // A null productGrades skips the loop. There is no break, so if two entries match, the
        // later one's URL wins.
        for (int i = 0; productGrades != null && i < productGrades.length(); i++) {
            JSONObject grade = productGrades.optJSONObject(i);
            if (grade != null && grade.optString("ProductGradeID").equals(constants.gradeinfo.ProductGradeID)
                    && grade.optString("ContentBaseURL").length() > 0) {
                constants.CONTENT_BASE_URL = grade.optString("ContentBaseURL");
                currentDeploymentOption = "B";
            }
        }
    }

    /**
     * Saves the signed-in state (login answer, grade info, token, folders, content URL, district).
     */
    protected void setStaticConstants() {
        ILITConstants constants = myApp.appConstants;
        try {
            JSONObject state = new JSONObject();
            // JSONObject.put with a null value leaves the key out; a missing GradeInfo or
            // LoginResponse later makes restoreStaticConstants throw and stop.
            state.put("LoginResponse", constants.lmgperson.mainJson);
            state.put("GradeInfo", constants.gradeinfo.mainJson);
            state.put("ProductGradeID", constants.gradeinfo.ProductGradeID);
            state.put("TokenID", myApp.token.TokenID);
            state.put("ExpiryDate", myApp.token.ExpiryDate);
            state.put("productAssignmentFolderPath", constants.productAssignmentFolderPath);
            state.put("productLibraryFolderPath", constants.productLibraryFolderPath);
            state.put("ContentLibDirMedia", constants.ContentLibDirMedia);
            state.put("CONTENT_BASE_URL", constants.CONTENT_BASE_URL);
            state.put("districtID", constants.districtID);
            state.put("districtSuffix", constants.districtSuffix);
            // The whole state is one string under STATIC_CONSTANTS, replacing any earlier save.
            ILITUtility.SavePrference(myApp, STATIC_CONSTANTS, state.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds what setStaticConstants saved; nothing changes when nothing was saved.
     */
    protected void restoreStaticConstants() {
        ILITConstants constants = myApp.appConstants;
        try {
            JSONObject state = new JSONObject(ILITUtility.ReadPrference(myApp, STATIC_CONSTANTS));
            GradeInfoDetails gradeinfo = new GradeInfoDetails();
            // gradeinfo is built apart and assigned only after parsing, so a bad GradeInfo leaves
            // the constants untouched. A failure further down leaves the fields assigned so far
            // already changed.
            gradeinfo.parseJson(new JSONObject(state.getString("GradeInfo")));
            // Set after parseJson, so the saved id overrides any value parseJson put there.
            gradeinfo.ProductGradeID = state.optString("ProductGradeID", "");
            constants.gradeinfo = gradeinfo;
            constants.lmgperson = new ILITPerson().parseME(state.getString("LoginResponse"));
            // The token reads its values from this same object, which holds them under TokenID and
            // ExpiryDate.
            myApp.token.parseJson(state);
            constants.productAssignmentFolderPath = state.optString("productAssignmentFolderPath", "");
            constants.productLibraryFolderPath = state.optString("productLibraryFolderPath", "");
            constants.ContentLibDirMedia = state.optString("ContentLibDirMedia", "");
            constants.CONTENT_BASE_URL = state.optString("CONTENT_BASE_URL", "");
            // District fields default to null, not "", when absent.
            constants.districtID = state.optString("districtID", null);
            constants.districtSuffix = state.optString("districtSuffix", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
