package com.dranonix.ilit.utility;

/**
 * Server environments. Each URL is a system property with a default on this machine and ends
 * with "/", because callers append method names to it directly.
 */
public enum URLType {
    PROD(System.getProperty("ilit.url", "http://localhost:18765/ilit/")),
    DEV(System.getProperty("ilit.url.dev", "http://localhost:18766/ilit/")),
    QA(System.getProperty("ilit.url.qa", "http://localhost:18767/ilit/"));

    private final String url;

    URLType(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
