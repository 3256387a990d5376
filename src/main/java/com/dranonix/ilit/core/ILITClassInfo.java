/*
 * Holds one class's settings as strings. Each field starts as an empty string rather than null.
 * parseME can fill these fields by reflection, matching JSON keys to field names exactly.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ILITClassInfo {
    private String ClassID = "";
    private String ProductGradeID = "";
    private String ClassName = "";
    private String LocalServerAddress = "";
    private String DeploymentOptionNumber = "";
    private String ProductCode = "";
    /**
     * Field names double as JSON keys in parseME, so renaming a field changes which key it reads.
     * Note that this field and the next three use lower-case or camel-case spellings.
     */
    private String classrevisionnumber = "";
    private String cachedurationindays = "";
    private String targetGradeCode = "";
    private String classStartDate = "";
    public String getClassID() {
        return ClassID;
    }
    public String getProductGradeID() {
        return ProductGradeID;
    }
    public void setProductGradeID(String productGradeID) {
        this.ProductGradeID = productGradeID;
    }
    public void setClassID(String classID) {
        this.ClassID = classID;
    }
    public String getClassName() {
        return ClassName;
    }
    public void setClassName(String className) {
        this.ClassName = className;
    }
    public String getDeploymentOptionNumber() {
        return DeploymentOptionNumber;
    }
    public void setDeploymentOptionNumber(String deploymentOptionNumber) {
        this.DeploymentOptionNumber = deploymentOptionNumber;
    }
    public String getLocalServerAddress() {
        return LocalServerAddress;
    }
    public void setLocalServerAddress(String localServerAddress) {
        this.LocalServerAddress = localServerAddress;
    }
    public String getProductCode() {
        return ProductCode;
    }
    public void setProductCode(String productCode) {
        this.ProductCode = productCode;
    }
    public String getClassrevisionnumber() {
        return classrevisionnumber;
    }
    public void setClassrevisionnumber(String classrevisionnumber) {
        this.classrevisionnumber = classrevisionnumber;
    }
    public String getCachedurationindays() {
        return cachedurationindays;
    }
    public void setCachedurationindays(String cachedurationindays) {
        this.cachedurationindays = cachedurationindays;
    }

    /**
     * Reads only String fields. A key that is absent leaves the current value in place, and a
     * JSONException on one field is printed while the loop continues with the rest. Matching is
     * case-sensitive: given {"ClassID":"42","ClassRevisionNumber":"3"}, ClassID becomes "42" but
     * classrevisionnumber stays unchanged, because its field name differs in case. Returns this so
     * the call can be chained onto construction.
     */
    public ILITClassInfo parseME(JSONObject clsinfo) {
        try {
            Field[] filed = ILITClassInfo.class.getDeclaredFields();
            for (Field fld : filed) {
                // The fields are private, so reflection must make each one accessible before set
                // can write it.
                fld.setAccessible(true);
                if (fld.getType().equals(String.class)) {
                    try {
                        if (clsinfo.has(fld.getName()))
                            fld.set(this, clsinfo.getString(fld.getName()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {

        }
        return this;
    }
    public String getTargetGradeCode() {
        return targetGradeCode;
    }
    public void setTargetGradeCode(String targetGradeCode) {
        this.targetGradeCode = targetGradeCode;
    }
    public void setClassStartDate(String classStartDate) {this.classStartDate = classStartDate; }
    public String getClassStartDate() {return classStartDate; }
}
