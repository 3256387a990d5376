package com.dranonix.ilit.utility;

import android.os.AsyncTask;

import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.lang.ref.WeakReference;

/**
 * Downloads one item of the background queue: CONTENT_BASE_URL + url (or url itself when it is
 * absolute), retried from BASE_URL when that differs, to location/filename. params: url,
 * filename. Shows its progress in the activity's background progress bar, adds the URL to
 * downURLFirstTime, and then sends 3 to the activity's TaskHandler (also after a failure, so the
 * queue moves on; nothing once cancelled).
 */
public class DownloadTaskBackground extends AsyncTask<String, String, String> {
    private final WeakReference<ILITStudentActivity> activityWeakReference;
    private final ILITStudentApplication myApp;
    private final DownloadItem item;

    public DownloadTaskBackground(ILITStudentActivity activity, DownloadItem item) {
        activityWeakReference = new WeakReference<ILITStudentActivity>(activity);
        myApp = (ILITStudentApplication) activity.getApplication();
        this.item = item;
    }

    private String getContent(String url, String path) throws Exception {
        ILITUtility.download(url, path, new ILITUtility.Progress() {
            long last = -1;

            @Override
            public boolean onProgress(long done, long total) {
                if (total > 0 && done * 100 / total != last) {
                    last = done * 100 / total;
                    publishProgress(String.valueOf(last));
                }
                return !isCancelled();
            }
        });
        return url;
    }

    @Override
    protected String doInBackground(String... params) {
        String path = myApp.appConstants.location + "/" + params[1];
        String first = params[0].startsWith("http") ? params[0] : myApp.appConstants.CONTENT_BASE_URL + params[0];
        try {
            return getContent(first, path);
        } catch (Exception e) {
            ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, "", first, 0, 0, ILITEventLogger.LOGType.SYSTEM);
            String second = myApp.appConstants.BASE_URL + params[0];
            if (isCancelled() || second.equals(first))
                return null;
            try {
                return getContent(second, path);
            } catch (Exception e1) {
                ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, "", second, 0, 0, ILITEventLogger.LOGType.SYSTEM);
                return null;
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        ILITStudentActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.updateBackgroundProgressdata(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null) {
            if (myApp.appConstants.downURLFirstTime.length() > 0)
                myApp.appConstants.downURLFirstTime += ",";
            myApp.appConstants.downURLFirstTime += url;
        }
        ILITStudentActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.taskHandler.sendEmptyMessage(3);
    }
}
