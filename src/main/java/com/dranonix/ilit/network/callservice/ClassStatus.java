package com.dranonix.ilit.network.callservice;

/**
 * What the teacher has started for the class, as GetClassStatus answers it. No member is ever
 * null: CurrentAction and CurrentActionData hold "null" when there is no action, the rest "".
 */
public class ClassStatus {
    /** "null", S or PS (survey), AP (poll), B or PB (broadcast), BZ (buzz). */
    public String CurrentAction = "null";
    /** "null" or a JSON string; for S, PS, AP and BZ it is {"QuestionInfo":"<URL-encoded JSON>"}. */
    public String CurrentActionData = "null";
    private String CurrentUnit = "", CurrentWeek = "", CurrentLessonID = "", CurrentRATABookID = "";
    private String MediaType = "", MediaFullUrl = "", MediaID = "", ItemID = "", BuzzID = "";
    private String classStatusResponse = "";

    void set(String key, String value) {
        if (key.equals("CurrentUnit")) CurrentUnit = value;
        else if (key.equals("CurrentWeek")) CurrentWeek = value;
        else if (key.equals("CurrentLessonID")) CurrentLessonID = value;
        else if (key.equals("CurrentRATABookID")) CurrentRATABookID = value;
        else if (key.equals("MediaType")) MediaType = value;
        else if (key.equals("MediaFullUrl")) MediaFullUrl = value;
        else if (key.equals("MediaID")) MediaID = value;
        else if (key.equals("ItemID")) ItemID = value;
        else if (key.equals("BuzzID")) BuzzID = value;
    }

    public String getCurrentUnit() {
        return CurrentUnit;
    }

    public String getCurrentWeek() {
        return CurrentWeek;
    }

    public String getCurrentLessonID() {
        return CurrentLessonID;
    }

    public String getCurrentRATABookID() {
        return CurrentRATABookID;
    }

    public String getMediaType() {
        return MediaType;
    }

    /** image/video: path under the grade's projection folder; ebook: "x|||Name|||pdf or epub|||wordCount|||pageCount". */
    public String getMediaFullUrl() {
        return MediaFullUrl;
    }

    public String getMediaID() {
        return MediaID;
    }

    public String getItemID() {
        return ItemID;
    }

    public String getBuzzID() {
        return BuzzID;
    }

    /** The whole GetClassStatus response text. */
    public String getClassStatusResponse() {
        return classStatusResponse;
    }

    public void setClassStatusResponse(String classStatusResponse) {
        this.classStatusResponse = classStatusResponse == null ? "" : classStatusResponse;
    }
}
