package com.radaee.pdf;

import android.content.ContextWrapper;

/**
 * Stand-in for the Radaee PDF SDK's Global (library set-up). The stand-in needs no set-up and
 * keeps no temporary files.
 */
public class Global {
    public static boolean Init(ContextWrapper act) {
        return true;
    }

    public static void RemoveTmp() {
    }
}
