/*
 * Checks whether the running device is on a hard-coded list. An entry matches when its first value
 * equals Build.BRAND or Build.MANUFACTURER and its second equals Build.MODEL, with case ignored.
 * When nothing matches, it logs a set of Build fields through License.logEvent and returns false.
 */
package com.dorteto.crypt;

import android.os.Build;

/**
 * <BR>是否在白名单中的检查类</BR>
 *
 */
class DeviceWhiteList {
    /**
     * Each row is {brand or manufacturer, model}; add a row to accept another device.
     */
    private static String deviceList[][] = {
            {"Elephone", "U"},
    };
    public static boolean isDeviceSupport() {
        for (int i = 0; i < deviceList.length; i++) {
            if (deviceList[i][0].compareToIgnoreCase(Build.BRAND) == 0 ||
                    deviceList[i][0].compareToIgnoreCase(Build.MANUFACTURER) == 0) {
                if (deviceList[i][1].compareToIgnoreCase(Build.MODEL) == 0) {
                    return true;
                }
            }
        }
        // Runs only when no row matched, and logs the Build details needed to write a new row.
        License.logEvent("DEVICE:" + Build.DEVICE);
        License.logEvent("MODEL:" + Build.MODEL);
        License.logEvent("BOARD:" + Build.BOARD);
        License.logEvent("PRODUCT:" + Build.PRODUCT);
        License.logEvent("MANUFACTURER:" + Build.MANUFACTURER);
        License.logEvent("DISPLAY:" + Build.DISPLAY);
        License.logEvent("FINGERPRINT:" + Build.FINGERPRINT);
        License.logEvent("HARDWARE:" + Build.HARDWARE);
        License.logEvent("TIME:" + Build.TIME);
        License.logEvent("ID:" + Build.ID);
        License.logEvent("HOST:" + Build.HOST);
        return false;
    }
}
