package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK v3 class of the same name: hit parameter names.
 * Only what the app uses.
 */
public class Fields {
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
