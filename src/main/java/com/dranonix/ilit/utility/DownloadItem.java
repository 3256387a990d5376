package com.dranonix.ilit.utility;

import java.io.Serializable;

/**
 * One zip to download: its URL (relative to the content base URL), its track (which content it
 * is), the file name it is saved under, and whether it is left to the background queue.
 */
public class DownloadItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public int track;
    public String filename;
    public boolean isBackground;
    public String displayName;

    public DownloadItem(String url, int track, String filename, boolean isBackground) {
        this.url = url;
        this.track = track;
        this.filename = filename;
        this.isBackground = isBackground;
        this.displayName = filename;
    }
}
