/*
 * Holds the process-wide switches and thresholds for detection, liveness, registration and
 * recognition as public static fields, so any code can read or change them at runtime and all
 * readers share one copy. Most fields start from literals, a few take their start value from
 * DefaultConstants, and rgbInfraMirror and mul_threshold are computed once when the class loads.
 * Nothing recomputes those derived fields, so changing a field later does not update another that
 * was built from it.
 */
package com.dorteto.facedetectsdk.common;

import android.os.Build;

import com.dorteto.facedetectsdk.DefaultConstants;

public class ConfigLib {

    //#########业务流程参数################
    public static float UnSyncCheckNewLivenessFakeThreshold = 0.96f;//异步 新活体 非活体阈值
    /**
     * Taken with the fake threshold of 0.96, this leaves scores between 0.01 and 0.96 beyond both
     * limits; the old-liveness pair on the next two lines repeats the same two numbers.
     */
    public static float UnSyncCheckNewLivenessLiveThreshold = 0.01f;//异步 新活体 真活体阈值
    public static float UnSyncCheckOldLivenessLiveThreshold = 0.01f;//异步 老活体 rgb真活体阈值
    public static float UnSyncCheckOldLivenessFakeThreshold = 0.96f;//异步 老活体 rgb非活体阈值
    public static int detectWithLivenessModeMix_CheckMaxFrame = 3;//异步 混合模式最多检测3帧

    public static boolean dbUserIDUseDefault = true;//true使用默认生成的用户ID
    public static boolean detectWithLiveness = false;//人脸识别是否结合单目rgb活体检测
    public static boolean detectWithAwRGBLiveness = true;//人脸识别是否结合双目rgb活体检测
    public static boolean detectWithInfraredLiveness = false;//人脸识别是否结合双目NIR活体检测
    public static boolean doubleCameraWithInfraredLiveness=false;//人脸识别包括识别用的高清rgb 低分辨rgb 双目nir（默认关闭）
    public static float overlayAreaThreshold = 0.2f;//多人脸识别重叠的阈值
    /**
     * Evaluated once at class load, this is true only when the device brand exactly equals that
     * literal, because equals is case-sensitive; a later assignment replaces it.
     */
    public static boolean rgbInfraMirror = "DORTETO".equals(Build.BRAND);//NIR是否镜像
    public static boolean detectWithRecognition = true;//人脸识别是否启用识别功能
    public static boolean detectWithCovStatus = false;//人脸识别是否结合口罩识别结果
    public static boolean detectWithAgeAndGenderStatus= DefaultConstants.FALSE_FLAG;//是否启用年龄性别检测
     public static int detectWithAgeAndGenderCount=3;//判断性别和年龄的均值的历史记录次数
    //#######人脸注册检测阈值相关以下参数###########
    //人脸注册时，是否检测亮度
    public static boolean Register_Check_Brightness = true;
    //人脸注册时，是否检测模糊度
    public static boolean Register_Check_Blur = true;
   //人脸注册时，是否检测口罩 true开启，false关闭
    public static boolean Register_Check_CovState=false;
   //人脸注册时，是否检测人脸角度 true开启，false关闭
    public static boolean Register_Check_FaceState=true;
   //人脸注册时，前面前几张图片需要检测人脸角度
    public static int Register_Check_FaceStateNum=1;
   //人脸注册时，是否检测人眼状态 true开启，false关闭
    public static boolean Register_check_Eyes=false;
   //人脸注册时，前面前几张图片需要检测人眼状态
    public static int Register_Check_FaceEyesNum=1;
    //人脸注册时，同一人是否需要校验新采集人脸是否在相册中
    public static boolean Register_ReCheck_Face=false;
    public static float Register_Out_Bounds_Threshold=0.13f;//宽高超出此比例，则不保存头像
    /**
     * A smaller out-of-bounds ratio, 0.05, than the 0.13 above.
     */
    public static float Register_Out_Bounds_Threshold2=0.05f;

    public static boolean mouthDebug = false;//嘴部扫描调试
    //人脸识别过滤用户
    public static boolean similarityFilter = false;
    //识别成功时保存人脸大 小图
    public static boolean saveHeadPic = true;
    //true：使用新模糊算法，false：使用旧模糊算法
    public static boolean recognizeUseNewBlur = true;
    //true:使用crash收集启动消息,false：不使用
    public static boolean UseCrashHandlerFlag = true;
    //注册图,大于此值不保存图片
    public static float maxRegisterBrightness = 230.0f;
    //注册图,小于此值不保存图片
    public static float minRegisterBrightness = 35f;
    //注册图,大于此值不保存图片
    public static float blurRegisterThreshold = 0.98f;

    //注册图,大于此值不保存图片
    public static float blurRegisterThreshold2 = 17f;

    //人脸识别，大于此值不识别
    public static float maxRecognizeBrightness = 240.0f;
    //人脸检测,小于此值检测中无框
    public static float FDScoreThreshold = 0.8f;
    //注册比对阈值
    public static float RegisterFDScoreThreshold = 0.8f;
    //口罩阈值
    public static float mouthScoreThreshold = 0.5f;
    //人脸识别，小于此值不识别
    public static float minRecognizeBrightness = 20f;
    //人脸活体，小于此值不识别
    public static float minLivenessBrightness = 30f;
    //是否移动检测
    public static boolean livenessMoveFilter = true;
    //人脸识别，大于此值不识别
    public static float blurRecognizeThreshold = 10.0f;
    //人脸识别，大于此值不识别 新算法
    public static float blurRecognizeNewThreshold = 0.8f;
    //人脸QF模糊识别度，大于此值不检测不识别
    public static float QFblurRecognizeThreshold = 0.5f;
    //人脸识别 人脸关键点异常阈值，大于此值不识别
    public static float lmExScoreThreshold = 0.5f;
    public static boolean enableEyeDectect = false; //是否打开人眼检测
    /**
     * This float face-size limit of 50 is separate from the integer minFaceSize of 40 further
     * down, so the two limits differ.
     */
    public static float minRecognizeRect = 50.0f;
    /**
     * All three liveness thresholds start at 0.5, and only the second and third have comments.
     */
    public static float livenessThreshold = 0.5f;
    public static float livenessThreshold2 = 0.5f;//静默活体检测阈值
    public static float livenessThreshold3 = 0.5f;//活体阈值
    /**
     * At 0.999, this is well above the 0.5 liveness thresholds above.
     */
    public static float livenessMaskThreshold = 0.999f;//戴口罩时活体阈值


    //流程优化参数
    public static float livenessAwRGBThreshold1 = 0.7f;//RGBD活体检测新阈值,适用于近照
    /**
     * The four RGB liveness thresholds start at 0.7 for close faces and at 0.8 for the other three
     * cases.
     */
    public static float livenessAwRGBThreshold2 = 0.8f;//RGBD活体检测新阈值,适用于远照
    public static float livenessAwRGBThreshold3 = 0.8f;//RGBD活体检测新阈值,适用于开启模糊检测
    public static float livenessAwRGBThreshold4 = 0.8f;//RGBD活体检测新阈值,针对远照环境误识别率
    /**
     * This old threshold of 100 is far larger than the newer NIR thresholds below, which run from
     * 8.0 down to -15.
     */
    public static float livenessInFraredThreshold = 100f;//老阈值

    //NIR阈值
    public static float livenessInfraredThreshold1 = 8.0f;//双目Nir活体检测阈值,闭眼
    /**
     * NIR thresholds take negative values, so this dynamic-face limit of -14 sits above the two
     * suspected-face limits of -15.
     */
    public static float livenessInfraredThreshold2 = -14.0f;//双目Nir活体检测阈值，动态人脸;
    public static float livenessInfraredThreshold3 = -15.0f;//双目Nir活体疑似人脸,入库阈值;
    public static float livenessInfraredThreshold4 = -15f;//双目Nir活体疑似人脸,非入库阈值

    //双目Nir活体检测阈值,戴口罩时
    public static float livenessInfraredMaskThreshold1 = 8.0f;//双目Nir活体检测阈值,闭眼
    /**
     * The masked NIR set starts with the same four values as the unmasked set (8.0, -14, -15,
     * -15), so the two sets differ only once one of them is changed.
     */
    public static float livenessInfraredMaskThreshold2 = -14.0f;//双目Nir活体检测阈值，动态人脸;
    public static float livenessInfraredMaskThreshold3 = -15.0f;//双目Nir活体疑似人脸,入库阈值;
    public static float livenessInfraredMaskThreshold4 = -15.0f;//双目Nir活体疑似人脸,非入库阈值

    /**
     * An IOU of 0.35 means the overlap area is 35 percent of the union of the two boxes.
     */
    public static float IOUThreshold = 0.35f;//人脸检测重叠框阈值

    /**
     * The three liveness blur limits start at 0.1 for blur, 0.35 for QF blur and 0.3 for blur
     * combined with light.
     */
    public static float Blur_LiveThreshold = 0.1f;
    public static float QFBlur_LiveThreshold = 0.35f;
    public static float BlurLight_LiveThreshold = 0.3f;
    //最小亮度
    public static float Blur_MinLightThreshold = 140f;
    //最大亮度
    public static float Blur_MaxLightThreshold = 200f;
    public static float Blur_MinFaceThreshold = 185f;
    //多帧检测帧数
    public static int mul_detect_frames = 2;
    /**
     * Computed once at class load: the default gives (2 / 2) + 1 = 2, and 5 frames would give 3
     * through integer division; assigning mul_detect_frames later leaves this value unchanged.
     */
    public static int mul_threshold = (mul_detect_frames / 2) + 1;
    //默认不剔除异常人脸
    public static boolean isRemoveUnnormalFace = false;
    //是否静默活体
    public static boolean enhanceMode = true;
    //攻击模式，报警帧数
    public static int attackModeFrameThreshold = 2;
    //攻击活体阈值
    public static float attackModeLiveThreshold = 0.2f;
    //是否攻击模式
    public static boolean isAttaMode = false;
    //活体检测，true为严格模式,false为宽松模式
    public static boolean liveCheckMode = false;
    /**
     * Feature threshold is 0.84, and the masked value on the next line is slightly higher at
     * 0.845.
     */
    public static float featureThreshold = 0.84f;
    public static float featureMaskThreshold = 0.845f;
    public static int  maxShowDetectNum=1;//最多人脸识别
   //大图尺寸
    public static int picMaxWIDTH = 480;
    /**
     * Together with picMaxWIDTH of 480, the default big-picture size is 480 by 640, taller than it
     * is wide.
     */
    public static int picMaxHEIGHT = 640;
    public static int registerPicRect=85;//保存注册图片的大小
    //抬头和低头的图片
    public static float EyeToNoseAngle = 90f;
    //人脸占据屏幕多少面积
    public static float minAreaRate = 0.12f;
    public static float MouthToNoseToEye = 5.3f;

    //是否优先初始化人脸检测模块
    public static boolean detectionFirstInitFlag = false;
    public static boolean detectionInfraredFirstInitFlag = false;

    //保存注册人脸
    public static float recordLeftRightFaceDistance = 0.4f;//左右转头阈值
    /**
     * This up-down limit of 0.6 is larger than the 0.4 left-right limit above.
     */
    public static float recordFrontBackFaceDistance = 0.6f;//上下抬头转头阈值
    //人脸识别取拍摄css格式NV21
    public static int Nv21ToBitmapScale = 80;
    //静默活体检测连续假几次锁死
    public static int livenessFakeNum =3;
    //静默活体检测连续取活体几次解锁
    public static int livenessLiveNum =2;
    //人脸识别小于该值的不识别
    public static int minFaceSize = 40;
    public static float picScaleRate = 0f;//图片缩放比例
    public static float picScaleSize = 256;//图片缩放尺寸
    public static float infraredPicScaleSize = 256;//Ｎｉｒ缩放尺寸
    //识别时是否启用检测
    public static boolean detectFacesByBmpByGGAFD=true;//可见光
    public static boolean detectFacesByBmpByGGAFDSecond=true;//Nir
    public static boolean infraLiveStrictMode =false;//严格模式
    /**
     * The strict-mode threshold of 0.7 is set even though the strict-mode flag above starts false.
     */
    public static float infraLiveStrictThreshold =0.7f;//严格模式
    //角度
    public static int degree = 0;
    //识别失败再次检测录入人脸
    public static boolean isRecheckRecognizeFaceState =true;
    //开始识别识别连续失败时的锁定次数
    public static  int  noRegisterRecognizeNum=3;
    public static float noRegisterThreshold=0.7f;
    //活体检测时，对于没在屏幕框内的人脸允许的最大NIR过检测次数
    public static int outInfraFrame=10;
    //业务人脸检测算法类型
    public static int FDType=2;
    public static int RGB_FDType=2;
    //是否只云戴口罩模式
    public static boolean isMaskMode = DefaultConstants.OFF;
    //注册模式生成头像的最大边长
    public static int registerHeadPicMaxEdge = 130;
    //实时取脸头部姿态角度阈值
    public static int YAW_THR = 20;
    /**
     * Pitch limits are asymmetric, 40 on the rise side and -15 on the bow side, while yaw at 20
     * and roll at 30 each have one value.
     */
    public static int PITCH_RISE_THR = 40;
    public static int PITCH_BOW_THR = -15;
    public static int ROLL_THR = 30;
    public static boolean closeTracker = false;
    //优先是否退出第二级活体
    public static boolean maskStrict = true;

    //是否启用高级活体功能
    public static boolean detectWithLivenessModeUseNew = DefaultConstants.INACTIVE;//高级活体总开关
    //是否启用混合模式
    public static boolean detectWithLivenessModeUseMix = false;
    //是否启用多帧检测
    public static boolean detectWithLivenessModeUseMul = false;
    /**
     * Like the mixed and multi-frame switches, this starts false, while the master switch
     * detectWithLivenessModeUseNew takes its start value from DefaultConstants.
     */
    public static boolean detectWithLivenessWithMulAssist = false;//是否启用多帧辅助
}
