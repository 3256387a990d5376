package com.dranonix.ilit.student.view;

/**
 * Build settings of the app. TARGET picks the login layout (ILITLoginView).
 */
public final class BuildConfig {
    public static final String TARGET = "ilit";
}
