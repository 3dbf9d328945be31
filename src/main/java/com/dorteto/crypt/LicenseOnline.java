/*
 * Static bridge to the native licence code: each public method forwards to one native call, so all
 * licence state is held on the native side. setHostUrl chooses the server before any status query
 * or clear. getErrorCode and getTimeInterval read back what the last apply left behind.
 * checkAppInfoBean screens a bean before its udid and clnt are sent.
 */
package com.dorteto.crypt;

import android.text.TextUtils;

import com.dorteto.crypt.inner.AppInfoBean;

/**
 * Client of the online licence server. The native side talks to the host set here; VLogic's
 * applyLicense leaves its error and retry interval here to be read back.
 */
public class LicenseOnline extends BaseLicense {

    /**
     * code 0 is success.
     */
    public static class ErrorCode {
        public int code;
        public String msg;
    }

    private native static void nativeSetHostUrl(String url);
    public static void setHostUrl(String url) {
        nativeSetHostUrl(url);
    }

    /**
     * Minutes to wait before applying again, as the server last said.
     */
    private native static int nativeGetTimeInterval();
    public static int getTimeInterval() {
        return nativeGetTimeInterval();
    }

    private native static int nativeGetErrorCode();
    private native static String nativeGetErrorMsg();
    public static ErrorCode getErrorCode() {
        // A new object is built on each call and filled by two separate native reads, code first
        // and then message.
        ErrorCode errorCode = new ErrorCode();
        errorCode.code = nativeGetErrorCode();
        errorCode.msg = nativeGetErrorMsg();
        return errorCode;
    }

    /**
     * The server's JSON reply on the device's state (status, interval_time...), or null.
     */
    private native static String nativeGetStatus(String deviceJson);
    /**
     * The native reply is returned unchanged, so callers must handle null before they parse it as
     * JSON.
     */
    public static String getStatus(String deviceJson) {
        return nativeGetStatus(deviceJson);
    }

    private native static void nativeClearLicense(String udid);
    /**
     * appInfoBean must be non-null, because nothing is validated here; run checkAppInfoBean first
     * to reject a bean without udid or clnt.
     */
    public static void clearLicense(AppInfoBean appInfoBean) {
        // The id is udid followed by clnt, as License builds it.
        nativeClearLicense(appInfoBean.getUdid() + appInfoBean.getClnt());
    }

    /**
     * A bean can go to the server only with its udid and clnt.
     */
    public static boolean checkAppInfoBean(AppInfoBean appInfoBean) {
        // The null check runs first, so the getters are never called on a null bean. An empty udid
        // and an empty clnt each fail the same way.
        if (appInfoBean == null || TextUtils.isEmpty(appInfoBean.getUdid()) || TextUtils.isEmpty(appInfoBean.getClnt())) {
            logEvent("app info bean lacks udid or clnt");
            return false;
        }
        return true;
    }
}
