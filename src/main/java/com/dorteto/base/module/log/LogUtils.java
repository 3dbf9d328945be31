/*
 * Level-filtered wrappers over android.util.Log; the one-argument forms log under TAG, and there
 * is no one-argument i.
 */
package com.dorteto.base.module.log;

import android.util.Log;

/**
 * 日志工具：d/i/w/e 级别依次为 0-3，低于 mDebuggable 的不打印。
 * DortetoManager.setDebug 设为 0（全打）或 3（只打错误）。
 */
public class LogUtils {

    public static final String TAG = "DORTETO";

    /**
     * With the default 3 only e prints until the level is lowered, and any value of 4 or more
     * silences every level.
     */
    public static int mDebuggable = 3;

    public static void d(String tag, String msg) {
        if (mDebuggable <= 0) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (mDebuggable <= 1) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (mDebuggable <= 2) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (mDebuggable <= 3) Log.e(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

}
