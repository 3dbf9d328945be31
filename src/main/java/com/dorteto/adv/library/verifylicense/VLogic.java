/*
 * Declares static native entry points into the aw_license library. The static block loads that
 * library when the class is first initialized. If the load fails, class initialization fails and
 * none of these methods can be called.
 */
package com.dorteto.adv.library.verifylicense;

public class VLogic {
    static {
        System.loadLibrary("aw_license");
    }

    public static native int init(boolean isCloseOpenVpn);

    public static native int applyLicense();

    public static native void reCheckApply(int value);

    public static native int reCheckDisable(int result);

    public static native boolean checkLicense();

    public static native boolean getLicenseState();

    public static native boolean getDisableState();

    public static native boolean checkChipState();

    public static native String getAwUuid();

    public static native String getChannel();

    public static native int getChannelType();

    public static native int getChannelTypeString(String dataStr);

    public static native String getClntFromLocal();

    public static native String getClntFromServer();

    public static native void setVerifyUseChipState(boolean useChip);

    public static native int getApplyLicenseCode();
}
