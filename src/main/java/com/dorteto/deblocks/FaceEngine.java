/*
 * Wraps a native face-analysis library in a Java facade whose only state is the nativeClass
 * handle. initEngine must run first: it creates that handle, runs the static native init and
 * applies the FaceConstants tuning values. Every method that reaches the native layer first checks
 * the handle for null, then validates its own arguments, and returns an ErrorCode value, 0, -1 or
 * null instead of calling native code. Results come back two ways: as return values, or by the
 * native side filling a caller-supplied list or BaseInfo. Detection, feature extraction, init and
 * config are synchronized on the engine instance, but the liveness, occlusion, eye, compare and
 * utility calls are not.
 */
package com.dorteto.deblocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.common.FaceConstants;
import com.dorteto.deblocks.jnis.BaseInfo;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.deblocks.jnis.NativeClass;
import com.dorteto.deblocks.utils.FaceUtils;

import java.util.ArrayList;

/**
 * 引擎接口类
 */

public class FaceEngine {

    /**
     * Log tag shared by every log line in this class, so all engine messages can be filtered
     * together.
     */
    private static String tag = "FACE_SDK";

    /**
     * Set only by initEngine, and reset to null when native init fails; each native-facing method
     * treats null as "not initialised". It is public, so outside code can also reach or replace
     * it.
     */
    public NativeClass nativeClass; //封装jni 接口

    /**
     * Does no setup; the engine rejects native work until initEngine succeeds.
     */
    public FaceEngine() {

    }

    /**
     * 重置初始化参数
     */
    public synchronized void updateConfig() {
        // Without an initialised handle there is nothing to configure, so this only logs and
        // returns. Calling it before initEngine has no effect, and the settings are not stored for
        // later.
        if (nativeClass == null) {
            LogUtils.e(tag, "resetInitParameters " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return;
        }

        // Re-sends the current FaceConstants values in the same order initEngine uses. It also
        // resets the native debug switch to NATIVE_DEBUG, undoing any earlier setNativeDebug call.
        LogUtils.i(tag, "resetInitParameters CPU : " + FaceConstants.CPU + " MEMORY : " + FaceConstants.MEMORY + " MODE : " + FaceConstants.FACE_MODE);

        nativeClass.setCpuMemory(FaceConstants.CPU, FaceConstants.MEMORY);
        nativeClass.SetDectectNv21Facemode(FaceConstants.FACE_MODE);
        nativeClass.setDebugLog(FaceConstants.NATIVE_DEBUG);

        nativeClass.switchRetinaInFD(FaceConstants.RETINA_FD);
        nativeClass.setRetinaFDCpuNum(FaceConstants.RetinaCPU);
    }

    /**
     * 初始化SDK
     *
     * @param modelDir 算法模型存放目录
     * @param appPath  SD卡路径
     * @return 错误码
     */
    public synchronized int initEngine(Context context, String modelDir, String appPath) {

        // A fresh handle is created on every call and replaces any earlier one without calling
        // disable on it. It is dropped again below if init fails, so a failed re-init leaves the
        // engine uninitialised rather than on the old handle.
        nativeClass = new NativeClass();

        // init is static, so the handle's instance setters are used only after the return code
        // shows success.
        int ret = NativeClass.init(context, context.getAssets(), appPath, modelDir);

        // -8 is tested before the general negative case so it keeps its own license error code.
        // Any other negative value maps to NATIVECLASS_INIT_FAIL, and zero or any positive value
        // counts as success.
        if (ret == -8) { // 对应C层失效或者过期返回码
            nativeClass = null;
            LogUtils.e(tag, "License invalid or timeout ! code is " + ret);
            return ErrorCode.LICENSE_INVALID_OR_TIMEOUT.getErrorCode();
        } else if (ret < 0) { //对应C层初始化失败
            nativeClass = null;
            LogUtils.e(tag, "NactiveClass init fail ! code is " + ret);
            return ErrorCode.NATIVECLASS_INIT_FAIL.getErrorCode();
        }

        //自动设置下面参数
        nativeClass.setCpuMemory(FaceConstants.CPU, FaceConstants.MEMORY);
        // Same settings as updateConfig, applied here so a freshly initialised engine needs no
        // separate configuration call.
        nativeClass.SetDectectNv21Facemode(FaceConstants.FACE_MODE);
        nativeClass.setDebugLog(FaceConstants.NATIVE_DEBUG);

        nativeClass.switchRetinaInFD(FaceConstants.RETINA_FD);
        nativeClass.setRetinaFDCpuNum(FaceConstants.RetinaCPU);

        // The raw native code is logged, but callers only ever get SUCC on this path, so a
        // positive native code is not passed on.
        LogUtils.i(tag, "NactiveClass init succ ! code is " + ret);
        return ErrorCode.SUCC.getErrorCode();
    }


    /**
     * 检测多张人脸
     *
     * @param data        nv21数据
     * @param w           宽
     * @param h           高
     * @param rotation    旋转度
     * @param scale       最小人脸/短边比例
     * @param faceInfoOut 返回人脸信息
     * @return 错误码
     */

    public synchronized int detectFacesByNv21(byte[] data, int w, int h, int rotation, float scale, ArrayList<FaceInfo> faceInfoOut) {

        // The checks run in a fixed order, so when several inputs are bad the caller sees the
        // first failing one: handle, then data, then size.
        if (nativeClass == null) {
            LogUtils.e(tag, "detectFacesByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (data == null) {
            LogUtils.e(tag, "detectFacesByNv21 " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }

        // Only zero is rejected; negative sizes pass through to the native call unchanged.
        if (w == 0 || h == 0) {
            LogUtils.e(tag, "detectFacesByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }

        //默认enLarge 置为false
        boolean enLarge = false;

        // A non-zero scale is used as given. When scale is 0 the minimum face size is derived from
        // the frame's short side, so for a 640x480 frame h is smaller and the divisor is 480. When
        // h equals w, the else branch divides by w, which is the same value.
        float minSize = scale;
        if (minSize == 0) {
            if (h < w) {
                minSize = FaceConstants.FaceDecMinArea / (float) h;
            } else {
                minSize = FaceConstants.FaceDecMinArea / (float) w;
            }
        }
        // faceInfoOut is not null-checked, so a null list throws NullPointerException here.
        // Clearing first means the list holds only this frame's faces after the call.
        faceInfoOut.clear();
        // Height is passed before width here, the reverse of this method's own parameter order.
        nativeClass.faceDetectNv21(faceInfoOut, h, w, rotation, minSize, enLarge, data);
        return ErrorCode.SUCC.getErrorCode();
    }

    /**
     * 视网膜模式 卡证
     */
    public synchronized int detectFacesByNv21Retina(byte[] data, int w, int h, int rotation, float scale, ArrayList<FaceInfo> faceInfoOut) {

        // Runs the same checks and minimum-size derivation as detectFacesByNv21. Only the native
        // entry point differs.
        if (nativeClass == null) {
            LogUtils.e(tag, "detectFacesByNv21Retina " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (data == null) {
            LogUtils.e(tag, "detectFacesByNv21Retina " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }
        if (w == 0 || h == 0) {
            LogUtils.e(tag, "detectFacesByNv21Retina " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }

        //默认enLarge 置为false
        boolean enLarge = false;

        // With scale 0 the result is FaceDecMinArea divided by the shorter side. For an 800x1280
        // portrait frame, w is shorter, so the divisor is 800.
        float minSize = scale;
        if (minSize == 0) {
            if (h < w) {
                minSize = FaceConstants.FaceDecMinArea / (float) h;
            } else {
                minSize = FaceConstants.FaceDecMinArea / (float) w;
            }
        }
        faceInfoOut.clear();
        // Also passes h before w.
        nativeClass.faceDetectNv21Retina(faceInfoOut, h, w, rotation, minSize, enLarge, data);
        return ErrorCode.SUCC.getErrorCode();
    }

    /**
     * 人脸检测，批量检测
     *
     * @param bmp          人脸位图，其中只有一张或者多张人脸，旋转已经校正
     * @param faceInfoList 返回的人脸列表，与脸的顺序一样，这里不做排序
     * @return 错误码
     */

    public synchronized int detectFacesByBmp(Bitmap bmp, ArrayList<FaceInfo> faceInfoList) {

        if (nativeClass == null) {
            LogUtils.e(tag, "detectFacesByBmp " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }

        // A recycled bitmap is reported with the same code as a null one, since its pixels can no
        // longer be read.
        if (bmp == null || bmp.isRecycled()) {
            LogUtils.e(tag, "detectFacesByBmp " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }
        // The list is not null-checked. After clearing, the native call appends faces in its own
        // order, and no sorting is done here.
        faceInfoList.clear();
        nativeClass.faceDetect(bmp, faceInfoList);
        return ErrorCode.SUCC.getErrorCode();
    }

    /***
     * 视网膜模式
     * 人脸检测，批量检测
     *
     * @param bmp          人脸位图，其中只有一张或者多张人脸，旋转已经校正
     * @param faceInfoList 返回的人脸列表，与脸的顺序一样，这里不做排序
     * @return 错误码
     */

    public synchronized int detectFacesByBmpRetina(Bitmap bmp, ArrayList<FaceInfo> faceInfoList) {

        if (nativeClass == null) {
            LogUtils.e(tag, "detectFacesByBmpRetina " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }

        if (bmp == null || bmp.isRecycled()) {
            LogUtils.e(tag, "detectFacesByBmpRetina " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }
        faceInfoList.clear();

        // The Retina counterpart of faceDetect; the validation and clearing above are identical.
        nativeClass.faceDetectRetina(bmp, faceInfoList);
        return ErrorCode.SUCC.getErrorCode();
    }

    /**
     * 根据NV21数据生成图像（未实现）
     *
     * @param w       NV21的宽度
     * @param h       NV21的高度
     * @param nv21Bmp 原图
     * @return null
     */
    public Bitmap nv21ToBitmap(Bitmap.Config config, int w, int h, int rotation, byte[] nv21Bmp) {
        LogUtils.e(tag, "nv21ToBitmap Not Implemnet");
        return null;
    }

    /**
     * 功能描述: nv21转换bitmap（未实现）
     *
     * @param w        nv21的宽度
     * @param h        nv21的高度
     * @param scale    bitmap缩放值
     * @param rotation nv21的旋转角度
     * @param nv21Bmp  nv21数据
     * @return null
     */
    public Bitmap nv21ToBitmapByScale(Bitmap.Config config, int w, int h, float scale, int rotation, int algFlag, byte[] nv21Bmp) {
        LogUtils.e(tag, "nv21ToBitmapByScale Not Implemnet");
        return null;
    }

    /**
     * 特征提取，nv21特征提取
     *
     * @param faceInfoIn  人脸信息
     * @param nv21W       nv21图片宽
     * @param nv21H       nv21图片高
     * @param nv21Rotation nv21图片旋转角度
     * @param nv21Data    图片数据
     * @param featureList 返回的特征，提取失败时为空
     * @return 错误码
     */
    public synchronized int extractFeatureByNv21(FaceInfo faceInfoIn, int nv21W, int nv21H, int nv21Rotation, byte[] nv21Data, ArrayList<Float> featureList) {

        // Every rejection returns before featureList is cleared, so on these paths the caller's
        // list keeps its old contents.
        if (nativeClass == null) {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (nv21Data == null) {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }
        if (faceInfoIn == null) {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }

        if (nv21W == 0 || nv21H == 0) {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }
        // Unlike the detection methods, this one checks the output list, so a null list gives an
        // error code instead of an exception.
        if (featureList == null) {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.FEATURE_LIST_IS_NULL.getErrorReason());
            return ErrorCode.FEATURE_LIST_IS_NULL.getErrorCode();
        }
        //默认
        boolean is_front = false;

        // Cleared just before the native call, so a list that stays empty after the call can only
        // mean the native side added nothing.
        featureList.clear();
        // Width goes before height in this call, unlike the detection calls, and is_front is fixed
        // to false.
        nativeClass.faceFeatureNv21(faceInfoIn, featureList, nv21W, nv21H, nv21Rotation, is_front, nv21Data);

        // Success is judged only by whether the native side added values, not by any native return
        // code. Any non-empty list counts as success, whatever its length.
        if (featureList.size() > 0) {
            LogUtils.d(tag, "extractFeatureByNv21 " + ErrorCode.SUCC.getErrorReason());
            return ErrorCode.SUCC.getErrorCode();
        } else {
            LogUtils.e(tag, "extractFeatureByNv21 " + ErrorCode.EXTRACT_FEATURE_FAIL.getErrorReason());
            return ErrorCode.EXTRACT_FEATURE_FAIL.getErrorCode();
        }

    }

    /**
     * 特征提取，bitmap特征提取
     *
     * @param bmp         位图
     * @param faceInfoIn  人脸信息
     * @param featureList 返回的特征，提取失败时为空
     * @return 错误码
     */
    public synchronized int extractFeatureByBitmap(Bitmap bmp, FaceInfo faceInfoIn, ArrayList<Float> featureList) {

        if (nativeClass == null) {
            LogUtils.e(tag, "extractFeatureByBmp " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (bmp == null || bmp.isRecycled()) {
            LogUtils.e(tag, "extractFeatureByBmp " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }

        if (faceInfoIn == null) {
            LogUtils.e(tag, "extractFeatureByBmp " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }
        if (featureList == null) {
            LogUtils.e(tag, "extractFeatureByBmp " + ErrorCode.FEATURE_LIST_IS_NULL.getErrorReason());
            return ErrorCode.FEATURE_LIST_IS_NULL.getErrorCode();
        }
        // Cleared right before extraction so the size check below reflects only this call.
        featureList.clear();
        nativeClass.faceFeature(bmp, faceInfoIn, featureList);
        LogUtils.d(tag, "extractFeatureByBmp features " + featureList.size());

        // As in the NV21 variant, a non-empty list is the sole success test.
        if (featureList.size() > 0) {
            LogUtils.d(tag, "extractFeatureByBmp " + ErrorCode.SUCC.getErrorReason());
            return ErrorCode.SUCC.getErrorCode();
        } else {
            LogUtils.e(tag, "extractFeatureByBmp " + ErrorCode.EXTRACT_FEATURE_FAIL.getErrorReason());
            return ErrorCode.EXTRACT_FEATURE_FAIL.getErrorCode();
        }
    }

    /**
     * 特征比较
     *
     * @param feature1 长度至少为256
     * @param feature2 长度至少为256
     * @return 对比得分，出错时为0
     */

    public float compareFeature(float[] feature1, float[] feature2) {
        // Not synchronized, unlike detection and extraction. Every rejection returns 0f, so by
        // value alone a rejected call looks the same as a native score of 0.
        if (nativeClass == null) {
            LogUtils.e(tag, "compareFeature " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0f;
        }

        if (feature1 == null) {
            LogUtils.e(tag, "compareFeature featur 1 is null");
            return 0f;
        }
        if (feature2 == null) {
            LogUtils.e(tag, "compareFeature featur 2 is null");
            return 0f;
        }
        // Only a lower bound of 256 is enforced; longer arrays are passed to the native scorer
        // unchanged, and the two lengths may differ.
        if (feature1.length < 256) {
            LogUtils.e(tag, "compareFeature featur 1 length not format");
            return 0f;

        }
        if (feature2.length < 256) {
            LogUtils.e(tag, "compareFeature featur 2 length not format");
            return 0f;

        }

        // The native score is returned with no scaling or clamping.
        return nativeClass.sorce(feature1, feature2);

    }

    /**
     * 判断是什么活体
     *
     * @param faceInfo 人脸信息
     * @param nv21Data 图像数据
     * @param w        图像宽度
     * @param h        图像高度
     * @param rotation 图像旋转角度
     * @param useNpu   是否使用NPU
     * @return 三个活体分数；state=-1 时全为-1，state=1 时后两个为-10，state=2 时全为2，其他状态全为-3
     */
    public float[] tanLivenessScoreByNv21(FaceInfo faceInfo, byte[] nv21Data, int w, int h, int rotation, boolean useNpu) {

        // Starts as {0, 0, 0}. The early returns below hand this back unchanged, and 0 is none of
        // the sentinel values the switch sets, so callers can recognise rejected input.
        float[] livescore = new float[3];

        if (nativeClass == null) {
            LogUtils.e(tag, "tanLivenessScoreByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return livescore;
        }
        if (nv21Data == null) {
            LogUtils.e(tag, "tanLivenessScoreByNv21 " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return livescore;
        }
        if (faceInfo == null) {
            LogUtils.e(tag, "tanLivenessScoreByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return livescore;
        }
        if (w == 0 || h == 0) {
            LogUtils.e(tag, "tanLivenessScoreByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return livescore;
        }

        BaseInfo info = new BaseInfo();
        // Height goes before width. The native call writes up to three scores into info, and the
        // return state decides which of them are used.
        int state = nativeClass.tanLiveDetectNv21(faceInfo, info, h, w, rotation, nv21Data, useNpu);
        LogUtils.d(tag, "tanLivenessScoreByNv21 state = " + state + " score 1 = " + info.getLiveScore() + " score 2 = " + info.getLiveScore2() + " score 3 = " + info.getLiveScore3());

        // State 0 is the only case that copies all three native scores. For example, state 0 with
        // scores 0.9, 0.8 and 0.7 returns {0.9, 0.8, 0.7}, while state 1 with the same scores
        // returns {0.9, -10, -10}.
        switch (state) {
            case -1:
                livescore[0] = -1.0f;
                livescore[1] = -1.0f;
                livescore[2] = -1.0f;
                break;
            case 0:
                livescore[0] = info.getLiveScore();
                livescore[1] = info.getLiveScore2();
                livescore[2] = info.getLiveScore3();
                break;
            case 1:
                livescore[0] = info.getLiveScore();
                livescore[1] = -10.0f;
                livescore[2] = -10.0f;
                break;
            case 2:
                livescore[0] = 2.0f;
                livescore[1] = 2.0f;
                livescore[2] = 2.0f;
                break;
            // Any state not listed, including negatives other than -1, becomes {-3, -3, -3}, so an
            // unknown native state can't be mistaken for a score.
            default:
                livescore[0] = -3.0f;
                livescore[1] = -3.0f;
                livescore[2] = -3.0f;
                break;

        }

        return livescore;
    }

    /**
     * 活体检测 对外提供组合活体
     *
     * @param faceData    人脸数据，框已在帧坐标里（一张人脸）
     * @param w           图像宽度
     * @param h           图像高度
     * @param rotateCount 图像旋转角度；框已按它换算，不再传给算法
     * @param data        NV21
     * @param frames      多帧检测帧数（ConfigLib.mul_detect_frames），传作 frameType
     * @param threshold   判为活体所需帧数（ConfigLib.mul_threshold），传作 detctMode
     * @return 活体状态，未初始化时为-1
     */
    public int mulLivenessStateByNv21(FaceInfo faceData, int w, int h, int rotateCount, byte[] data, int frames, int threshold) {

        // Before init it gives -1, as FaceManager does without an engine. Otherwise passed straight
        // through with no argument checks. Unlike the other NV21 calls, width goes before height
        // here. One face record goes in, so faceNumber is 1.
        if (nativeClass == null) {
            LogUtils.e(tag, "mulLivenessStateByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return -1;
        }
        return nativeClass.multiLiveDetectNv21(faceData, 1, w, h, data, frames, threshold);
    }

    /**
     * 活体检测nv21
     *
     * @param faceInfo   人脸数据
     * @param nv21Data   图片数据
     * @param w          nv21图片的宽度
     * @param h          nv21图片的高度
     * @param rotation   图像的旋转角度
     * @param is_front   是否为前置
     * @param rgb_thr    RGB的阈值
     * @param ir_thr     IR的阈值
     * @param silent_thr 静默活体的阈值
     * @param use_npu    RGB活体检测是否使用NPU
     * @return 分数，出错时为0
     */

    public float getLivenessScoreByNv21(FaceInfo faceInfo, byte[] nv21Data, int w, int h, int rotation, boolean is_front, float rgb_thr,
                                        float ir_thr, float silent_thr, boolean use_npu) {

        // Rejected input and an uninitialised SDK return 0f, the same value a converted score of
        // exactly 1 or -1 would produce.
        if (nativeClass == null) {
            LogUtils.e(tag, "getLivenessScoreByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0f;
        }
        if (nv21Data == null) {
            LogUtils.e(tag, "getLivenessScoreByNv21 " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return 0f;
        }
        if (faceInfo == null) {
            LogUtils.e(tag, "getLivenessScoreByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return 0f;
        }

        if (w == 0 || h == 0) {
            LogUtils.e(tag, "getLivenessScoreByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return 0f;
        }

        BaseInfo info = new BaseInfo();
        // The native state is logged but does not change the result; only the first score in info
        // is used.
        int state = nativeClass.generalLiveNv21(faceInfo, info, h, w, rotation, nv21Data, is_front, rgb_thr, ir_thr, silent_thr, use_npu);

        // 获取float类型活体分
        float livescore = info.getLiveScore();
        // 新旧活体同分规则转换
        if (livescore != 100f) {
            // 置反，并取绝对值
            livescore = Math.abs(1 - Math.abs(livescore));
        }

        // The conversion above flips each score around 1 after dropping its sign. For example, 0.3
        // and -0.3 both become 0.7, 1.5 becomes 0.5, 0 becomes 1, and exactly 100 is kept as 100.
        // The log shows the raw and converted values side by side.
        LogUtils.d(tag, "getLivenessScoreByNv21 state = " + state + " score = " + info.getLiveScore() + "===== newLiveScore = " + livescore);
        return livescore;

    }

    /**
     * 活体检测rgb
     *
     * @param nv21Bmp  位图
     * @param faceInfo 人脸数据
     * @return 活体分数，出错时为0
     */

    public float getLivenessScoreByBmp(Bitmap nv21Bmp, FaceInfo faceInfo) {

        if (nativeClass == null) {
            LogUtils.e(tag, "getLivenessScoreByBmp " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0f;
        }
        if (nv21Bmp == null || nv21Bmp.isRecycled()) {
            LogUtils.e(tag, "getLivenessScoreByBmp " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return 0f;
        }

        if (faceInfo == null) {
            LogUtils.e(tag, "getLivenessScoreByBmp " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return 0f;
        }

        BaseInfo info = new BaseInfo();
        // Unlike the NV21 variant, the bitmap score is returned raw, with no flip around 1. The
        // two methods' results therefore follow different scales.
        int state = nativeClass.generalLiveRgb(nv21Bmp, faceInfo, info);
        LogUtils.d(tag, "getLivenessScoreByBmp state = " + state + " score = " + info.getLiveScore());
        return info.getLiveScore();

    }


    /**
     * 遮挡检测
     *
     * @param nv21Data 图片
     * @param w        nv21图片的宽度
     * @param h        nv21图片的高度
     * @param rotation 图像旋转角度
     * @param faceInfo 人脸数据
     * @return 遮挡状态或错误码
     */
    public int detectFaceStateByNv21(byte[] nv21Data, int w, int h, int rotation, FaceInfo faceInfo) {

        // Fixed to false, so the caller cannot choose the front-camera mode for occlusion checks.
        boolean is_front = false;

        if (nativeClass == null) {
            LogUtils.e(tag, "detectFaceStateByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (nv21Data == null) {
            LogUtils.e(tag, "detectFaceStateByNv21 " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }

        if (faceInfo == null) {
            LogUtils.e(tag, "detectFaceStateByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }

        if (w == 0 || h == 0) {
            LogUtils.e(tag, "detectFaceStateByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }
        // The native result is returned as-is and shares the int return with the ErrorCode codes
        // above. Height goes before width.
        return nativeClass.coverFaceNv21(faceInfo, h, w, rotation, is_front, nv21Data);
    }

    /**
     * 遮挡检测
     *
     * @param bmp      位图
     * @param faceInfo faceInfo 人脸数据
     * @return 遮挡状态或错误码
     */
    public int detectFaceStateByBitmap(Bitmap bmp, FaceInfo faceInfo) {

        // Same order of checks as the NV21 variant, minus the size check, since the bitmap carries
        // its own dimensions.
        if (nativeClass == null) {
            LogUtils.e(tag, "detectFaceStateByBmp " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (bmp == null || bmp.isRecycled()) {
            LogUtils.e(tag, "detectFaceStateByBmp " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }
        if (faceInfo == null) {
            LogUtils.e(tag, "detectFaceStateByBmp " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }
        // The native occlusion result is passed straight through, as in the NV21 variant.
        return nativeClass.coverFace(bmp, faceInfo);
    }

    /**
     * 嘴巴状态检测（未实现）
     *
     * @param bmp      位图
     * @param faceInfo faceInfo 人脸数据
     * @return -1
     */


    public float detectMouthStateByBitmap(Bitmap bmp, FaceInfo faceInfo, int index, float thr, int blend_num, boolean is_visible) {
        LogUtils.e(tag, "detectMouthStateByBitmap Not Implemnet");
        return -1.0f;
    }


    /**
     * 算法 log开关
     *
     * @param openOrClose true 打开log，false 关闭log
     * @return 0 或错误码
     */
    public int setNativeDebug(boolean openOrClose) {
        // This change lasts only until the next updateConfig or initEngine, which both reset the
        // switch to FaceConstants.NATIVE_DEBUG.
        if (nativeClass == null) {
            LogUtils.e(tag, "setNativeDebug " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        nativeClass.setDebugLog(openOrClose);
        return 0;
    }


    /**
     * 人脸模糊检测（未实现）
     *
     * @param bmp      位图
     * @param faceInfo 人脸数据
     * @param useNpu   是否使用npu
     * @return -1
     */

    public float qfBlurDetectByBitmap(Bitmap bmp, FaceInfo faceInfo, boolean useNpu) {
        LogUtils.e(tag, "QFBlurDetectByBitmap Not Implemnet");
        return -1.0f;
    }


    /***
     *  睁眼闭眼 状态
     * @param rgb          原图
     * @param w            宽
     * @param h            高
     * @param rotation     旋转角度
     * @param faceInfo     人脸数据
     * @return 眼睛状态或错误码
     */
    public int detectEyesStateByNv21(byte[] rgb, int w, int h, int rotation, FaceInfo faceInfo) {

        if (nativeClass == null) {
            LogUtils.e(tag, "detectEyesStateByNv21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (rgb == null) {
            LogUtils.e(tag, "detectEyesStateByNv21 " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }
        if (faceInfo == null) {
            LogUtils.e(tag, "detectEyesStateByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }

        if (w == 0 || h == 0) {
            LogUtils.e(tag, "detectEyesStateByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }


        // FaceUtils derives the eye region size from faceInfo: x holds the width and y the height,
        // and both go to the native eye check.
        Point point = FaceUtils.getEyesWidthAndHeight(faceInfo);

        LogUtils.i(tag, "detectEyesStateByNv21 eye width is " + point.x + " height is " + point.y);

        // Height goes before width, and the front-camera flag is fixed to false. The native eye
        // state is returned unchanged.
        return nativeClass.eyeStatusNv21(faceInfo, point.x, point.y, h, w, rotation, false, rgb);
    }

    /***
     *  睁眼闭眼
     * @param bitmap          原图
     * @param faceInfo        人脸数据
     * @return 眼睛状态或错误码
     */

    public int detectEyesStateByBitmap(Bitmap bitmap, FaceInfo faceInfo) {

        if (nativeClass == null) {
            LogUtils.e(tag, "detectEyesStateByBmp " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return ErrorCode.NATIVECLASS_IS_NULL.getErrorCode();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.e(tag, "detectEyesStateByBmp " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }
        if (faceInfo == null) {
            LogUtils.e(tag, "detectEyesStateByBmp " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }

        // The eye size is computed the same way as in the NV21 variant, so both paths give the
        // native side the same region for a given face.
        Point point = FaceUtils.getEyesWidthAndHeight(faceInfo);

        LogUtils.i(tag, "detectEyesStateByNv21 eye width is " + point.x + " height is " + point.y);

        // Returns the native eye state directly; a value here may need telling apart from the
        // ErrorCode codes above.
        return nativeClass.eyeStatus(bitmap, faceInfo, point.x, point.y);
    }


    /***
     * 禁用SDK
     * @return 是否成功
     */

    public boolean disableSdk() {
        // disable is called on the handle, but the handle is kept. Later calls still pass the null
        // check and reach the native layer.
        if (nativeClass != null) {
            nativeClass.disable();
            return true;
        } else {
            LogUtils.e(tag, "disableSDK " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return false;
        }

    }

    /***
     *  获得CPU数量
     * @return CPU数量，出错时为0
     */

    public int getCores() {
        // Returns 0 without an engine, so a result of 0 means either no handle or a native count
        // of zero.
        if (nativeClass != null) {
            return nativeClass.getCores();
        } else {
            LogUtils.e(tag, "getCores " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return 0;
        }
    }

    /**
     * 判别nv21图像是否模糊（未实现）
     *
     * @param nv21Data nv21图像
     * @param w        nv21图像宽度
     * @param h        nv21图像高度
     * @param rotation nv21图像旋转角度
     * @param x        image区域x
     * @param y        image区域y
     * @param nwidth   image区域宽度
     * @param nheight  image区域高度
     * @param flag     摄像头标志
     * @return -1
     */

    public float getBlurByNV21(byte[] nv21Data, int w, int h, int rotation, int x, int y, int nwidth, int nheight, int flag) {
        LogUtils.e(tag, "getBlurByNV21 Not Implemnet");
        return -1.0f;
    }

    /**
     * 判别rgb图像是否模糊（未实现）
     *
     * @param bitmap  rgb图像
     * @param x       image区域x
     * @param y       image区域y
     * @param nwidth  image区域宽度
     * @param nheight image区域高度
     * @param flag    摄像头标志
     * @return -1
     */
    public float getBlurByBitmap(Bitmap bitmap, int x, int y, int nwidth, int nheight, int flag) {
        LogUtils.e(tag, "getBlurByBitmap Not Implemnet");
        return -1.0f;
    }


    /**
     * Only the handle is checked. nv21Data and v go to native code unvalidated, height goes before
     * width, and the front-camera flag is fixed to false. Without an engine the result is null,
     * not an empty array.
     */
    public float[] getOldBlurAndLightByNV21(byte[] nv21Data, int width, int height, int rotation, float v[]) {
        if (nativeClass != null) {
            return nativeClass.getOldBlurAndLightByNV21(height, width, rotation, false, nv21Data, v);
        } else {
            LogUtils.e(tag, "getOldBlurAndLightByNV21 " + ErrorCode.NATIVECLASS_IS_NULL.getErrorReason());
            return null;
        }
    }
}
