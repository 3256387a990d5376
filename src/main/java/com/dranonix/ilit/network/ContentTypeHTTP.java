package com.dranonix.ilit.network;

/**
 * Content-Type of a request body sent by ILITHttpConnection.
 */
public enum ContentTypeHTTP {
    JSON("application/json; charset=utf-8");

    private final String type;

    ContentTypeHTTP(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
