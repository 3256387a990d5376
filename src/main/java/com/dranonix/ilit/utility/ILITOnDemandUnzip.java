package com.dranonix.ilit.utility;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

/**
 * Extracts "<folder>/<zip name>" into the folder and deletes the zip. params: zip name, folder.
 * Reports to the handler: 11 at start, 13 with arg1 = the unzip type at the end (also when the
 * zip is missing or broken, so the chain goes on); nothing once cancelled.
 */
public class ILITOnDemandUnzip extends AsyncTask<String, Void, Void> {
    private Handler handler;
    private int unzipType;

    public void setUnzipHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUnzipType(int unzipType) {
        this.unzipType = unzipType;
    }

    @Override
    protected void onPreExecute() {
        handler.sendEmptyMessage(11);
    }

    @Override
    protected Void doInBackground(String... params) {
        File zip = new File(params[1], params[0]);
        if (zip.exists()) {
            try {
                new UnzipUtil(null, zip.getPath(), params[1], unzipType).unzip();
            } catch (Exception e) {
                ILITUtility.log("ILITOnDemandUnzip", "Unzip failed " + zip + " " + e.getMessage());
            }
            zip.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handler.obtainMessage(13, unzipType, 0).sendToTarget();
    }
}
