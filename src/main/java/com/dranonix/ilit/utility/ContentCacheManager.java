/*
 * Manages the on-disk content cache for the current grade: it measures the grade folder's size,
 * deletes the folders of the items the database reports as oldest, and builds the paths where
 * assignment and library content is stored. getInstance keeps one shared instance but recomputes
 * gradeFolder from the application's constants on every call, so a grade change is picked up the
 * next time the manager is fetched. Every path is built from myApp.appConstants (location, the
 * product folder paths and the grade code), so those must be set before any method here is used.
 */
package com.dranonix.ilit.utility;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ContentCacheManager {

    private final String TAG = ContentCacheManager.class.getSimpleName();
    private Context context;
    private ILITStudentApplication myApp;
    private String gradeFolder = "";
    /**
     * Shared instance, created by the first getInstance call and kept for later calls.
     */
    public static ContentCacheManager instance = null;


    /**
     * The context must be a FragmentActivity, or the cast throws; the application is kept to reach
     * appConstants.
     */
    private ContentCacheManager(Context context) {
        this.context = context;
        myApp = (ILITStudentApplication) ((FragmentActivity) context).getApplication();
    }


    /**
     * Only the first caller's context is stored; later calls just refresh gradeFolder. Example:
     * location "/x", productAssignmentFolderPath "a" and grade code "G1" give "/x/a/G1".
     */
    public static ContentCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentCacheManager(context);
        }
        instance.gradeFolder = instance.myApp.appConstants.location + "/" + instance.myApp.appConstants.productAssignmentFolderPath +
                "/" + instance.myApp.appConstants.gradeinfo.GradeCode;
        return instance;
    }

    /**
     * Returns whole megabytes, rounded down by integer division: 1,572,864 bytes gives 1, and
     * anything under 1,048,576 bytes gives 0, and so does a grade folder that does not exist yet.
     */
    public long checkCacheSize() {
        File dir = new File(gradeFolder);
        return dir.isDirectory() ? getFolderSize(dir) / (1024 * 1024) : 0;
    }

    /**
     * Adds up the lengths of regular files, descending into every entry that is not a regular
     * file, so the total covers all nested folders.
     */
    public long getFolderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else
                size += getFolderSize(file);
        }
        return size;
    }

    /**
     * Asks the database for the oldest item IDs for the current grade and class product code. It
     * deletes each item's folder under the grade folder, then sets its four download flags to
     * false so the item counts as not downloaded.
     */
    public void clearOldestCache() {
        ILITUtility.log(TAG, "clearOldestCache :: ");
        ArrayList<String> oldestcaches = new ArrayList<>();
        oldestcaches = DBHelper.getInstance(myApp, context).getOldestEntry(myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode());
        ILITUtility.log(TAG, "oldestcaches :>> " + oldestcaches.toString());

        for (String itemID : oldestcaches) {
            // Same folder as getJSONPath returns, but joined with File.separator instead of "/".
            String path = myApp.appConstants.location + File.separator + myApp.appConstants.productAssignmentFolderPath + File.separator + myApp.appConstants.gradeinfo.GradeCode + File.separator + itemID;
            deleteSubFolder(path);
            DBHelper.getInstance(myApp, context).updateValues(itemID, myApp.appConstants.lmgperson.getClassInfo().getProductCode(), false,
                    "IS_JSON_DOWNLOADED",
                    "IS_IMAGE_DOWNLOADED",
                    "IS_AUDIO_DOWNLOADED",
                    "IS_VIDEO_DOWNLOADED");
        }

    }

    /**
     * A missing path is skipped without logging. The delete is waited for, so the folder is gone
     * before the item's download flags are reset.
     */
    private void deleteSubFolder(String path) {
        File file = new File(path);
        if (file.exists()) {
            String[] deletePath;
            ILITUtility.log(TAG, "Deleting content of file : " + file.getAbsolutePath());
            // pass the path as a single argument so it cannot be split into extra options
            deletePath = new String[]{"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                // waitFor blocks the calling thread until rm exits; a failure to start it or an
                // interruption is only printed.
                runtime.exec(deletePath).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An item's folder sits directly under the grade folder, so this equals gradeFolder plus "/"
     * and the item ID.
     */
    public String getJSONPath(String itemID) {
        return myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath +
                "/" + myApp.appConstants.gradeinfo.GradeCode + "/" + itemID;
    }

    /**
     * Media for an item is kept in a "media" subfolder of that item's folder.
     */
    public String getMediaPath(String itemID) {
        return myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath +
                "/" + myApp.appConstants.gradeinfo.GradeCode + "/" + itemID + "/media";
    }

    /**
     * Library books are stored per book under the library folder, with no grade level in the path.
     */
    public String getEbookJSONPath(String bookID) {
        return myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + "/" + bookID;
    }


    public String getEbookMediaPath(String bookID) {
        return myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + "/" + bookID + "/media";
    }
}
