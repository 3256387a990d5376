/*
 * Queues SYS and LRS event records in memory and uploads them in batches. Callers add events
 * through setSYSLRSLogPacket, which checks the times and hands off to a builder that appends a
 * JSON object to logsArray. A Handler runnable fires every 60 seconds and calls sendBulkLog unless
 * an upload is still running. sendBulkLog turns the queue into text, empties it and posts the
 * batch with the token; on a non-200 status or a local exception the batch is parsed back into the
 * queue for the next cycle. stopLoggingEvent cancels the timer and drops the shared instance.
 */
package com.dranonix.ilit.utility;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITEventLogger {
    private static final String TAG = "ILITEventLogger";
    private ILITStudentApplication myApp;
    /**
     * Events waiting to be sent; sendBulkLog replaces it with a new empty array each time it
     * sends.
     */
    private JSONArray logsArray = new JSONArray();
    public static ILITEventLogger LRSinstance = null;
    /**
     * JSON text of the last batch sent, kept so that batch can be put back in the queue if the
     * upload fails.
     */
    private String sendinglog = "";
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Set when an upload starts and cleared when its callback ends; while it is true, timer ticks
     * skip sending.
     */
    private boolean isrunning = false;

    /**
     * new Handler() binds to the Looper of the constructing thread, so that thread needs one; the
     * first send runs 60 seconds after creation.
     */
    private ILITEventLogger(ILITStudentApplication myApp) {
        this.myApp = myApp;
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isrunning) {
                    sendBulkLog();
                }
                // The runnable reposts itself on every run, skipped or not, so the cycle continues
                // until stopLoggingEvent removes it.
                mHandler.postDelayed(this, 60000);//1min to make bulk calls
            }
        };
        mHandler.postDelayed(mRunnable, 60000);//1min to make bulk calls
    }

    public static ILITEventLogger getInstance(ILITStudentApplication myApp) {
        if (LRSinstance == null) {
            LRSinstance = new ILITEventLogger(myApp);
        }
        return LRSinstance;
    }

    /**
     * Builds a SYS record whose VerbValue is the elapsed time passed in; a null class ID is
     * written as an empty string. If filling a field throws, the error is logged and the partly
     * filled object is still queued.
     */
    private synchronized void setSysLogPacket(String verbID, String activityID, String OtherKeysAndValues, long timeTaken) {
        JSONObject sysLog = new JSONObject();
        try {
            sysLog.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
            if (myApp.appConstants.lmgperson.getClassInfo().getClassID() != null)
                sysLog.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
            else
                sysLog.put("CallerClassID", "");
            sysLog.put("EventType", "SYS");
            sysLog.put("EventTimeStamp", getCurrentDateTime());
            sysLog.put("VerbID", verbID);
            sysLog.put("ActivityID", activityID);
            sysLog.put("VerbValue", timeTaken);
            sysLog.put("OtherKeysAndValues", OtherKeysAndValues);
        } catch (JSONException e) {
            ILITUtility.log(TAG, e.getMessage());
        } catch (Exception e) {
            ILITUtility.log(TAG, e.getMessage());
        }
        logsArray.put(sysLog);
        ILITUtility.log(TAG, "setSysLogPacket : " + logsArray.toString());
    }


    /**
     * Same record layout as the SYS builder, but with EventType "LRS".
     */
    private synchronized void setLRSLogPacket(String verbID, String activityID, String OtherKeysAndValues, long timeTaken) {
        ILITUtility.log(TAG, "setLRSLogPacket");
        JSONObject lrsLog = new JSONObject();
        try {
            lrsLog.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
            if (myApp.appConstants.lmgperson.getClassInfo().getClassID() != null)
                lrsLog.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
            else
                lrsLog.put("CallerClassID", "");
            lrsLog.put("EventType", "LRS");
            lrsLog.put("EventTimeStamp", getCurrentDateTime());
            lrsLog.put("VerbID", verbID);
            lrsLog.put("ActivityID", activityID);
            lrsLog.put("VerbValue", timeTaken);
            lrsLog.put("OtherKeysAndValues", OtherKeysAndValues);
        } catch (JSONException e) {
            ILITUtility.log(TAG, e.getMessage());
        } catch (Exception e) {
            ILITUtility.log(TAG, e.getMessage());
        }
        logsArray.put(lrsLog);
        ILITUtility.log(TAG, "setLRSLogPacket : " + logsArray.toString());
    }

    /**
     * Queues only when 0 <= start <= end and a verb is given; anything else is dropped silently.
     * Example: start 1000 and end 4500 give VerbValue 3500, while start 5000 and end 4000 queue
     * nothing. LOGType.SYSTEM picks the SYS builder and LRS picks the LRS builder.
     */
    public synchronized void setSYSLRSLogPacket(VerbIDs verbID, String itemID, String OtherKeysAndValues, long startDateTime, long endDateTime, LOGType isSystem) {
        ILITUtility.log(TAG, "setLogPacket");
        if (startDateTime <= endDateTime && startDateTime >= 0 && verbID != null) {
            if (isSystem.type)
                setSysLogPacket(verbID.toString(), itemID, OtherKeysAndValues, endDateTime - startDateTime);
            else
                setLRSLogPacket(verbID.toString(), itemID, OtherKeysAndValues, endDateTime - startDateTime);
        }
    }

    /**
     * Same checks and routing as the enum version, for a verb given as text.
     */
    public synchronized void setSYSLRSLogPacket(String verbID, String itemID, String OtherKeysAndValues, long startDateTime, long endDateTime, LOGType isSystem) {
        ILITUtility.log(TAG, "setLogPacket");
        if (startDateTime <= endDateTime && startDateTime >= 0 && verbID != null) {
            if (isSystem.type)
                setSysLogPacket(verbID, itemID, OtherKeysAndValues, endDateTime - startDateTime);
            else
                setLRSLogPacket(verbID, itemID, OtherKeysAndValues, endDateTime - startDateTime);
        }
    }


    private void clearLogs() {
        logsArray = new JSONArray();
        ILITUtility.log(TAG, "clearLogs:");
    }

    public synchronized void sendBulkLog() {
        ILITUtility.log(TAG, "sendBulkLog : ");
        JSONObject bulkLog = new JSONObject();
        try {
            // The queue is captured and emptied before the upload, so events added during the
            // request go into the new array and are not sent twice.
            sendinglog = logsArray.toString();
            clearLogs();
            bulkLog.put("TokenID", myApp.token.TokenID);
            bulkLog.put("DeviceTimeStamp", System.currentTimeMillis());
            bulkLog.put("CallerAppType", "andrd");
            bulkLog.put("LogDetails", sendinglog);
            // An empty queue prints as "[]", which leaves nothing once "[]" is removed, so no
            // request is made when nothing is queued.
            if (sendinglog.replace("[]", "").length() > 0) {
                isrunning = true;
                CallWebAPI callWebAPI = new CallWebAPI(myApp);
                callWebAPI.SetBulkLog(bulkLog, new DoWork() {
                    @Override
                    public void PostdoWork(Object obj) {
                        ILITUtility.log(TAG, "SetBulkLog Response : " + obj.toString());
                        // fail stays false when the response cannot be parsed or has no Status, so
                        // such a batch is not put back.
                        boolean fail = false;
                        try {
                            JSONObject resp = new JSONObject(obj.toString());
                            if (resp.getInt("Status") != 200)
                                fail = true;
                            else
                                fail = false;
                        } catch (Exception e) {
                        }
                        // A failed batch is parsed from sendinglog and appended after any events
                        // queued in the meantime: two new events plus three failed ones leave five
                        // queued, with the failed three last.
                        synchronized (logsArray) {
                            if (fail) {
                                try {
                                    JSONArray sa = new JSONArray(sendinglog);
                                    sendinglog = "";
                                    for (int i = 0; i < sa.length(); i++) {
                                        logsArray.put(sa.getJSONObject(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Cleared whatever the outcome, so the next timer tick can send again.
                        isrunning = false;
                    }
                });
            } else {
                ILITUtility.log(TAG, "No LOGS FOUND!");
            }
        } catch (Exception e) {
            // An exception before the request starts, such as a missing token, puts the captured
            // batch back in the queue.
            isrunning = false;
            try {
                JSONArray sa = new JSONArray(sendinglog);
                sendinglog = "";
                for (int i = 0; i < sa.length(); i++) {
                    logsArray.put(sa.getJSONObject(i));
                }
            } catch (JSONException e1) {
                e.printStackTrace();
            }
            isrunning = false;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentDateTime() {
        // Day-month-year with 24-hour time, in the device's default time zone.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        return format;
    }

    /**
     * Removes pending timer runs and clears the shared instance, so the next getInstance builds a
     * new logger with its own timer; events still queued here are not sent by this call.
     */
    public void stopLoggingEvent() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable, null);
            LRSinstance = null;
        }
    }

    /**
     * type true routes an event to the SYS builder and false to the LRS builder.
     */
    public enum LOGType {
        SYSTEM(true), LRS(false);

        public boolean type;

        LOGType(boolean val) {
            type = val;
        }
    }
}
