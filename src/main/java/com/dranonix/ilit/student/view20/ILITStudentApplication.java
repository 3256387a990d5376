package com.dranonix.ilit.student.view20;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dranonix.ilit.core.TokenClass;
import com.dranonix.ilit.utility.DownloadItem;
import com.dranonix.ilit.utility.ILITConstants;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.QueueDS;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

/**
 * The app's shared state: constants, service token, version and the background download queue.
 */
public class ILITStudentApplication extends Application {
    private static final String GA_TRACKING_ID = "UA-00000000-1";
    private static Tracker gaTracker;

    public ILITConstants appConstants;
    public TokenClass token;
    public String version;
    public String appType = "andrd";
    public QueueDS<DownloadItem> urlQueue;
    public GAEvents gaEvents = new GAEvents();

    @Override
    public void onCreate() {
        super.onCreate();
        // ILITConstants needs the package name, so it is made once the app has its context.
        appConstants = new ILITConstants(this);
        token = new TokenClass(this);
        token.TokenID = ILITUtility.ReadPrference(this, "TokenID");
        token.ExpiryDate = ILITUtility.ReadPrference(this, "ExpiryDate");
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        gaTracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);
    }

    public static Tracker getGATracker() {
        return gaTracker;
    }

    /**
     * Folder the assignment's video zip is unzipped into, with a trailing "/".
     */
    public String getAssignmentVideoPath(String itemId) {
        return ILITMessagePackets.getAssignmentAssetsPath(this, itemId, 19);
    }

    /**
     * Analytics event and action names for the verb ids the student screen reports. An unknown
     * verb id (e.g. one a page sends) is used as its own name.
     */
    public static class GAEvents {
        private final HashMap<String, String> names = new HashMap<String, String>();

        GAEvents() {
            names.put("S-ATO", "Assignment Tab Opened");
            names.put("S-NTO", "Notes Tab Opened");
            names.put("S-LBTO", "Library Tab Opened");
        }

        public String getEventName(String verbID) {
            return names.containsKey(verbID) ? names.get(verbID) : verbID;
        }

        public String getActionName(String verbID) {
            return getEventName(verbID);
        }
    }
}
