package com.dranonix.ilit.utility;

import android.os.AsyncTask;

import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Extracts location/filename (params[0]) of a background queue item into location, deletes the
 * zip and then sends 4 to the activity's TaskHandler for the next item (nothing once cancelled).
 */
public class UnzipTaskBackGround extends AsyncTask<String, String, String> {
    private final WeakReference<ILITStudentActivity> activityWeakReference;
    private final ILITStudentApplication myApp;
    private final DownloadItem item;

    public UnzipTaskBackGround(ILITStudentActivity activity, DownloadItem item) {
        activityWeakReference = new WeakReference<ILITStudentActivity>(activity);
        myApp = (ILITStudentApplication) activity.getApplication();
        this.item = item;
    }

    @Override
    protected String doInBackground(String... params) {
        File zip = new File(myApp.appConstants.location + "/" + params[0]);
        if (zip.exists()) {
            try {
                new UnzipUtil(myApp, zip.getPath(), myApp.appConstants.location + "/", item.track).unzip();
            } catch (Exception e) {
                ILITUtility.log("UnzipTaskBackGround", "Unzip failed " + zip + " " + e.getMessage());
            }
            zip.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        ILITStudentActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.taskHandler.sendEmptyMessage(4);
    }
}
