package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK v3 tracker: send logs the hit and keeps the last
 * MAX_HITS hits (getHits) instead of sending them anywhere.
 */
public class Tracker {
    public static final int MAX_HITS = 50;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        Log.i("GAStandIn", "hit " + hit);
        synchronized (hits) {
            hits.add(hit);
            if (hits.size() > MAX_HITS) {
                hits.remove(0);
            }
        }
    }

    /** The last hits sent, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
