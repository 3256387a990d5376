package com.dranonix.ilit.core;

import com.dranonix.ilit.student.view20.ILITStudentApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher's buzz, from the decoded QuestionInfo of a BZ class status: {"BuzzID","Comment"}.
 * buzzId equals ClassStatus.getBuzzID() of the same status.
 */
public class Buzz {
    public String buzzId = "";
    public String comment = "";

    public static Buzz parseJson(ILITStudentApplication myApp, JSONObject info) throws JSONException {
        Buzz buzz = new Buzz();
        buzz.buzzId = info.getString("BuzzID");
        buzz.comment = info.optString("Comment", "");
        return buzz;
    }
}
