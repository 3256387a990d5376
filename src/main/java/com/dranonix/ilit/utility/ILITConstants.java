/*
 * Holds app-wide settings and session state reached through the application object: fixed product
 * flags, the base URL, default screen metrics, the signed-in person, grade info and the content
 * storage root. The constructor sets location to an "iLit_Student" folder under the app's
 * directory on external storage; the other path fields start empty.
 */
package com.dranonix.ilit.utility;

import android.graphics.Typeface;
import android.os.Environment;

import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

public class ILITConstants {
    public static final String PRODUCT_TYPE = "ilit";
    public static final boolean isLibraryCacheEnabled = false;
    public static final long libraryCacheDuration = 1;
    public String districtID, districtSuffix;
    /**
     * Fixed to the PROD entry of URLType for every instance.
     */
    public final String BASE_URL = URLType.PROD.getUrl();
    public String app = "App", Grade_key = "GRADENVERSION", CONTENT_BASE_URL = "", location = "", downLoadurls = "", downURLFirstTime = "";
    public int SCREEN_LAYOUT_SIZE = 2, SCREEN_WIDTH = 320, SCREEN_HEIGHT = 480;
    public float WIDTH_RATIO = 1f;
    public float HEIGHT_RATIO = 1f;
    public Typeface ROBOTO_TYPE_FACE;

    public ILITPerson lmgperson = null;
    public GradeInfoDetails gradeinfo = null;
    public String productAssignmentFolderPath = "", productLibraryFolderPath = "";

    public String ContentLibDirMedia = "";

    /**
     * Example: a storage root "/sdcard" and package "p" give
     * "/sdcard/Android/data/p/iLit_Student".
     */
    public ILITConstants(ILITStudentApplication myApp) {
        String locs = Environment.getExternalStorageDirectory().getAbsolutePath();
        locs += "/" + "Android/data/" + myApp.getPackageName() + "/iLit_Student";
        location = locs;
    }

    /**
     * False while no person is set; otherwise true only when the deployment option number is "B".
     */
    public boolean isAws() {
        return lmgperson != null ? lmgperson.getDeploymentOptionNumber().equals("B") : false;
    }


}
