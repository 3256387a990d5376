package com.dranonix.ilit.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Downloads one content zip of an assignment or ebook into its target folder, under the URL's
 * file name (e.g. "<id>_image.zip"). params: url (absolute, or relative to CONTENT_BASE_URL),
 * target folder. Reports to the handler: 1 at start, then 3 with arg1 = type and obj = null on
 * success or the Exception on failure; nothing once cancelled. For the optional media of an
 * assignment (types 6, 8, 9) a 404 counts as success with nothing to fetch.
 */
public class ILITOnDemandDownload extends AsyncTask<String, Void, Exception> {
    private int type;
    private ILITStudentApplication myApp;
    private Handler handler;
    private String url;
    private boolean downloaded;

    public ILITOnDemandDownload(int type, Context context) {
        this.type = type;
        this.myApp = (ILITStudentApplication) context.getApplicationContext();
    }

    public void setDownloadHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        handler.sendEmptyMessage(1);
    }

    @Override
    protected Exception doInBackground(String... params) {
        url = params[0].startsWith("http") ? params[0] : myApp.appConstants.CONTENT_BASE_URL + params[0];
        try {
            new File(params[1]).mkdirs();
            ILITUtility.download(url, params[1] + "/" + ILITUtility.getFileName(url), new ILITUtility.Progress() {
                @Override
                public boolean onProgress(long done, long total) {
                    return !isCancelled();
                }
            });
            downloaded = true;
            return null;
        } catch (FileNotFoundException e) {
            ILITUtility.log("ILITOnDemandDownload", "Not found " + url);
            return type == 6 || type == 8 || type == 9 ? null : e;
        } catch (Exception e) {
            ILITUtility.log("ILITOnDemandDownload", "Download failed " + url + " " + e.getMessage());
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception result) {
        if (downloaded) {
            if (myApp.appConstants.downLoadurls.length() > 0)
                myApp.appConstants.downLoadurls += ",";
            myApp.appConstants.downLoadurls += url;
        }
        handler.obtainMessage(3, type, 0, result).sendToTarget();
    }
}
