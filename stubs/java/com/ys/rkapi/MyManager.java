/*
 * Stand-in for the board vendor's MyManager (com.ys.rkapi, not served): there is no vendor
 * service here, so it records the default launcher it is given and that a bind was asked for;
 * getDefaultLauncher and isAIDLServiceBound read them back.
 */
package com.ys.rkapi;

import android.content.Context;

public class MyManager {

    private static MyManager instance;

    private String defaultLauncher;
    private boolean aidlServiceBound;

    public static synchronized MyManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyManager();
        }
        return instance;
    }

    /**
     * component is "package/class".
     */
    public void setDefaultLauncher(String component) {
        defaultLauncher = component;
    }

    public void bindAIDLService(Context context) {
        aidlServiceBound = true;
    }

    public String getDefaultLauncher() {
        return defaultLauncher;
    }

    public boolean isAIDLServiceBound() {
        return aidlServiceBound;
    }
}
