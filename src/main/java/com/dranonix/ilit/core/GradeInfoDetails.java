package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Grade info of GetGradeInfoInDetail. Every public String field takes the Content key with its
 * name ("" when absent). mainJson keeps the parsed Content, so the grade info can be saved and
 * parsed again.
 */
public class GradeInfoDetails {
    public String mainJson = "";
    public String GradeCode = "", RevisionNumber = "", ProductGradeID = "", ContentBaseURL = "";
    public String JsonZipURL = "", ImageZipURL = "", LibraryJsonZipURL = "", LibraryImageZipURL = "";
    public String AudioZipURL = "", VideoZipURL = "", assignmentPath = "", libraryPath = "";
    public String TotalUnits = "", TotalWeeksWithInGrade = "", TotalLessonsWithInGrade = "";

    public void parseJson(JSONObject content) {
        for (Field fld : GradeInfoDetails.class.getFields()) {
            if (fld.getType().equals(String.class)) {
                try {
                    fld.set(this, content.optString(fld.getName(), ""));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        mainJson = content.toString();
    }
}
