/*
 * Checks a license stored at a given path through native code, either alone or scoped to a clnt
 * value. Each verify runs nativeLocalCheckInit before the check, so callers need no separate setup
 * step.
 */
package com.dorteto.crypt;

public class LicenseLocal extends BaseLicense {

    private native static boolean nativeLocalCheckInit();
    private native static String nativeLocalCheckLicense(String path);
    private native static String nativeLocalCheckLicenseByClnt(String path, String clnt);

    public static String verify(String path) {
        nativeLocalCheckInit();
        return nativeLocalCheckLicense(path);
    }

    public static String verify(String path , String clnt) {
        nativeLocalCheckInit();
        return nativeLocalCheckLicenseByClnt(path,clnt);
    }
}
