package com.dranonix.ilit.utility;

import android.content.Context;
import android.os.Handler;

import com.dranonix.ilit.student.view20.ILITLoginActivity;

import java.io.File;

/**
 * Downloads the app zip into a tmp folder and, when asked, extracts it into the folder above
 * (entries start with "App/"). Both run on their own thread and report to the handler:
 * download 1, 2 (progress, obj the text), then 3 (obj the URL) or 7 (obj the URL);
 * extract 6 or 8.
 */
public class ILITAppZipManager {
    private static ILITAppZipManager instance;
    private volatile Handler handler;
    private volatile Context context;
    private String destFolder;

    private ILITAppZipManager() {
    }

    public static synchronized ILITAppZipManager getInstance(Handler h, Context c) {
        if (instance == null)
            instance = new ILITAppZipManager();
        instance.handler = h;
        instance.context = c;
        return instance;
    }

    public void downloadAppZip(final String url, final String destFolder) {
        this.destFolder = destFolder;
        handler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(destFolder).mkdirs();
                    ILITUtility.download(url, destFolder + ILITUtility.getFileName(url), new ILITUtility.Progress() {
                        long last = -1;

                        @Override
                        public boolean onProgress(long done, long total) {
                            final String text = total > 0 ? (done * 100 / total) + "%" : (done / 1024) + " KB";
                            long step = total > 0 ? done * 100 / total : done / (256 * 1024);
                            if (step != last) {
                                last = step;
                                handler.obtainMessage(2, text).sendToTarget();
                                if (context instanceof ILITLoginActivity) {
                                    final ILITLoginActivity activity = (ILITLoginActivity) context;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.updateDownloadProgress(text);
                                        }
                                    });
                                }
                            }
                            return true;
                        }
                    });
                    handler.obtainMessage(3, url).sendToTarget();
                } catch (Exception e) {
                    ILITUtility.log("ILITAppZipManager", "downloadAppZip " + e.getMessage());
                    handler.obtainMessage(7, url).sendToTarget();
                }
            }
        }).start();
    }

    public void extractAppZip(final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(destFolder, fileName);
                try {
                    new UnzipUtil(null, zip.getPath(), new File(destFolder).getParent() + "/", -1).unzip();
                    zip.delete();
                    handler.sendEmptyMessage(6);
                } catch (Exception e) {
                    ILITUtility.log("ILITAppZipManager", "extractAppZip " + e.getMessage());
                    zip.delete();
                    handler.sendEmptyMessage(8);
                }
            }
        }).start();
    }
}
