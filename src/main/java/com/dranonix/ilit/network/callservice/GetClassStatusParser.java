package com.dranonix.ilit.network.callservice;

import org.json.JSONObject;

/**
 * Builds a ClassStatus from the whole GetClassStatus response. Each value is read from Content,
 * falling back to the same key inside CurrentActionData when Content lacks it; a JSON null
 * becomes "" (CurrentAction and CurrentActionData keep "null", meaning no action).
 */
public class GetClassStatusParser {
    private static final String[] KEYS = { "CurrentUnit", "CurrentWeek", "CurrentLessonID", "CurrentRATABookID", "MediaType",
            "MediaFullUrl", "MediaID", "ItemID", "BuzzID" };

    /** Returns null when the response has no Content object. */
    public ClassStatus parse(String response) {
        try {
            JSONObject content = new JSONObject(response).optJSONObject("Content");
            if (content == null)
                return null;
            ClassStatus status = new ClassStatus();
            status.setClassStatusResponse(response);
            status.CurrentAction = orNull(content.optString("CurrentAction", "null"));
            status.CurrentActionData = orNull(content.optString("CurrentActionData", "null"));
            JSONObject data = null;
            try {
                data = new JSONObject(status.CurrentActionData);
            } catch (Exception e) {
                // "null" or not an object: nothing to fall back on.
            }
            for (String key : KEYS) {
                String value = content.optString(key, "");
                if ((value.length() == 0 || value.equals("null")) && data != null)
                    value = data.optString(key, value);
                status.set(key, value.equals("null") ? "" : value);
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String orNull(String value) {
        return value.length() == 0 ? "null" : value;
    }
}
