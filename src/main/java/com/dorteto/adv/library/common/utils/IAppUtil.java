/*
 * Reads facts about the running app and the device as static calls on a Context. Most string
 * getters turn a missing value or a refused permission into "", so callers can concatenate or send
 * them without null checks. getAndroidId, getBlueToothAddress and getInstallPath return the
 * platform value as is. getVersionCode and getVersionName share the private getPackageInfo lookup,
 * and getGenerateDeviceIdFix builds on getAndroidId.
 */
package com.dorteto.adv.library.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorteto.adv.library.SettingManager;

import java.io.File;

/**
 * 应用与设备信息
 */
public class IAppUtil {

    /**
     * The channel set by AdSdkManager.setChannel, else the manifest meta-data ADV_CHANNEL, else "".
     */
    public static String getAppChannel(Context context) {
        // When SettingManager.SELF_CHANNEL is set, its channel string is returned without reading
        // the manifest, even if ADV_CHANNEL meta-data also exists.
        if (SettingManager.SELF_CHANNEL) {
            return SettingManager.ADV_CHANNEL_STRING;
        }
        try {
            // GET_META_DATA is what fills info.metaData; without the flag the bundle is null and
            // the method always falls through to "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(SettingManager.ADV_CHANNEL) != null) {
                // Bundle.get with String.valueOf also accepts a channel the manifest holds as a
                // number, so 1001 comes back as "1001".
                return String.valueOf(info.metaData.get(SettingManager.ADV_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "" when the phone state may not be read.
     */
    public static String getSubscriberId(Context context) {
        try {
            // Without phone-state permission the telephony call throws the SecurityException
            // caught below; a null id becomes "" just the same.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * "" when the phone state may not be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The package that installed the app, "" when unknown.
     */
    public static String getSrc(Context context) {
        // getInstallerPackageName gives null when no installer is recorded for the package.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int, turned into text so both version getters return strings, and ""
        // when the lookup failed.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString can return null, and unlike most getters here that null is
        // passed on as is.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A fixed id made from the Android id.
     */
    public static String getGenerateDeviceIdFix(Context context) {
        // The input is the Android id followed by the package name, so two apps on one device get
        // different values; a null Android id enters the concatenation as the text "null".
        return IdStorage.md5(getAndroidId(context) + context.getPackageName());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getBlueToothAddress(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
    }

    public static String getInstallPath(Context context) {
        // sourceDir is the path of the installed base APK.
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * Bytes of memory the system has.
     */
    public static long getTotalMemory(Context context) {
        // getMemoryInfo fills the MemoryInfo passed to it, which is why the object is created
        // first and read only after the call.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean isRoot() {
        // Only these two fixed su locations are checked; a binary anywhere else gives false.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists; a missing package shows up as the
            // exception, not as a null result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Returns null on failure, which both version getters map to "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
