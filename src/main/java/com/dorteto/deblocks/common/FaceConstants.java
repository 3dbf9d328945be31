/*
 * Holds the integer result codes that ErrorCode wraps, plus tuning values for the face engine:
 * detection mode, Retina switch, eye crop scale, minimum detection area, CPU counts, memory modes
 * and native logging. The final codes fall in two bands: 880 to 888 for service-level errors, and
 * 990 to 1002 around the SDK manager, with SUCC at 1000. Fields declared without final are
 * process-wide mutable settings, so assigning MEMORY, CPU or EYES_SCALE affects every later
 * reader; FaceUtils reads EYES_SCALE when sizing eye crops.
 */
package com.dorteto.deblocks.common;

import com.dorteto.base.module.BaseConstants;

public class FaceConstants {
    public static final String FACE_PB_NAME = "";
    public static final String FACE_PB_PATH = "" + BaseConstants.PATH;
    public static final String TAG = "DORTETO_FACE";

    // 人脸模式
    public static int FACE_MODE = 16;

    public static boolean RETINA_FD = false;
    /**
     * Ratio of eye-crop width to height. FaceUtils multiplies half the eye distance by this value,
     * so a half distance of 40 pixels gives a crop of 60 by 40.
     */
    public static float EYES_SCALE = 1.5f;


    /**
     * NativeClass 初始化情况
     */
    public static final int NATIVECLASS_INIT_FAIL = 888;
    /**
     * Codes 994 to 999 share one band with SDKMANAGER_HAD_INIT at 990, and each one has a matching
     * ErrorCode constant.
     */
    public static final int FACEINFO_IS_NULL = 994;
    public static final int DATA_IS_NULL = 995;
    public static final int BITMAP_IS_NULL = 996;
    public static final int NATIVECLASS_IS_NULL = 997;
    public static final int FACENGINE_IS_NULL = 998;
    public static final int SDKMANAGER_IS_NULL = 999;

    public static final int SUCC = 1000;

    /**
     * SDKMANAGER 初始化情况
     */
    public static final int SDKMANAGER_HAD_INIT = 990;

    /**
     * 人脸错误
     */
    public static final int FD_SCORE_LOWER = 1001;
    /**
     * Kept next to FD_SCORE_LOWER, so the codes above SUCC run in sequence: 1001, then 1002.
     */
    public static final int LICENSE_INVALID_OR_TIMEOUT =1002;

    /**
     * FACESERVICE 初始化情况
     */

    public static final int FACESERVICE_HAD_INIT = 885;
    public static final int FACESERVICE_NOT_INIT = 886;


    // FACESERVICE 人脸操作错误
    public static final int FACESERVICE_INIT_FAIL = 884;
    public static final int FACEIMPL_IS_NULL = 883;
    public static final int W_OR_H_IS_ZERO = 882;
    public static final int FEATURE_LIST_IS_NULL = 881;
    public static final int DEAL_EXCEPTION = 880;
    /**
     * 887 sits between FACESERVICE_NOT_INIT (886) and NATIVECLASS_INIT_FAIL (888), so the codes
     * from 880 to 888 are all in use.
     */
    public static final int EXTRACT_FEATURE_FAIL = 887;
    // 人脸检测最小面积
    public static int FaceDecMinArea = 40 * 4;
    // AwfrEnable
    public static boolean AWFREnable = true;
    /**
     * native 类相关参数
     */
    public static final boolean NATIVECLASS_DEBUG = false;

    // 内存设置
    public static final int MEMORY_PERFORMANCE16 = 1;
    // 内存设置
    public static final int MEMORY_PERFORMANCE32 = 2;
    // 内存设置
    public static final int MEMORY_LIGHT = 4;

    /**
     * Each FREE_MEMORY value is the matching mode above plus 4096: 1 + 4096 = 4097, 2 + 4096 =
     * 4098, and 4 + 4096 = 4100.
     */
    public static final int MEMORY_PERFORMANCE16_FREE_MEMORY = 4097;
    // 内存设置
    public static final int MEMORY_PERFORMANCE32_FREE_MEMORY = 4098;
    // 内存设置
    public static final int MEMORY_LIGHT_FREE_MEMORY = 4100;

    /**
     * 性能设置
     */
    // 内存设置
    public static int MEMORY = MEMORY_PERFORMANCE32;

    // CPU设置
    public static int CPU = 1;
    /**
     * Separate CPU counts for the Retina detector and the AWFR path. Like CPU above, they are
     * mutable statics read at run time.
     */
    public static int RetinaCPU = 1;
    public static int AWFRCPU = 2;

    // native层 log
    public static boolean NATIVE_DEBUG = false;
}
