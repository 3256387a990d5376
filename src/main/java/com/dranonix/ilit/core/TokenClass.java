package com.dranonix.ilit.core;

import com.dranonix.ilit.student.view20.ILITStudentApplication;

import org.json.JSONObject;

/**
 * Service token from GetServiceTokenID ({"TokenID","ExpiryDate"}). Fields start as "", so the first
 * token request can send TokenID before any token exists.
 */
public class TokenClass {
    public String TokenID = "";
    public String ExpiryDate = "";

    public TokenClass(ILITStudentApplication myApp) {
    }

    public void parseJson(JSONObject content) {
        TokenID = content.optString("TokenID", "");
        ExpiryDate = content.optString("ExpiryDate", "");
    }

    /**
     * Copies the other token's values into this instance.
     */
    public void setMe(TokenClass other) {
        TokenID = other.TokenID;
        ExpiryDate = other.ExpiryDate;
    }
}
