/*
 * Turns the "Content" array of a GetDistrictList response into DistrictItem objects kept in order
 * in the public list.
 */
package com.dranonix.ilit.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Districts of a GetDistrictList answer, read from its "Content" array.
 */
public class DistrictList {
    public ArrayList<DistrictItem> Content = new ArrayList<DistrictItem>();

    /**
     * getJSONArray throws when Content is missing or not an array; each call appends without
     * clearing the list.
     */
    public void parseJson(JSONObject response) throws JSONException {
        JSONArray districts = response.getJSONArray("Content");
        for (int i = 0; i < districts.length(); i++) {
            Content.add(new DistrictItem().parseJson(districts.getJSONObject(i)));
        }
    }
}
