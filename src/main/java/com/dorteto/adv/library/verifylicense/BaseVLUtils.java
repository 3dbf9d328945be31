/*
 * Keeps the license scheduling state in the SDK's shared manager under fixed keys: the
 * device-to-server time gap, the last apply time, a checked-once flag, the last expiry-check time,
 * the normal and urgent check intervals in minutes, the urgent check limit, and how many urgent
 * checks have run. Each save swallows and prints any exception. Each read falls back to 0, false
 * or the matching INT_ constant when the key is absent or the read throws a caught exception.
 * getInterval turns a minute count read here into milliseconds.
 */
package com.dorteto.adv.library.verifylicense;

import com.dorteto.adv.library.AdSdkManager;
import com.dorteto.adv.library.common.utils.AdLog;

/**
 * [通用分离功能][授权][申请license服务]
 *
 */
public class BaseVLUtils {
  /**
   * VLFindAddress logs under the same tag value, so both classes share one log tag.
   */
  public static final String TAG = "VLUtils";
  //设备时间和服务器时间的偏差
  private static final String APPLYLICENSE_TIME = "applylicense_time";
  /**
   * This value is stored as a decimal string, while the other long timestamp,
   * LAST_CHECKDISABLE_TIME, is stored as a long.
   */
  private static final String LAST_APPLYLICENSE_TIME = "last_applylicense_time";

  //上次检测有效期的时间
  private static final String LAST_CHECKDISABLE_TIME = "LAST_CHECKDISABLE_TIME";//long类型保存
  //后续的检测有效期的时间间隔(单位分钟)
  private static final String NEXT_DISABLE_STATE_TIME = "NEXT_DISABLE_STATE_TIME";
  //默认【正常运行】时检测有效期的时间间隔(单位分钟)
  static final int INT_NEXT_DISABLE_STATE_TIME = 12 * 60;
  //紧急检测有效期的时间间隔(单位分钟)
  private static final String URGENT_CHECK_DISABLE_STATE_TIME =
      "URGENT_CHECK_DISABLE_STATE_TIME";
  //本地设置【离线时候】检测有效期的时间间隔(单位分钟)
  static final int INT_URGENT_CHECK_DISABLE_STATE_TIME = 3 * 60;

  //紧急检测有效期的最大次数
  private static final String URGENT_CHECK_DISABLE_STATE_TIMES =
      "URGENT_CHECK_DISABLE_STATE_TIMES";
  //默认离线时检测有效期的最大次数
  static final int INT_URGENT_CHECK_DISABLE_STATE_TIMES = 12;
  //已经检测过的次数
  private static final String HAD_URGENT_CHECK_DISABLE_STATE_TIMES =
      "HAD_URGENT_CHECK_DISABLE_STATE_TIMES";

  //是否检测过有效期
  private static final String HAD_CHECKED_DISABLE_STATE = "HAD_CHECKED_DISABLE_STATE";

  /**
   * 函数功能：保存与服务器时间的间隔
   */
  static void saveGapTime(int value) {
    try {
      AdLog.w(TAG, "saveGapTime " + value);
      // Saved as an int and read back by readGapTime with a default of 0.
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.APPLYLICENSE_TIME, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取与服务器时间的间隔
   */
  static int readGapTime() {
    try {
      // Returns 0 when no gap was ever saved or when the read throws.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.APPLYLICENSE_TIME, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * 函数功能：保存上次申请license的时间
   */
  static void saveLastApplyLicenseTime(long value) {
    try {
      // The long is turned into a string before saving, so 12345L is stored as "12345".
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.LAST_APPLYLICENSE_TIME, value + "");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取上次申请license的时间
   */
  static long readLastApplyLicenseTime() {
    try {
      // The default "0" parses to 0 when nothing was saved; a stored value that is not a number is
      // caught and also gives 0.
      return Long.parseLong(AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.LAST_APPLYLICENSE_TIME, "0"));
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * [设置已检测过有效期的标志位]
   */
  static void alreadyCheckDisableState() {
    try {
      // Only ever writes true; no method in this class clears the flag.
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.HAD_CHECKED_DISABLE_STATE, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * [是否检测过有效期]
   */
  static boolean hasBeenCheckedDisableState() {
    try {
      // Stays false until alreadyCheckDisableState has saved the flag at least once.
      boolean retBool = AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.HAD_CHECKED_DISABLE_STATE, false);
      return retBool;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 函数功能：保存上次检测有效期的时间
   */
  static void saveLastCheckDisableStateTime(long value) {
    try {
      // Stored as a long, unlike the last apply time, which is stored as a string.
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.LAST_CHECKDISABLE_TIME, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取上次检测有效期的时间
   */
  static long readLastCheckDisableStateTime() {
    try {
      // A result of 0 means no check time was ever saved.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.LAST_CHECKDISABLE_TIME, 0L);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * 函数功能：保存下次检测有效期的时间间隔(单位分钟)
   */
  static void saveNextCheckDisableStateTime(int value) {
    try {
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.NEXT_DISABLE_STATE_TIME, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取下次检测有效期的时间间隔(单位分钟)
   */
  static int readNextCheckDisableStateTime() {
    try {
      // Falls back to 720 minutes (12 * 60) when no interval was saved.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.NEXT_DISABLE_STATE_TIME,
              BaseVLUtils.INT_NEXT_DISABLE_STATE_TIME);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return BaseVLUtils.INT_NEXT_DISABLE_STATE_TIME;
    }
  }

  /**
   * 函数功能：保存下次紧急检测有效期的时间间隔(单位分钟)
   */
  static void saveUrgentCheckDisableStateTime(int value) {
    try {
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.URGENT_CHECK_DISABLE_STATE_TIME, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取下次紧急检测有效期的时间间隔(单位分钟)
   */
  static int readUrgentCheckDisableStateTime() {
    try {
      // Falls back to 180 minutes (3 * 60) when no urgent interval was saved.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.URGENT_CHECK_DISABLE_STATE_TIME,
              BaseVLUtils.INT_URGENT_CHECK_DISABLE_STATE_TIME);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return BaseVLUtils.INT_URGENT_CHECK_DISABLE_STATE_TIME;
    }
  }

  /**
   * 函数功能：保存下次紧急检测有效期的[最大]累计次数
   */
  static void saveUrgentCheckDisableStateTimes(int value) {
    try {
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.URGENT_CHECK_DISABLE_STATE_TIMES, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取下次紧急检测有效期的[最大]累计次数
   */
  static int readUrgentCheckDisableStateTimes() {
    try {
      // Falls back to 12 when no limit was saved.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.URGENT_CHECK_DISABLE_STATE_TIMES,
              BaseVLUtils.INT_URGENT_CHECK_DISABLE_STATE_TIMES);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return BaseVLUtils.INT_URGENT_CHECK_DISABLE_STATE_TIMES;
    }
  }

  /**
   * 函数功能：保存[已经]紧急检测有效期的次数
   */
  static void saveHadUrgentCheckDisableStateTimes(int value) {
    try {
      AdSdkManager.getInstance().getSharedManager()
          .save(BaseVLUtils.HAD_URGENT_CHECK_DISABLE_STATE_TIMES, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 函数功能：读取[已经]紧急检测有效期的次数
   */
  static int readHadUrgentCheckDisableStateTimes() {
    try {
      // Defaults to 0, so a fresh install counts as no urgent checks run yet.
      return AdSdkManager.getInstance().getSharedManager()
          .read(BaseVLUtils.HAD_URGENT_CHECK_DISABLE_STATE_TIMES, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Multiplying by 60L first makes the math run in long, so large minute counts do not overflow
   * int; 720 minutes gives 720 * 60 * 1000 = 43,200,000 ms.
   */
  static long getInterval(int time) {
    return time * 60L * 1000;
  }
}
