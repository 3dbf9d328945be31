/*
 * Central configuration for the face SDK: storage paths under external storage, naming rules that
 * turn a user type into database, feature and mask-feature names, feature sizes, CPU and mode
 * switches, debug-save flags, timing log tags and head-state bit masks. Every static field is set
 * once when the class loads, including the paths and the values derived from
 * DefaultConstants.ZERO. Callers change behaviour by assigning the non-final fields at run time.
 * The naming helpers and existsFeatureMask share the same prefix rules, so a feature directory
 * name can be rebuilt from the user type that names its database.
 */
package com.dorteto.facedetectsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.StringUtils;
import com.dorteto.facedetectsdk.DefaultConstants;

import java.io.File;

public class Constants {

    public static final String DB_NAME = "ATT_DB";
    public static final String FEATURE_NAME = "ATT_FEATURE";
    public final static String FEATURE_MASK_NAME = "ATT_FEATURE_MASK";
    /**
     * Read once at class load, so every path built from it is fixed then and does not follow later
     * storage changes.
     */
    public final static String PATH = Environment.getExternalStorageDirectory().getPath();
    public final static String PATH_LIVE_SAVE = PATH + "/deepcam/pics";
    public final static String PATH_DORTETO = PATH + "/dorteto";
    /**
     * Not final, but the feature, pic and db paths below are concatenated from it at load time, so
     * assigning it later leaves them pointing at the old directory.
     */
    public static String PATH_DORTETO_ATT = PATH_DORTETO + "/attendance";
    public static String PATH_DORTETO_ATT_FEATURE = PATH_DORTETO_ATT + "/feature";
    public static String PATH_DORTETO_ATT_PIC = PATH_DORTETO_ATT + "/pic";
    public static String PATH_DORTETO_ATT_DB = PATH_DORTETO_ATT + "/db";


    public static String PATH_DORTETO_ATT_DEBUG_PIC = PATH_DORTETO_ATT_PIC + "/debug";

    /**META key*/
    public static final String META_DATA = "SDK_VERSION";

    /**
     * Computed at class load from DefaultConstants.ZERO; for example, ZERO 6 gives 256 here and
     * 512 for the mask length on the next line.
     */
    public static int FEATURE_LENGTH = getFeatureLength(false);
    public static int MASK_FEATURE_LENGTH = getFeatureLength(true);
    //人脸库最大存储数量
    public static final int MAX_DB = DefaultConstants.MAX_COUNT;

    /*******内存选择**********/
    public final static int MEMORY_PERFORMANCE16 = 1;
    /**
     * Each free-memory value is its mode value plus 4096 (1→4097, 2→4098, 4→4100).
     */
    public final static int MEMORY_PERFORMANCE16_FREE_MEMORY = 4097;
    public final static int MEMORY_PERFORMANCE32 = 2;
    public final static int MEMORY_PERFORMANCE32_FREE_MEMORY = 4098;
    public final static int MEMORY_LIGHT = 4;
    public final static int MEMORY_LIGHT_FREE_MEMORY = 4100;

    public static int CPU_NUM = 1; //可用的CPU数目
    public static int RGB_AW_CPU_FD_NUM = 2; //rgb人脸检测CPU数
    public static int RGB_AW_CPU_FR_NUM = 1; //rgb人脸特征提取CPU数
    public static int INFRA_AW_CPU_FD_NUM = 1; //红外人脸检测CPU数
    public static int INFRA_AW_CPU_LIVE_NUM = 1; //红外活体CPU数

    public static int RGB_LIVE_AW_CPU_NUM = 2; //rgb单目活体占用的CPU数目
    public static int RunTimeType = 0;
    public static int infraRunTimeType = 0;
    /**
     * Fixed at class load by getRgbAwFrType, so changing DefaultConstants later has no effect on
     * it.
     */
    public static int RGB_AW_FR_TYPE = getRgbAwFrType();

    //rgb aw fr掩码模式
    public static boolean RGB_AW_FR_MASK_MODE = true;

    //人脸检测使用FD AW或者CV模式
    public static boolean RGB_FD_CV_MODE = true;

    /**
     * 激活模式
     */
    public final static boolean SDK_AUTHORIZATION_VERSION = DefaultConstants.ACTIVE;
    public final static boolean SDK_SUPPORT_INFRARED_LIVENESS = DefaultConstants.ENABLED;     //是否启用红外判断

    //是否开启注册和用户同步识别同时运行
    public static boolean OPEN_COMMON_THREAD = true;
    //是否保存绘制的人脸点
    public static boolean SAVE_DRAW_POINT = false;
    //打开debug - 如果此处为false 以下所有的debug都不会执行
    public static boolean DEBUG = false;
    //跟踪
    public static boolean DEBUG_SAVE_TRACKER = false;
    //模糊
    public static boolean DEBUG_SAVE_BLUR = false;
    //底层出现异常
    public static boolean DEBUG_SAVE_ERROR = false;
    //活体
    public static boolean DEBUG_SAVE_LIVE = false;
    public static boolean DEBUG_SAVE_FAKE = false;
    // FS 红外活体
    public static boolean DEBUG_SAVE_INFRARED_LIVE = false;
    public static boolean DEBUG_SAVE_INFRARED_FAKE = false;
    //无人脸
    public static boolean DEBUG_SAVE_NOFACE = false;
    //识别过程中提取特征出现异常
    public static boolean DEBUG_SAVE_DETECT_ERROR = false;
    public static boolean DEBUG_SAVE_SIMILARITY_SMALL = false;
    //调用SDK的检测Liveness的接口，检测为假的图片保存本地
    public static boolean DEBUG_SAVE_LIVEPIC_SDK = false;
    // 是否通过跟踪获取人脸框
    public static boolean isDectectByTrack = true;

    public static boolean isRecheckFakeFrame = false;

    /**
     * 人脸识别的模式
     */
    public static final int RECOGNITION_MODE_TRACKER1 = 0; //manager
    public static final int RECOGNITION_MODE_TRACKER2 = 1; //wrapper
    public static final int RECOGNITION_MODE_RECOGNITION = 2; // recongnition
    /**
     * Defaults to RECOGNITION_MODE_TRACKER1 (0); only the three values above are defined.
     */
    public static int RECOGNITION_MODE = RECOGNITION_MODE_TRACKER1;
    /**
     * 是否使用GAA-DETECT人脸检测
     */
    public static boolean DETECTE_BY_GAA = true;
    /**
     * 是否自动检测环境光，分两类厂，否则全手动为true = 类B，  false =  类A
     */
    public static int LIVENESS_MODE_NORMAL = 0;   //false 类A
    public static int LIVENESS_MODE_AUTO = 1;       //true 类B
    // 是否自动检测环境光
    public static int LIVENESS_MODE = LIVENESS_MODE_NORMAL;
    /**
     * 红外灯的波长类型
     */
    public static int INFRARED_MODE_940 = 0;
    public static int INFRARED_MODE_850 = 1;

    public static int INFRARED_MODE = INFRARED_MODE_850;  //红外灯的波长类型 1=850


    /**
     * Null, empty or exactly "ATT_DB" yields "ATT_DB"; anything else gets a suffix, e.g. "VIP" →
     * "ATT_DB_VIP". Unlike the feature-name helpers there is no prefix check, so "ATT_DB_VIP"
     * becomes "ATT_DB_ATT_DB_VIP".
     */
    public static String getDbName(String userType){
        if(StringUtils.isEmpty(userType) || StringUtils.equals(userType,"ATT_DB")){
            return DB_NAME;
        }
        return DB_NAME+"_"+userType;
    }

    public static String getFeatureName(String userType){
        if(StringUtils.isEmpty(userType) || StringUtils.equals(userType,DB_NAME)){
            return FEATURE_NAME;
        }else if(userType.startsWith(DB_NAME)){
            // substring(6) strips the six-character "ATT_DB" prefix and keeps the rest, so
            // "ATT_DB_VIP" → "ATT_FEATURE_VIP", matching what a plain "VIP" produces below.
            return FEATURE_NAME+userType.substring(6);
        }
        return FEATURE_NAME+"_"+userType;
    }

    public static String getFeatureMaskName(String userType){
        if(StringUtils.isEmpty(userType) || StringUtils.equals(userType,DB_NAME)){
            return FEATURE_MASK_NAME;
        }else if(userType.startsWith(DB_NAME)){
            // Same prefix rule as getFeatureName: "ATT_DB_VIP" → "ATT_FEATURE_MASK_VIP", and null
            // or "ATT_DB" → "ATT_FEATURE_MASK".
            return FEATURE_MASK_NAME+userType.substring(6);
        }
        return FEATURE_MASK_NAME+"_"+userType;
    }

    public static boolean existsFeatureMask(String userType){
        String maskTypeName = getFeatureMaskName(userType);
        // Looks for feature_manager.bin inside the mask directory, e.g. userType "VIP" checks
        // PATH_DORTETO_ATT_FEATURE/ATT_FEATURE_MASK_VIP/feature_manager.bin.
        File file = new File(PATH_DORTETO_ATT_FEATURE + File.separator + maskTypeName, "feature_manager.bin");
        return file.exists();
    }

    public static boolean isMaskFeature(String userType){
        // Expects an already built feature name rather than a raw user type:
        // "ATT_FEATURE_MASK_VIP" is true, but "ATT_DB_VIP" or "VIP" is false, and null is false.
        return userType!=null && userType.startsWith(FEATURE_MASK_NAME);
    }
    public static String getPicPath(String userType){
        // No empty check, so a null userType produces a path ending in "/null".
        return Constants.PATH_DORTETO_ATT_PIC + File.separator + userType;
    }

    /**
     * ZERO 0–3 → 256, 4 or 5 → 512, and 6 → 512 for mask features and 256 otherwise. Any other
     * value → 256, so the flag only matters when ZERO is 6.
     */
    public static int getFeatureLength(boolean isMaskFeature){
        int ZERO = DefaultConstants.ZERO;
        if(ZERO == 0 || ZERO == 1 || ZERO == 2 || ZERO == 3){
            return 256;
        }else if(ZERO == 4 || ZERO == 5){
            return 512;
        }else if(ZERO == 6){
            return isMaskFeature?512:256;
        }
        return 256;
    }

    /**
     * Follows the same ZERO ranges as getFeatureLength: 0–3 → 0, 4 or 5 → 1, 6 → 5, and any other
     * value → 0.
     */
    public static int getRgbAwFrType(){
        int ZERO = DefaultConstants.ZERO;
        if(ZERO == 0 || ZERO == 1 || ZERO == 2 || ZERO == 3){
            return 0;
        }else if(ZERO == 4 || ZERO == 5){
            return 1;
        }else if(ZERO == 6){
            return 5;
        }
        return 0;
    }

    //TAG
    public static final String TAG_TIME_DETECT = "TAG_TIME_DETECT";
    public static final String TAG_TIME_LIVENESS = "TAG_TIME_LIVENESS";
    public static final String TAG_TIME_NEW_BLUR = "TAG_TIME_NEW_BLUR";
    public static final String TAG_TIME_KCF_DETECT = "TAG_TIME_KCF_DETECT";
    public static final String TAG_TIME_NV21_DETECT = "TAG_TIME_NV21_DETECT";

    public static final String TAG_TIME_NV21_LIVE = "TAG_TIME_NV21_LIVE";
    public static final String TAG_TIME_NV21_LIVE_TAN = "TAG_TIME_NV21_LIVE_TAN";

    public static final String TAG_TIME_NV21_FEATURE = "TAG_TIME_NV21_FEATURE";
    public static final String TAG_TIME_NV21TOBITMAP = "TAG_TIME_NV21TOBITMAP";

    public static final String TAG_TIME_INFRARED_ALL = "TAG_TIME_INFRARED_ALL";
    public static final String TAG_TIME_INFRARED_DETECT = "TAG_TIME_INFRARED_DETECT";
    public static final String TAG_TIME_INFRARED_LIVENESS = "TAG_TIME_INFRARED_LIVENESS";

    public static final String TAG_TIME_COVERSTATUS = "TAG_TIME_COVERSTATUS";
    public static final String TAG_TIME_QUERY_USER = "TAG_TIME_QUERY_USER";
    public static final String TAG_TIME_BMP_DETECT = "TAG_TIME_BMP_DETECT";
     public static final String TAG_TIME_BMP_LIVE = "TAG_TIME_BMP_LIVE";
     public static final String TAG_TIME_BMP_FEATURE = "TAG_TIME_BMP_FEATURE";

    public static final String TAG_TIME_RECOGNITION = "TAG_TIME_RECOGNITION";
    public static final String TAG_TIME_RECOGNITION_ALL= "TAG_TIME_RECOGNITION_ALL";

    /**
     * The head-state values are distinct single bits, so a combined state can be tested with a
     * bitwise AND against each mask.
     */
    public static final int AW_HEAD_STATE_NOT_FACE_FRONT = 0x0004;   //侧脸

    public static final int AW_HEAD_STATE_EYE_CLOSE = 0x1000;    //眼睛闭合


    public static final int AW_HEAD_STATE_MOUTH_OPEN = 0x0002;     //嘴巴张开
    public static final int AW_HEAD_STATE_MOUTH_COVERED = 0x0040;      //嘴被遮挡

    public static final int AW_HEAD_STATE_NOSE_COVERED = 0x0020;      //鼻子被遮挡

    public static final String TAG_TIME_BMP_FEATURE_AND_FEATURE_MASK = "TAG_TIME_BMP_FEATURE_AND_FEATURE_MASK";
    public static final String TAG_TIME_BMP_FEATURE_MASK = "TAG_TIME_BMP_FEATURE_MASK";

    /**
     * 获取SDK版本号
     * */
    public static String getSDKVersion(Context context) {
        // Empty result when there is no PackageManager or when any exception is caught. For
        // example, a manifest with no meta-data leaves metaData null, and the exception thrown on
        // the next call is caught here.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (null == packageManager) {
                return "";
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Bundle metaData = applicationInfo.metaData;
                // Bundle.getString returns null for a missing key, and that null is passed back to
                // the caller instead of "".
                versionName = metaData.getString(META_DATA);
                if (null == versionName)
                    LogUtils.d("getSDKVersion","Could not read SDK_VERSION meta-data from AndroidManifest.xml.");
            }
        } catch (Exception e) {
            LogUtils.d("getSDKVersion","Could not read SDK_VERSION meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }
        return versionName;
    }
}
