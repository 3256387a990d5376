package com.dranonix.ilit.core;

import org.json.JSONObject;

/**
 * One district of GetDistrictList. DistSuffix may be "", or the literal "null" the service sends.
 */
public class DistrictItem {
    private String DistrictID = "";
    private String DistrictName = "";
    private String DistSuffix = "";

    public DistrictItem parseJson(JSONObject district) {
        DistrictID = district.optString("DistrictID", "");
        DistrictName = district.optString("DistrictName", "");
        DistSuffix = district.optString("DistSuffix", "");
        return this;
    }

    public String getDistrictID() {
        return DistrictID;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public String getDistSuffix() {
        return DistSuffix;
    }

    /** The name shown in the district field. */
    @Override
    public String toString() {
        return DistrictName;
    }
}
