/*
 * Models the logged-in user built from a login response whose "Content" object supplies the
 * values. parseME keeps the raw text in mainJson. It then fills String, int and boolean fields
 * whose names match keys in Content and builds class records from the ClassInfo array, keeping
 * only the first. Role checks compare UserRole against short and long spellings. The
 * class-dependent getters need parseME or setClassInfo to have run with at least one class first,
 * because ClassInfo is null until then.
 */
package com.dranonix.ilit.core;

import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.utility.ILITUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITPerson {
    public String mainJson;
    private String UserID = "";
    private String UserRole = "";
    private String UserFullName = "";
    /**
     * Stays null until a non-empty class list is assigned. getLocalServerIPAddress and
     * getDeploymentOptionNumber dereference it directly.
     */
    private ILITClassInfo ClassInfo;
    private String DistrictID = "";
    private boolean DebugWindowShow = false;
    /**
     * Int fields left out of the response keep their default of 0.
     */
    private int MaxCacheSizeInMB;
    private String RumbaUserID = "";
    private String PSDistrictID = "";
    private String AppZipUrl = "";
    private String DisableGAnLRSLogging = "";
    private String DisableContentLogging = "";
    private int AppZipRevisionNo;

    public boolean isDebugWindowShow() {
        return DebugWindowShow;
    }
    public void setDebugWindowShow(boolean debugWindowShow) {
        this.DebugWindowShow = debugWindowShow;
    }
    public String getAppZipUrl() {
        return AppZipUrl;
    }
    public void setAppZipUrl(String appZipUrl) {
        this.AppZipUrl = appZipUrl;
    }
    public String getUserID() {
        return UserID;
    }
    public void setUserID(String userID) {
        this.UserID = userID;
    }
    public String getUserRole() {
        return UserRole;
    }
    public void setUserRole(String userRole) {
        this.UserRole = userRole;
    }
    public String getUserFullName() {
        return UserFullName;
    }
    public void setUserFullName(String userFullName) {
        this.UserFullName = userFullName;
    }
    public ILITClassInfo getClassInfo() {
        return ClassInfo;
    }
    /**
     * Keeps only element 0, and an empty list throws IndexOutOfBoundsException. parseME calls this
     * only when at least one class was parsed.
     */
    public void setClassInfo(ArrayList<ILITClassInfo> classInfo) {
        this.ClassInfo = classInfo.get(0);
    }
    public void setDistrictID(String districtID) {
        DistrictID = districtID;
    }

    public String getDistrictID() {
        return DistrictID;
    }

    /**
     * Falls back to BASE_URL when the class address is empty after trimming. A non-empty address
     * is returned untrimmed, so "abc " comes back with its trailing space.
     */
    public String getLocalServerIPAddress(ILITStudentApplication myApp) {
        return ClassInfo.getLocalServerAddress().trim().length() > 0 ? ClassInfo.getLocalServerAddress()
                : myApp.appConstants.BASE_URL;
    }
    public void setMaxCacheSizeInMB(int maxCacheSizeInMB) {
        this.MaxCacheSizeInMB = maxCacheSizeInMB;
    }

    public int getMaxCacheSizeInMB() {
        return MaxCacheSizeInMB;
    }
    /**
     * Fields whose keys are absent keep their previous values, so calling this on an existing
     * object only overlays what the response contains.
     */
    public ILITPerson parseME(String response) {
        mainJson = response;
        ILITUtility.log("USER", "parseLoginResponse " + response);
        try {
            // A response without a Content object throws here. The outer catch logs it and returns
            // the object with no fields filled beyond mainJson.
            JSONObject userInfo = new JSONObject(response).getJSONObject("Content");
            // getDeclaredFields includes the public int fields at the end of the class, so they
            // are filled from keys of the same name like any other int field.
            Field[] filed = ILITPerson.class.getDeclaredFields();
            for (Field fld : filed) {
                fld.setAccessible(true);
                if (fld.getType().equals(String.class)) {
                    try {
                        if (userInfo.has(fld.getName()))
                            fld.set(this, userInfo.getString(fld.getName()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (fld.getType().equals(int.class)) {
                    try {
                        if (userInfo.has(fld.getName()))
                            fld.set(this, userInfo.getInt(fld.getName()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (fld.getType().equals(boolean.class)) {
                    try {
                        if (userInfo.has(fld.getName()))
                            fld.set(this, userInfo.getBoolean(fld.getName()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (fld.getType().equals(ILITClassInfo.class)) {
                    // A missing or non-array ClassInfo key throws outside the per-field tries. The
                    // outer catch then ends the whole loop, leaving any fields not yet visited
                    // unfilled.
                    JSONArray jarraClassInfo = userInfo.getJSONArray(fld.getName());
                    ArrayList<ILITClassInfo> classInfo = new ArrayList<>();
                    if (jarraClassInfo.length() > 0) {
                        for (int i = 0; i < jarraClassInfo.length(); i++) {
                            // Unlike ILITClassInfo.parseME, each entry is read through explicit
                            // keys such as CacheDurationInDays and ClassRevisionNumber. Each key
                            // sits in its own try, so a missing key leaves that field at its
                            // empty-string default.
                            ILITClassInfo ci = new ILITClassInfo();
                            try {
                                // An entry that is not a JSON object fails the cast on every key.
                                // It is still added, with all fields at their defaults.
                                ci.setClassID(((JSONObject) jarraClassInfo.get(i)).getString("ClassID"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setProductGradeID(((JSONObject) jarraClassInfo.get(i)).getString("ProductGradeID"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setClassName(((JSONObject) jarraClassInfo.get(i)).getString("ClassName"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setLocalServerAddress(((JSONObject) jarraClassInfo.get(i)).getString("LocalServerAddress"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setDeploymentOptionNumber(((JSONObject) jarraClassInfo.get(i)).getString("DeploymentOptionNumber"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setProductCode(((JSONObject) jarraClassInfo.get(i)).getString("ProductCode"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setCachedurationindays(((JSONObject) jarraClassInfo.get(i)).getString("CacheDurationInDays"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setClassrevisionnumber(((JSONObject) jarraClassInfo.get(i)).getString("ClassRevisionNumber"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setTargetGradeCode(((JSONObject) jarraClassInfo.get(i)).getString("TargetGradeCode"));
                            } catch (Exception e) {

                            }
                            try {
                                ci.setClassStartDate(((JSONObject) jarraClassInfo.get(i)).getString("ClassStartDate"));
                            } catch (Exception e) {

                            }
                            classInfo.add(ci);
                        }
                    }
                    // With no classes, ClassInfo stays null so hasClass() reports false
                    if (!classInfo.isEmpty())
                        setClassInfo((ArrayList<ILITClassInfo>) classInfo.clone());
                }
            }

        } catch (JSONException e) {
            // Only JSONExceptions reach here; other exception types propagate to the caller.
            ILITUtility.log("parseLoginResponse", "parseLoginResponse" + e);
        }
        return this;
    }
    /**
     * Accepts "I" or "Instructor" in any letter case, so "instructor" is true and "teacher" is
     * false. UserRole defaults to "", so this is false before parsing.
     */
    public boolean isInstructor() {
        return (UserRole.equalsIgnoreCase("I") || UserRole.equalsIgnoreCase("Instructor")) ? true : false;
    }
    /**
     * True once any class entry has been parsed or a list has been passed to setClassInfo.
     */
    public boolean hasClass() {
        return ClassInfo != null ? true : false;
    }
    /**
     * Mirrors isInstructor with "S" or "Student", ignoring case.
     */
    public boolean isStudnet() {
        return (UserRole.equalsIgnoreCase("S") || UserRole.equalsIgnoreCase("Student")) ? true : false;
    }

    public String getRumbaUserID() {
        return RumbaUserID;
    }

    public void setRumbaUserID(String rumbaUserID) {
        RumbaUserID = rumbaUserID;
    }

    public String getPSDistrictID() {
        return PSDistrictID;
    }

    public void setPSDistrictID(String pSDistrictID) {
        PSDistrictID = pSDistrictID;
    }

    /**
     * Delegates to ClassInfo, so call hasClass first; otherwise a null ClassInfo throws
     * NullPointerException.
     */
    public String getDeploymentOptionNumber() {
        return ClassInfo.getDeploymentOptionNumber();
    }

    public String getDisableContentLogging() {
        return DisableContentLogging;
    }

    public void setDisableContentLogging(String disableContentLogging) {
        DisableContentLogging = disableContentLogging;
    }

    public String getDisableGAnLRSLogging() {
        return DisableGAnLRSLogging;
    }

    public void setDisableGAnLRSLogging(String disableGAnLRSLogging) {
        DisableGAnLRSLogging = disableGAnLRSLogging;
    }

    public int getAppZipRevisionNo() {
        return AppZipRevisionNo;
    }

    public void setAppZipRevisionNo(int appZipRevisionNo) {
        this.AppZipRevisionNo = appZipRevisionNo;
    }

    /**
     * Filled by parseME from keys with these exact names, and stay 0 when the keys are absent.
     */
    public int IsAutoCompleteGradeAssessment,IsAutoReadBook;

}
