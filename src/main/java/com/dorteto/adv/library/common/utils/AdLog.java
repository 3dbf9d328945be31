/*
 * Writes Android log lines only while SettingManager.DEBUG is true, always under the single tag
 * ADVS. Most methods put the caller's tag into the message as "--[tag]--" before the text, so one
 * logcat filter on ADVS shows every source.
 */
package com.dorteto.adv.library.common.utils;

import android.util.Log;

import com.dorteto.adv.library.SettingManager;

/**
 * 打印日志
 */
public class AdLog {

	public final static String TAG = "ADVS";

	public static void e(String tag, String msg) {
		if (SettingManager.DEBUG) {
			Log.e(TAG, "--[" + tag + "]--" + msg);
		}
	}

	public static void e(String tag, String msg, Exception e) {
		if (SettingManager.DEBUG) {
			Log.e(TAG, "--[" + tag + "]--" + msg, e);
		}
	}

	public static void d(String tag, String msg) {
		if (SettingManager.DEBUG) {
			Log.d(TAG, "--[" + tag + "]--" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (SettingManager.DEBUG) {
			Log.i(TAG, "--[" + tag + "]--" + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (SettingManager.DEBUG) {
			Log.v(TAG, "--[" + tag + "]--" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (SettingManager.DEBUG) {
			Log.w(TAG, "--[" + tag + "]--" + msg);
		}
	}

	/**
	 * This overload adds no "--[tag]--" prefix; the message goes out unchanged under ADVS.
	 */
	public static void w(String msg) {
		if (SettingManager.DEBUG) {
			Log.w(TAG, msg);
		}
	}

}
