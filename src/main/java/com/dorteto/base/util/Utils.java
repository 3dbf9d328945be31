/*
 * Holds one Application in a static field for helpers that have no Context of their own; getApp
 * returns null until init is called.
 */
package com.dorteto.base.util;

import android.app.Application;

/**
 * Keeps the Application that ScreenUtils and ToastUtils work with.
 */
public class Utils {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
