/*
 * Holds the storage folders under external storage, the database settings read by AttLiteOrm, and
 * table column names. The paths are fixed when the class loads. DEBUG, DB_DIR and COUNT are plain
 * statics that can be reassigned before any database opens.
 */
package com.dorteto.module.attdb.common;

import android.os.Environment;

import java.io.File;

public class DbConstants {
    public static final String HEAD = "ATT_DB";
    public static final String PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String PATH_DORTETO = PATH + "/dorteto";
    public static final String PATH_DORTETO_ATT = PATH_DORTETO + "/attendance";
    public static final String PATH_DORTETO_ATT_FEATURE = PATH_DORTETO_ATT + "/feature";
    public static final String PATH_DORTETO_ATT_PIC = PATH_DORTETO_ATT + "/pic";
    public static final String PATH_DORTETO_ATT_DB = PATH_DORTETO_ATT + "/db";

    public static boolean DEBUG = false;
    public static String DB_DIR = PATH_DORTETO_ATT_DB;
    public static int COUNT = 2000;

    /**
     * For name "a" this returns DB_DIR/a, and AttLiteOrm then appends /a.db to it. DB_DIR is read
     * on each call, so a reassigned value applies to later opens.
     */
    public static String getDbPath(String name) {
        return DB_DIR + File.separator + name;
    }

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_USERNAME = "userName";
    public static final String COLUMN_IMAGEPATHLOCAL = "imagePathLocal";
    public static final String COLUMN_IMAGEPATHURL = "imagePathUrl";
    public static final String COLUMN_SERVERSYNC = "serverSync";
}
