package com.dranonix.ilit.core;

/**
 * What an activity hands over to its next instance across a configuration change.
 */
public class StateObject {
    private boolean downloading;
    private boolean extracting;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isExtracting() {
        return extracting;
    }

    public void setExtracting(boolean extracting) {
        this.extracting = extracting;
    }
}
