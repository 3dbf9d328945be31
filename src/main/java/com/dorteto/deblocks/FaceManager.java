/*
 * Wraps one process-wide face engine behind static configuration setters and instance methods for
 * detection, feature extraction and comparison, liveness, face and eye state, blur and image
 * conversion. Most static setters check a value, write it into the shared FaceConstants settings,
 * and call updateConfig when an engine already exists. initFace builds the engine once and keeps
 * it in a static field. Every instance method reads that static field, so the instance returned by
 * either init method serves only as a handle. Each engine-backed method forwards its arguments
 * when the engine exists, and otherwise logs and returns a fixed fallback value that callers must
 * recognise.
 */
package com.dorteto.deblocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.common.FaceConstants;
import com.dorteto.deblocks.jnis.FaceInfo;

import java.util.ArrayList;

public class FaceManager {

    /**
     * Static but not final; it holds the simple class name, FaceManager, and every log message in
     * this class uses it as its tag.
     */
    private static String TAG = FaceManager.class.getSimpleName();
    /**
     * mPath, mName and mContext are set only by the three-argument constructor, from initFace's
     * pbPath, binName and context; the no-argument constructor leaves all three null.
     */
    private String mPath;
    private String mName;
    private Context mContext;
    /**
     * Shared by every FaceManager instance; null until initFace succeeds, and set back to null
     * when initEngine fails. Each engine-backed method checks it on every call, so an instance
     * obtained before initialisation starts working once the engine exists.
     */
    private static FaceEngine mFaceEngine = null;
    /**
     * Holds the instance returned by init(); initFace overwrites it, and clears it when
     * initialisation fails.
     */
    private static FaceManager mFaceManager = null;

    /*设置人脸检测的模式*/
    public static void setDetectFaceMode(int mode) {
        // Values outside 0 to 20 inclusive are ignored without a log or a refresh:
        // setDetectFaceMode(21) leaves FACE_MODE and the engine untouched.
        if (mode >= 0 && mode <= 20) {
            FaceConstants.FACE_MODE = mode;
            // updateConfig runs only when an engine exists, so before initialisation the new mode
            // is just stored in FaceConstants.
            if (mFaceEngine != null) mFaceEngine.updateConfig();
        }
    }

    /*设置debug模式*/
    public static void setNativeDebugMode(boolean debug) {
        // There is no range check; the flag is stored and an existing engine is asked to update.
        FaceConstants.NATIVE_DEBUG = debug;
        if (mFaceEngine != null) mFaceEngine.updateConfig();
    }

    /*设置CPU数*/
    public static void setCPUNum(int cpu) {
        // Accepts 0 to 12 inclusive; setCPUNum(13) or any negative value changes nothing and
        // triggers no update.
        if (cpu >= 0 && cpu <= 12) {
            FaceConstants.CPU = cpu;
            if (mFaceEngine != null) mFaceEngine.updateConfig();
        }
    }

    /*设置RetinaCPU数*/
    public static void setRetinaCPUNum(int cpu) {
        // Uses the same 0 to 12 bounds as setCPUNum, but writes the separate RetinaCPU setting.
        if (cpu >= 0 && cpu <= 12) {
            FaceConstants.RetinaCPU = cpu;
            if (mFaceEngine != null) mFaceEngine.updateConfig();
        }
    }

    /*设置AWFR*/
    public static void setAWFREnable(boolean enable, int AWFRCPU) {
        // Both settings change together or not at all: setAWFREnable(true, 20) leaves AWFREnable
        // as it was because the CPU count fails the check. No updateConfig call follows, so this
        // method does not ask an existing engine to reread these values.
        if (AWFRCPU >= 0 && AWFRCPU <= 12) {
            FaceConstants.AWFRCPU = AWFRCPU;
            FaceConstants.AWFREnable = enable;
        }
    }

    /*设置Retina*/
    public static void setRetinaFD(boolean mode) {
        FaceConstants.RETINA_FD = mode;
        if (mFaceEngine != null) mFaceEngine.updateConfig();
    }

    /*设置内存*/
    public static void setMemoryMode(int mode) {
        // Only the six named memory constants are stored; any other value falls to default and
        // leaves MEMORY unchanged.
        switch (mode) {
            case FaceConstants.MEMORY_PERFORMANCE16:
                FaceConstants.MEMORY = FaceConstants.MEMORY_PERFORMANCE16;
                break;
            case FaceConstants.MEMORY_PERFORMANCE32:
                FaceConstants.MEMORY = FaceConstants.MEMORY_PERFORMANCE32;
                break;
            case FaceConstants.MEMORY_LIGHT:
                FaceConstants.MEMORY = FaceConstants.MEMORY_LIGHT;
                break;
            case FaceConstants.MEMORY_LIGHT_FREE_MEMORY:
                FaceConstants.MEMORY = FaceConstants.MEMORY_LIGHT_FREE_MEMORY;
                break;
            case FaceConstants.MEMORY_PERFORMANCE16_FREE_MEMORY:
                FaceConstants.MEMORY = FaceConstants.MEMORY_PERFORMANCE16_FREE_MEMORY;
                break;
            case FaceConstants.MEMORY_PERFORMANCE32_FREE_MEMORY:
                FaceConstants.MEMORY = FaceConstants.MEMORY_PERFORMANCE32_FREE_MEMORY;
                break;
            default:
                break;
        }
        // This call sits outside the switch, so an existing engine is asked to update even when an
        // unknown mode was ignored.
        if (mFaceEngine != null) mFaceEngine.updateConfig();
    }

    /*设置最小区域以及缩小比例*/
    public static void setRateAndMinRect(int rectMinWidth) {
        // Stored with no range check and no updateConfig call; getRateAndMinRect reads back the
        // same field.
        FaceConstants.FaceDecMinArea = rectMinWidth;
    }

    /*获取最小区域以及缩小比例*/
    public static int getRateAndMinRect() {
        return FaceConstants.FaceDecMinArea;
    }

    public static int init(Context context) {
        // Uses the fixed binName abc.xml and the default FACE_PB_PATH, and returns initFace's
        // error code unchanged.
        return initFace(context, "abc.xml", FaceConstants.FACE_PB_PATH);
    }

    /*人脸库初始化
     * @context
     * @binName
     * @pbPath
     * @return
     * */
    public static int initFace(Context context, String binName, String pbPath) {
        // Initialisation happens once and keys on mFaceEngine, so a FaceManager made by init()
        // does not count as initialised. A second call returns SUCC without using the new binName
        // or pbPath.
        if (null == mFaceEngine) {
            LogUtils.d(TAG, "FaceManager: versionCode is 20180907 versionName is 1.0.0");
            // Both statics are assigned before initEngine runs and are cleared together if it
            // fails. After a failed call mFaceEngine is null again, so the next initFace call
            // retries from the start.
            mFaceManager = new FaceManager(context, binName, pbPath);
            mFaceEngine = new FaceEngine();
            int code = mFaceEngine.initEngine(context, binName, pbPath);
            // Any code other than SUCC counts as failure and is returned to the caller as is;
            // getErrorCodeReason turns it into text.
            if (code != ErrorCode.SUCC.getErrorCode()) {
                mFaceManager = null;
                mFaceEngine = null;
            }
            return code;
        } else {
            LogUtils.d(TAG, "FaceManager already init");
            return ErrorCode.SUCC.getErrorCode();
        }
    }

    /**
     * This never builds an engine. Until initFace or init(Context) has succeeded, every call takes
     * its fallback branch.
     */
    public static FaceManager init() {
        // When an instance already exists it is returned; after a successful initFace that is the
        // instance that call created.
        if (null == mFaceManager) {
            synchronized (FaceManager.class) {
                mFaceManager = new FaceManager();
            }
        }
        return mFaceManager;
    }

    private FaceManager(Context context, String binName, String pbPath) {
        this.mContext = context;
        this.mPath = pbPath;
        this.mName = binName;
    }

    private FaceManager() {
    }

    /*人脸检测
     * @ nv21 : Nv21数组
     * @ width ：Nv21数组对于的宽度
     * @ height : Nv21数组对于的高度
     * @ rot : 旋转角度
     * @ score : 阀值
     * @ faceInfos : 人脸列表信息
     * @return
     * */
    public int DetectFacesByNv21(byte[] nv21, int dst_width, int dst_height, int rot, float score, ArrayList<FaceInfo> faceInfos)
    {
        // Without an engine, faceInfos is not touched and the FACENGINE_IS_NULL code is returned,
        // so callers should check the code before reading the list.
        if(mFaceEngine != null)
        {
            return mFaceEngine.detectFacesByNv21(nv21, dst_width, dst_height, rot, score, faceInfos);
        }else
        {
            LogUtils.d(TAG, "detectFacesByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*Retina人脸检测
     * @ nv21 : Nv21数组
     * @ width ：Nv21数组对于的宽度
     * @ height : Nv21数组对于的高度
     * @ rot : 旋转角度
     * @ score : 阀值
     * @ faceInfos : 人脸列表信息
     * @return
     * */
    public int DetectFacesByNv21Retina(byte[] nv21, int width, int height, int rot, float score,
                                       ArrayList<FaceInfo> faceInfos) {
        // Same fallback as DetectFacesByNv21, but it delegates to detectFacesByNv21Retina.
        if (mFaceEngine != null) {
            return mFaceEngine.detectFacesByNv21Retina(nv21, width, height, rot, score, faceInfos);
        } else {
            LogUtils.d(TAG, "DetectFacesByNv21Retina " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*人脸检测
     * @ bitmap : 位图
     * @ faceInfos : 人脸列表信息
     * @return
     * */
    public int DetectFacesByBmp(Bitmap bitmap, ArrayList<FaceInfo> faceInfos) {
        // Bitmap input needs no size or rotation arguments; the fallback is the FACENGINE_IS_NULL
        // code.
        if (mFaceEngine != null) {
            return mFaceEngine.detectFacesByBmp(bitmap, faceInfos);
        } else {
            LogUtils.d(TAG, "detectFacesByBmp " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*Retina人脸检测
     * @ bitmap : 位图
     * @ faceInfos : 人脸列表信息
     * @return
     * */
    public int DetectFacesByBmpRetina(Bitmap bitmap, ArrayList<FaceInfo> faceInfos) {
        if (mFaceEngine != null) {
            return mFaceEngine.detectFacesByBmpRetina(bitmap, faceInfos);
        } else {
            LogUtils.d(TAG, "DetectFacesByBmpRetina " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*Nv21转换BitMap
     * @ config : 图片格式（RGB_565 / ARGB4444 /ARGB_8888）
     * @ width ：Nv21数组对于的宽度
     * @ height : Nv21数组对于的高度
     * @ rot : 旋转角度
     * @ data : 数组
     * @return
     * */
    public Bitmap Nv21ToBitmap(byte[] data, int width, int height, int rot, Bitmap.Config config) {
        if (mFaceEngine != null) {
            // config.toString() and data.length are evaluated before the engine call, so a null
            // config or null data throws NullPointerException here. This log runs only when an
            // engine exists.
            LogUtils.d(TAG, "nv21ToBitmap config is " + config.toString() + " height is " + height + " width is " + width + " dregee is " + rot + " data is " + data.length);
            // The engine receives config first and height before width, which differs from this
            // method's own argument order.
            return mFaceEngine.nv21ToBitmap(config, height, width, rot, data);
        } else {
            LogUtils.d(TAG, "nv21ToBitmap " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            // Returns null rather than an error code, so callers must null-check the bitmap.
            return null;
        }
    }

    /*Nv21转换BitMap
     * @ config : 图片格式（RGB_565 / ARGB4444 /ARGB_8888）
     * @ width ：Nv21数组对于的宽度
     * @ height : Nv21数组对于的高度
     * @ scale : 缩放比例
     * @ mode : 模式
     * @ rot : 旋转角度
     * @ data : 数组
     * @return
     * */
    public Bitmap Nv21ToBitmapByScale(byte[] data, int width, int height, int rot, float scale, int mode, Bitmap.Config config) {
        if (mFaceEngine != null) {
            LogUtils.d(TAG, "nv21ToBitmap config is " + config.toString() + " height is " + height + " width is " + width + " dregee is " + rot + " data is " + data.length);
            // Reorders the arguments as Nv21ToBitmap does, with scale and mode placed between
            // width and rot.
            return mFaceEngine.nv21ToBitmapByScale(config, height, width, scale, mode, rot, data);
        } else {
            LogUtils.d(TAG, "nv21ToBitmap " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return null;
        }
    }

    /*文件路径转换 Bitmap
     * @ config : 图片格式（RGB_565 / ARGB4444 /ARGB_8888）
     * @ path : 文件路径
     * @return
     * */
    public Bitmap PathToBitmap(Bitmap.Config config, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The config is a preference to the decoder; the decoded bitmap may still use a different
        // config.
        opt.inPreferredConfig = config;
        // This needs no engine. decodeFile returns null when the path cannot be decoded, and so
        // does this.
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        return bitmap == null ? null : Bitmap.createBitmap(bitmap);
    }

    /*提取特征值
     * @ nv21 : NV21数组
     * @ width : NV21宽
     * @ height : NV21高
     * @ rot : 旋转角度
     * @ faceInfo : 人脸信息
     * @ faceFeature : 人脸特征
     * @return
     * */
    public int ExtractFeatureByNv21(byte[] nv21, int width, int height, int rot, FaceInfo faceInfo, ArrayList<Float> faceFeature) {
        // The engine receives faceInfo first and height before width. faceFeature is the output
        // list; without an engine it is left as it was passed in.
        if (mFaceEngine != null)
            return mFaceEngine.extractFeatureByNv21(faceInfo, height, width, rot, nv21, faceFeature);
        else {
            LogUtils.d(TAG, "extractFeatureByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*提取特征值
     * @bitmap
     * @faceInfo
     * @faceFeature
     * @return
     * */
    public int ExtractFeatureByBitmap(Bitmap bitmap, FaceInfo faceInfo, ArrayList<Float> faceFeature) {
        // Bitmap variant of feature extraction, with the same FACENGINE_IS_NULL fallback.
        if (mFaceEngine != null)
            return mFaceEngine.extractFeatureByBitmap(bitmap, faceInfo, faceFeature);
        else {
            LogUtils.d(TAG, "extractFeatureByBmp " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*特征值对比
     * @features1
     * @features2
     * @return
     * */
    public float CompareFeature(float[] features1, float[] features2) {
        // The fallback score is 0, so a zero result alone does not show whether an engine ran.
        if (mFaceEngine != null)
            return mFaceEngine.compareFeature(features1, features2);
        else {
            LogUtils.d(TAG, "compareFeature " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 0;
        }
    }

    /*活体检测
     * @bitmap
     * @faceInfo
     * @return
     * */
    public float getLivenessScoreByBmp(Bitmap bitmap, FaceInfo faceInfo) {
        // The liveness fallback is also 0.
        if (mFaceEngine != null) {
            return mFaceEngine.getLivenessScoreByBmp(bitmap, faceInfo);
        } else {
            LogUtils.d(TAG, "getLivenessScoreByBmp " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 0;
        }
    }

    /*活体检测
     * @faceInfo
     * @yuv
     * @imgWidth
     * @imgHeight
     * @rotateCount
     * @ir_yuv
     * @cropX
     * @cropY
     * @cropWidth
     * @enable
     * @return
     * */
    public float getLivenessScoreByNv21(FaceInfo faceInfo, byte[] yuv, int imgWidth,int imgHeight,int rotateCount, boolean ir_yuv,float cropX,float cropY,float cropWidth, boolean enable) {
        // All ten arguments go to the engine in the order received; the fallback is 0.
        if (mFaceEngine != null) {
            return mFaceEngine.getLivenessScoreByNv21(faceInfo, yuv, imgWidth, imgHeight,rotateCount,ir_yuv,cropX,cropY,cropWidth,enable);
        } else {
            LogUtils.d(TAG, "getLivenessScoreByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 0;
        }
    }


    /*多人活体检测
     * @faceInfo
     * @imgWidth
     * @imgHeight
     * @rotateCount
     * @RGBYuv
     * @RGBCamera
     * @IRCamera
     * */
    public int mulLivenessStateByNv21(FaceInfo faceInfo, int imgWidth,int imgHeight,int rotateCount,byte[] RGBYuv,int RGBCamera, int IRCamera) {
        // Unlike the other int-returning methods, this one falls back to -1 rather than the
        // FACENGINE_IS_NULL code.
        if (mFaceEngine != null) {
            return mFaceEngine.mulLivenessStateByNv21(faceInfo, imgWidth, imgHeight,rotateCount, RGBYuv,RGBCamera, IRCamera);
        } else {
            LogUtils.d(TAG, "mulLivenessStateByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return -1;
        }
    }

    /*获取RGB和IR活体检测
     * @faceInfo
     * @RGBYuv
     * @RGBCamera
     * @imgWidth
     * @imgHeight
     * @isFront
     * */
    public float[] tanLivenessScoreByNv21(FaceInfo faceInfo, byte[] RGBYuv,int RGBCamera,int imgWidth,int imgHeight,boolean isFront ) {
        if (mFaceEngine != null) {
            return mFaceEngine.tanLivenessScoreByNv21(faceInfo, RGBYuv, RGBCamera, imgWidth, imgHeight, isFront);
        } else {
            // The log uses the getLivenessScoreByNv21 label, so lines from the two methods look
            // the same in the log.
            LogUtils.d(TAG, "getLivenessScoreByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            // A missing engine yields three zeros, as the engine gives for rejected input, not null.
            return new float[3];
        }
    }

    /*检测人脸状态
     * @yuv : NV21数组
     * @width : NV21宽
     * @height : NV21高
     * @rot : 旋转角度
     * @faceInfo : 人脸信息
     * @return
     * */
    public int DetectFaceStateByNv21(byte[] nv21, int width, int height, int rot, FaceInfo faceInfo) {
        // NV21 face-state check; the fallback is the FACENGINE_IS_NULL code.
        if (mFaceEngine != null) {
            return mFaceEngine.detectFaceStateByNv21(nv21, width, height, rot, faceInfo);
        } else {
            LogUtils.d(TAG, "detectFaceStateByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*检测人脸状态（Bitmap）
     * @bitmap : bitmap
     * @faceInfo : 人脸信息
     * @return
     * */
    public int DectectFaceStateByBitmap(Bitmap bitmap, FaceInfo faceInfo) {
        // The log labels this call detectFaceStateByBmp; the fallback code is the same as in the
        // NV21 variant.
        if (mFaceEngine != null) {
            return mFaceEngine.detectFaceStateByBitmap(bitmap, faceInfo);
        } else {
            LogUtils.d(TAG, "detectFaceStateByBmp " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*检测口罩比例
     * @bitmap : bitmap
     * @faceInfo : 人脸信息
     * @mode: 检测模式
     * @degree: 角度
     * @return
     * */
    public float detectMouthStateByBitmap(Bitmap bitmap, FaceInfo faceInfo, int mode, float degree, int width, boolean hasFaceMask) {
        // The fallback is 1, not 0; width and hasFaceMask go straight to the engine.
        if (mFaceEngine != null) {
            return mFaceEngine.detectMouthStateByBitmap(bitmap, faceInfo, mode, degree, width, hasFaceMask);
        } else {
            LogUtils.d(TAG, "DectectFaceStateByBitmap " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 1;
        }
    }

    /*QFBlurDetectByBitmap
     * @bitmap : bitmap
     * @faceInfo : 人脸信息
     * @return
     * */
    public float QFBlurDetectByBitmap(Bitmap bitmap, FaceInfo faceInfo, boolean hasFaceMask) {
        // Also falls back to 1 when no engine exists.
        if (mFaceEngine != null) {
            return mFaceEngine.qfBlurDetectByBitmap(bitmap, faceInfo, hasFaceMask);
        } else {
            LogUtils.d(TAG, "QFBlurDetectByBitmap " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 1;
        }
    }

    /*设置NativeDebug状态
     * @enable : enable
     * @return
     * */
    public int setNativeDebug(boolean enable) {
        // Acts on the engine directly, whereas setNativeDebugMode stores the flag in
        // FaceConstants; without an engine this returns 1.
        if (mFaceEngine != null) {
            return mFaceEngine.setNativeDebug(enable);
        } else {
            LogUtils.d(TAG, "setNativeDebug " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return 1;
        }
    }

    /*检测眼睛状态
     * @nv21 : nv21
     * @width : 宽
     * @height : 高
     * @rot : 角度
     * @faceInfo : 人脸信息
     * @return
     * */
    public int DetectEyesStateByNv21(byte[] nv21, int width, int height, int rot, FaceInfo faceInfo) {
        // Eye-state check on NV21 data, with the FACENGINE_IS_NULL fallback.
        if (mFaceEngine != null) {
            return mFaceEngine.detectEyesStateByNv21(nv21, width, height, rot, faceInfo);
        } else {
            LogUtils.d(TAG, "detectEyesStateByNv21 " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*检测眼睛状态（Bitmap）
     * @bitmap : bitmap
     * @faceInfo : 人脸信息
     * @return
     * */
    public int DetectEyesStateByBitmap(Bitmap bitmap, FaceInfo faceInfo) {
        if (mFaceEngine != null) {
            return mFaceEngine.detectEyesStateByBitmap(bitmap, faceInfo);
        } else {
            LogUtils.d(TAG, "detectEyesStateByBmp " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return ErrorCode.FACENGINE_IS_NULL.getErrorCode();
        }
    }

    /*disable SDK*/
    public boolean DisableSDK() {
        // Returns false when no engine exists.
        if (mFaceEngine != null) {
            return mFaceEngine.disableSdk();
        } else {
            LogUtils.d(TAG, "disableSDK " + ErrorCode.FACENGINE_IS_NULL.getErrorReason());
            return false;
        }
    }

    /*内核数*/
    public int getCores() {
        // This method and the blur methods below log at error level with the NATIVECLASS_IS_NULL
        // reason, while the earlier methods log at debug level with FACENGINE_IS_NULL; the
        // fallback here is 0.
        if (mFaceEngine != null) {
            return mFaceEngine.getCores();
        } else {
            LogUtils.e(TAG, "getCores " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0;
        }
    }

    /*获取Blur*/
    public float getBlurByNV21(byte[] nv21, int imgWidth, int imgHeight, int rotateCount, int x, int y, int width, int height, int maxBlock) {
        // x, y, width and height are separate from imgWidth and imgHeight and go to the engine
        // together with maxBlock; the fallback is 0.
        if (mFaceEngine != null) {
            return mFaceEngine.getBlurByNV21(nv21, imgWidth, imgHeight, rotateCount, x, y, width, height, maxBlock);
        } else {
            LogUtils.e(TAG, "getBlurByNV21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0;
        }
    }

    /*获取Blur（Bitmap）*/
    public float getBlurByBitmap(Bitmap bitmap, int x, int y, int width, int height, int maxBlock) {
        if (mFaceEngine != null) {
            return mFaceEngine.getBlurByBitmap(bitmap, x, y, width, height, maxBlock);
        } else {
            LogUtils.e(TAG, "getBlurByBitmap " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0f;
        }
    }

    /*RGB获取blur和Light
     * @nv21 : NV21数组
     * @width : 宽
     * @height : 高
     * @rot : 角度
     * @rect : 矩形
     * @return
     * */
    public float[] getOldBlurAndLightByNV21(byte[] nv21, int imgWidth, int imgHeight, int rotateCount, float[] rect) {
        // The fallback is null, unlike the zero-filled array from tanLivenessScoreByNv21, so
        // callers must null-check before indexing.
        if (mFaceEngine != null) {
            return mFaceEngine.getOldBlurAndLightByNV21(nv21, imgWidth, imgHeight, rotateCount, rect);
        } else {
            LogUtils.e(TAG, "getOldBlurAndLightByNV21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return null;
        }
    }

    /**
     * 根据错误码返回错误信息
     * @param errorCode 错误码
     * @return 错误信息
     */
    public String getErrorCodeReason(int errorCode) {
        // Needs no engine, so it works whether or not initialisation has happened.
        return ErrorCode.getErrorReason(errorCode);
    }

}
