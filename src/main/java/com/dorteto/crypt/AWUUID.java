/*
 * Obtains device identifiers through native aw_crypt calls: raw chip and eMMC ids, and two UUID
 * variants built from Build.PRODUCT, a caller key and three device ids. getUUID and getAdvUUID
 * handle input the same way. A null or empty key logs an event and returns null. An empty imei,
 * wifi or android_id is logged through BaseLicense.logEvent and replaced with a fixed placeholder,
 * so the native call receives non-empty strings for those three.
 */
package com.dorteto.crypt;

import android.os.Build;

public class AWUUID {
	static {
		System.loadLibrary("aw_crypt");
	}

	private static native String native_get_mtk_id();
	private static native String native_get_emmc_id();
	private static native String native_get_uuid(String product, String key, String imei, String wifi, String android_id);
	private static native String native_get_adv_uuid(String product, String key, String imei, String wifi, String android_id);
	
	public static String getChipId() {
		return native_get_mtk_id();
	}
	public static String getEmmcId(){ return native_get_emmc_id(); }

	public static String getUUID(String key, String imei, String wifi, String android_id) {
		// Only the key is required; the other inputs fall back to placeholders below.
		if(key == null || key.length() == 0) {
			BaseLicense.logEvent("rand addr is empty");
			return null;
		} else {
			if(imei == null || imei.length() == 0) {
				BaseLicense.logEvent("imei addr is empty");
				// The fallback lets a device that lacks this id still get a UUID, computed from
				// the placeholder instead.
				imei = "imei";
			}
			if(wifi == null || wifi.length() == 0) {
				BaseLicense.logEvent("mac addr is empty");
				wifi = "00:00:00:00:01:02";
			}
			if(android_id == null || android_id.length() == 0) {
				BaseLicense.logEvent("android id is empty");
				android_id = "androidid";
			}
		}
		return native_get_uuid(Build.PRODUCT, key, imei, wifi, android_id);
	}
	
	/**
	 * Same checks and fallbacks as getUUID, but it calls native_get_adv_uuid, so any change to the
	 * defaults must be made in both methods.
	 */
	public static String getAdvUUID(String key, String imei, String wifi, String android_id) {
		if(key == null || key.length() == 0) {
			BaseLicense.logEvent("rand addr is empty");
			return null;
		} else {
			if(imei == null || imei.length() == 0) {
				BaseLicense.logEvent("imei addr is empty");
				imei = "imei";
			}
			if(wifi == null || wifi.length() == 0) {
				BaseLicense.logEvent("mac addr is empty");
				wifi = "00:00:00:00:01:02";
			}
			if(android_id == null || android_id.length() == 0) {
				BaseLicense.logEvent("android id is empty");
				android_id = "androidid";
			}
		}
		return native_get_adv_uuid(Build.PRODUCT, key, imei, wifi, android_id);
	}
}
