package com.dranonix.ilit.utility;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewrites the service item ids in a service answer to the CMS item ids the pages use. An id
 * with no stored match is kept as it is.
 */
public class Converter {
    private ILITStudentApplication myApp;

    public Converter(ILITStudentApplication myApp) {
        this.myApp = myApp;
    }

    private String toCMS(String id) {
        String cms = DBHelper.getInstance(myApp, myApp.getApplicationContext()).ServtoCMSItemID(id);
        return cms == null || cms.equals("") ? id : cms;
    }

    private void convertKey(Object content, String key) throws JSONException {
        if (content instanceof JSONArray) {
            JSONArray arr = (JSONArray) content;
            for (int i = 0; i < arr.length(); i++)
                convertKey(arr.get(i), key);
        } else if (content instanceof JSONObject && ((JSONObject) content).has(key)) {
            JSONObject obj = (JSONObject) content;
            obj.put(key, toCMS(obj.getString(key)));
        }
    }

    /** GetCurrentBookForStudent: Content.ItemID (an object or an array of objects). */
    public String convertGradeBookToCMSItemID(String json) throws JSONException {
        return convertBookItemIDsToCMSItemIDs(json, "ItemID");
    }

    /** GetLibraryProgressSummary: each id of Content.BookCompletedItemIDs. */
    public String convertBookItemIDS(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        JSONObject content = response.optJSONObject("Content");
        JSONArray ids = content == null ? null : content.optJSONArray("BookCompletedItemIDs");
        if (ids != null)
            for (int i = 0; i < ids.length(); i++)
                ids.put(i, toCMS(ids.getString(i)));
        return response.toString();
    }

    /** GetLibraryProgress, GetBookReviewFeedback: Content[i][key]. */
    public String convertBookItemIDsToCMSItemIDs(String json, String key) throws JSONException {
        JSONObject response = new JSONObject(json);
        convertKey(response.opt("Content"), key);
        return response.toString();
    }
}
