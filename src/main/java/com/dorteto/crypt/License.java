/*
 * License operations backed by native code. serverConfig passes an address, port and timeout in
 * seconds; applyLicense requests a license and verify authenticates one. Both use an id made of
 * the bean's udid followed by clnt, and a directory <root>/dorteto/<clnt>. Both validate the bean
 * first through LicenseOnline.checkAppInfoBean and return null if it fails. applyLicense creates
 * the directory if absent, while verify returns null when the root or directory is missing.
 */
package com.dorteto.crypt;

import android.util.Log;

import com.dorteto.crypt.inner.AppInfoBean;

import java.io.File;

public class License extends BaseLicense {
    private native static void nativeSetConfig(String address, int port, int actionTimeOutInSec);
    public static void serverConfig( String address, int port, int actionTimeOutInSec){
        nativeSetConfig(address, port, actionTimeOutInSec);
    }

    private native static String nativeUKeyApplyLicense(String udid, String path, String fixedCode);
    public static String applyLicense(AppInfoBean appInfoBean, String code) {
        if(!LicenseOnline.checkAppInfoBean(appInfoBean)) {
            logEvent("apply license failed, param check failed");
            return null;
        }
        // E.g. root /sdcard and clnt abc give /sdcard/dorteto/abc.
        String path = getSDCardLicensePath() + "/dorteto/" + appInfoBean.getClnt();
        File licenseFile = new File(path);
        // mkdirs also creates the dorteto parent when it is absent.
        if(!licenseFile.exists())
            licenseFile.mkdirs();
        // Plain concatenation with no separator, e.g. udid 123 and clnt abc give 123abc; verify
        // builds the same id so both calls match.
        String uuid = appInfoBean.getUdid() + appInfoBean.getClnt();
        Log.v("","uuid:"+uuid);
        Log.v("","dir:"+path);
        return nativeUKeyApplyLicense(uuid, path, code);
    }

    private native static String nativeUKeyAuthenticate(String udid, String path, String fixedCode);
    public static String verify(AppInfoBean appInfoBean, String code) {
        if(!LicenseOnline.checkAppInfoBean(appInfoBean)) {
            logEvent("apply license failed, param check failed");
            return null;
        }
        String uuid = appInfoBean.getUdid() + appInfoBean.getClnt();
        String path = getSDCardLicensePath();
        if(path == null) {
            logEvent("verify failed, sd card path is null");
            return null;
        }
        path += "/dorteto/" + appInfoBean.getClnt() ;
        File licenseFile = new File(path);
        // Without the directory that applyLicense creates there is nothing to authenticate
        // against, so null is returned before the native call.
        if(!licenseFile.exists()) {
            return null;
        }
        return nativeUKeyAuthenticate(uuid, path, code);
    }
}
