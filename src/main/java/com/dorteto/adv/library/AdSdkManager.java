/*
 * Holds the ad library's process-wide setup. The static setters write flags and values into
 * SettingManager, and init reads some of them to pick the license address, set up verification,
 * keep a persisted random value and sequence number, and optionally write the device id to
 * external storage. setLicenseAddressExternal and setDebugEnabled only affect init if they are
 * called before it, because init reads COMPILE_EXTERNAL_NETWORK and DEBUG when it runs. The
 * singleton instance exists only to hold the lazily created SharedPreferencesManager.
 */
package com.dorteto.adv.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorteto.adv.library.common.utils.AdLog;
import com.dorteto.adv.library.common.utils.IAppUtil;
import com.dorteto.adv.library.common.utils.IFileUtil;
import com.dorteto.adv.library.logic.cache.RandomManager;
import com.dorteto.adv.library.logic.cache.SharedPreferencesManager;
import com.dorteto.adv.library.verifylicense.VLFindAddress;
import com.dorteto.adv.library.verifylicense.VLUtils;
import com.dorteto.adv.library.verifylicense.VLogic;
import com.dorteto.crypt.BaseLicense;
import com.dorteto.crypt.LicenseOnline;
import com.dorteto.crypt.inner.AppInfoBean;

public class AdSdkManager {
	private static AdSdkManager instance;
	/**
	 * Stays 0 until init reads it from preferences key "sno", which yields 1 when nothing is
	 * stored.
	 */
	public static int sno = 0;

	private AdSdkManager() {
	}

	/**
	 * Creation happens under the class lock, so concurrent first calls all receive the same
	 * object.
	 */
	public static AdSdkManager getInstance() {
		synchronized (AdSdkManager.class) {
			if (instance == null) {
				instance = new AdSdkManager();
			}
		}
		return instance;
	}

	private SharedPreferencesManager sharedManager;

	/**
	 * The wrapper is built on first use and reused after that.
	 */
	public SharedPreferencesManager getSharedManager() {
		synchronized (SharedPreferencesManager.class) {
			if (sharedManager == null) {
				sharedManager = new SharedPreferencesManager();
			}
		}
		return sharedManager;
	}


	public static void init(Context context) {
		// The application context is stored rather than the given one, so the static field never
		// holds a passed Activity.
		mContext = context.getApplicationContext();

		// The address depends on COMPILE_EXTERNAL_NETWORK at this moment, so a later
		// setLicenseAddressExternal call does not change it.
		VLFindAddress.getInstance().setLicenseAddress(SettingManager.COMPILE_EXTERNAL_NETWORK);
		AdLog.i("AdSdkManager init", "versionName: 1.4.8");
		AdLog.i("AdSdkManager init", "license service Address: " + VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
		LicenseOnline.setHostUrl(VLFindAddress.URL_VERIFY_LICENSE_ADDRESS);
		for (int i = 0; i < VLFindAddress.URL_VERIFY_LICENSE_ADDRESS_LIST.length; i++) {
			AdLog.i("AdSdkManager init", "license service Address list " + i + ":" + VLFindAddress.URL_VERIFY_LICENSE_ADDRESS_LIST[i]);
		}
		for (int i = 0; i < VLFindAddress.URL_VERIFY_LICENSE_FIND_ADDRESS.length; i++) {
			AdLog.i("AdSdkManager init", "license find Address list " + i + ":" + VLFindAddress.URL_VERIFY_LICENSE_FIND_ADDRESS[i]);
		}
		AdLog.i("AdSdkManager init", "license find Address add: " + VLFindAddress.URL_VERIFY_LICENSE_FIND_ADDRESS_ADD);
		// All steps from here share one try block, so an exception in any step skips every later
		// step and is only logged.
		try {
			VLogic.init(SettingManager.DEBUG);

			// A random value is generated only when none is stored, so later inits reuse the
			// persisted value.
			if (TextUtils.isEmpty(RandomManager.getRandom(mContext))) {
				RandomManager.setRandom(mContext, RandomManager.generateRandom());
			}
			AdLog.i("AdSdkManager init", "random 2 : " + RandomManager.getRandom(mContext));
			sno = AdSdkManager.getInstance().getSharedManager().read("sno", 1);
			AdLog.i("AdSdkManager init", "read sno : " + sno);
			AdLog.i("AdSdkManager init", "read channel : " + IAppUtil.getAppChannel(mContext));
			// verify the license only for channel types 2 and 0
			if (VLogic.getChannelType() == 2 || VLogic.getChannelType() == 0) {
				VLUtils.verify();
			}
			VLUtils.initCheckDisableState();
			if (SettingManager.SAVE_ID_TO_FILE) {
				AppInfoBean appInfoBean = VLUtils.getAppInfoBean(true);
				// createNewFile runs before the save so that the directory and file exist when the
				// id is written.
				String fileDir = BaseLicense.getSDCardLicensePath() + "/alpha-ads";
				IFileUtil.createNewFile(fileDir, "id.txt");
				IFileUtil.saveFileByString(appInfoBean.getDeviceId(), fileDir + "/id.txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AdSdkManager init", "random : " + e.toString());
		}
	}

	/**
	 * Debug environment
	 */
	public static void setDebugEnabled(boolean useDebugEnvironment) {
		SettingManager.DEBUG = useDebugEnvironment;
	}

	public static void setCheckDeviceState(boolean check) {
		SettingManager.CHECK_DEVICE = check;
	}

	public static void setSaveIdToFile(boolean saveIdToFile) {
		SettingManager.SAVE_ID_TO_FILE = saveIdToFile;
	}

	/**
	 * Self setup channel
	 */
	public static void setChannel(String channel) {
		// A null or empty channel is ignored, leaving both SELF_CHANNEL and the previous value
		// unchanged.
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		AdLog.d("AdSdkManager init", "self channel > " + channel);
		SettingManager.SELF_CHANNEL = true;
		SettingManager.ADV_CHANNEL_STRING = channel;
	}

	public static void setMac(String Mac) {
		// As with setChannel, empty input keeps earlier values.
		if (TextUtils.isEmpty(Mac)) {
			return;
		}
		AdLog.d("AdSdkManager init", "self mac > " + Mac);
		SettingManager.SELF_MAC = true;
		SettingManager.ADV_MAC_STRING = Mac;
	}

	/**
	 * Self setup serial id
	 */
	public static void setSerialId(String ex_serial_id) {
		// Unlike setChannel and setMac, null or empty values are stored as given.
		SettingManager.EX_SERIAL_ID = ex_serial_id;
	}

	public static String getChannel(Context context) {
		return IAppUtil.getAppChannel(context);
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Null until init runs.
	 */
	protected static Context mContext;

	/**
	 * Use verify license
	 */
	public static void setUseVerifyLicense(boolean use) {
		SettingManager.USE_VERIFY_LICENSE = use;
	}

	public static void setLicenseAddressExternal(boolean externalAddress) {
		SettingManager.COMPILE_EXTERNAL_NETWORK = externalAddress;
	}

	public static void setMcId(String mc_id) {
		SettingManager.EX_MC = mc_id;
	}

	public static void setLibVersion(String version) {
		// Values are cut to 30 characters, so a 35-character string keeps its first 30. Null is
		// stored unchanged.
		if (version != null) {
			if (version.length() > 30) {
				version = version.substring(0, 30);
			}
		}
		SettingManager.LIB_VERSION = version;
	}

	public static void setVerifyUseChip(boolean useChip) {
		VLogic.setVerifyUseChipState(useChip);
	}
}
