/*
 * Shared constants: the external storage root path, read once when the class loads, and a global
 * debug flag.
 */
package com.dorteto.base.module;

import android.os.Environment;

public class BaseConstants {
    public static final String PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Written by DortetoManager.setDebug.
     */
    public static boolean DEBUG = false;
}
