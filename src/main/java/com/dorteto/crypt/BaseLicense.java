/*
 * Holds state and helpers shared by the license classes. These are a log tag, an optional listener
 * that receives each logged event, and an optional workspace directory that takes the place of
 * external storage as the license root. logEvent writes to the verbose log and forwards the event
 * to the listener when one is set. MD5String hex-encodes an MD5 digest, and checkResult hands a
 * code comparison to native code.
 */
package com.dorteto.crypt;

import android.os.Environment;
import android.util.Log;

import java.security.MessageDigest;

public class BaseLicense {

    public static String TAG = "license";

    static {
        System.loadLibrary("aw_crypt");
    }

    public abstract static class LicenseEventLicener {
        public abstract void onEvent(String event);
    }
    public static String workspace = null;
    /**
     * Static, so one listener serves the whole process; setting it again replaces the old one, and
     * null stops forwarding.
     */
    static LicenseEventLicener g_eventLicener = null;
    public static void setEventLicenser(LicenseEventLicener eventLicener) {
        g_eventLicener = eventLicener;
    }

    public static void logEvent(String event) {
        Log.v(TAG,event);
        if(g_eventLicener != null)
            g_eventLicener.onEvent(event);
    }

    public static void setWorkspace(String dir){
        workspace = dir;
    }

    public static String getSDCardLicensePath() {
        // A set workspace is returned without checking the storage state.
        if(workspace != null)
            return  workspace;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            // Logs that the SD card is missing and returns null, so callers must handle a null
            // root.
            logEvent("sd 卡不存在，无法进行授权操作，请联系厂商支持");
            return null;
        }
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for null or empty input instead of an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a signed byte into 0..255, e.g. -1 becomes 255, shown as FF. Small
            // values such as 10 (a) get a leading 0, so each byte gives two uppercase hex chars.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    static String MD5String(String strObj) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            md.update(strObj.getBytes());
            return bytesToHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    native static boolean nativeCheckResult(String uid, String uidRet);
    static boolean checkResult(String orgCode,String code){
        return nativeCheckResult(orgCode,code);
    }
}
