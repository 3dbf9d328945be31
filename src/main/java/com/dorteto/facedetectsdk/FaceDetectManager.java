/*
 * Gives the face SDK one static entry point: most calls check WrapManagerHandle.INIT_FLAG,
 * validate their arguments, then forward to an interface held by the WrapManagerHandle singleton
 * for init, detection, registration, recognition or database work. Database calls turn the
 * caller's dbName into a database name and feature store names through Constants. They need the
 * DbManager handle and the FeatureToolCache store for those names to exist already, plus the mask
 * store while ConfigLib.isMaskMode is on. Overloads without a dbName use "ATT_DB". Depending on
 * the method, a failure comes back as null, false, 0, -1, -1000, a Status, or a listener error.
 */
package com.dorteto.facedetectsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorteto.adv.library.verifylicense.VLUtils;
import com.dorteto.adv.library.verifylicense.VListener;
import com.dorteto.base.DortetoManager;
import com.dorteto.base.module.log.LogUtils;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.FaceConstants;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.RegisterBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.facedetectsdk.listener.DebugRecognizeListener;
import com.dorteto.facedetectsdk.listener.DetectListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureMaskListener;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;
import com.dorteto.facedetectsdk.listener.NetListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;
import com.dorteto.facedetectsdk.listener.RegisterListener;
import com.dorteto.facedetectsdk.listener.UpdateUserListener;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.init.InitUtils;
import com.dorteto.module.attdb.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every method is static, and the only field is the log tag. Settings
 * live in the static fields of Constants and ConfigLib, and the working objects sit behind
 * WrapManagerHandle, so every call made here in a process shares them.
 */
public class FaceDetectManager {
    /**
     * Used as the tag for every LogUtils call in this class, so filtering the log on this one
     * string shows every rejection made here.
     */
    public static final String HEAD = "FaceDetectManager";
    /**
     * 功能: 默认初始化, 弃用
     * 调用反馈：
     * Status 初始化的状态
     *
     * @see #setDebug(boolean)
     * @see #initDb(java.lang.String)
     */
    @Deprecated
    public static Status init(Context context){
        // Unlike the callback overloads, this one hands back the Status from the init interface
        // directly, so the caller learns the outcome on its own thread when the call returns.
        return WrapManagerHandle.getInstance().init(context);
    }

    /**
     * 功能: 初始化sdk
     *
     * @see #setDebug(boolean)
     * @see #initDb(java.lang.String)
     */
    public static void init(Context context, InitSDKCallback callback){
        // Returns at once and reports the outcome through callback. Calls guarded by INIT_FLAG
        // keep failing with NoInitialization until WrapManagerHandle sets that flag, so wait for
        // the callback before making them.
        WrapManagerHandle.getInstance().init(context, callback);
    }

    /**
     * Same as the two-argument init, but a license string goes to WrapManagerHandle as well.
     * Nothing here checks the string for null or format; it is forwarded as given.
     */
    public static void init(Context context, String license, InitSDKCallback callback){
        WrapManagerHandle.getInstance().init(context, license, callback);
    }

    /**
     * Makes no INIT_FLAG check, so it may be called before any init overload, for example to
     * decide which init to use.
     */
    public static boolean isLicenseVersion(){
        return WrapManagerHandle.getInstance().isLicenseVersion();
    }

    /**
     * Also has no INIT_FLAG check. The Context goes straight to WrapManagerHandle and the boolean
     * answer is returned unchanged.
     */
    public static boolean isLicensed(Context context){
        return WrapManagerHandle.getInstance().isLicensed(context);
    }

    /**
     * 初始化数据库
     *
     * @param name 数据库名
     * @return 是否成功，未初始化sdk时返回false
     */
    public static boolean initDb(String name){
        // Needs INIT_FLAG because the init interface is reached through WrapManagerHandle. The
        // name goes to initDb as given. The data methods below pass their dbName through
        // Constants.getDbName, getFeatureName and getFeatureMaskName before they look up the
        // DbManager handle and FeatureToolCache stores.
        if (!WrapManagerHandle.INIT_FLAG) {
            LogUtils.e(HEAD, "init db fail : " + Status.NoInitialization);
            return false;
        }
        return WrapManagerHandle.getInstance().getFaceInitInterFace().initDb(name);
    }


    /**
     * 功能： yuv转bitmap
     * 使用须知：数据长度需为 宽 * 高 * 1.5
     * 调用反馈：
     * Bitmap 转换后的bitmap，失败返回null
     *
     */
    public static Bitmap yuvToBitmap(byte[] dataIn, int width, int height)
    {
        // Returns null both when the SDK is not initialised and when the frame is invalid. The log
        // line is the only way to tell the two cases apart.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "yuv 2 bitmap fail : " + Status.NoInitialization);
            return null;
        }
        // The length must match a 4:2:0 frame: a full-size luma plane plus half that much chroma.
        // For 640x480 that is 307200 + 153600 = 460800 bytes. width * height is an int product,
        // widened to double only for the multiply by 1.5. A frame whose pixel count is odd, such
        // as 3x3 giving 13.5, can never match an integer length.
        if (dataIn == null || dataIn.length == 0
                || width == 0
                || height == 0
                || dataIn.length != width * height * 1.5)
        {
            // A null array is logged as size 0, so the log shows length, width and height for
            // every rejected frame without risking a second null access.
            LogUtils.e(HEAD, "yuv 2 bitmap fail : " + Status.ParameterError + " data size = "
                + (dataIn == null ? 0 : dataIn.length) + " w = " + width + " h = " + height);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().yuvToBitmap(dataIn, width, height);
    }

    /**
     * 功能： yuv按比例转bitmap
     * 使用须知：数据长度需为 宽 * 高 * 1.5，比例取值0到1
     * 调用反馈：
     * Bitmap 转换后的bitmap，失败返回null
     *
     */
    public static Bitmap yuvToBitmapByScale(byte[] dataIn, int width, int height, float scaleRate)
    {
        // Same init rule as yuvToBitmap. Returns null before the frame or the rate is looked at.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "yuv 2 bitmap fail : " + Status.NoInitialization);
            return null;
        }
        // scaleRate is accepted over the closed range 0 to 1. Both 0 and 1.0 pass, while 1.2 or
        // -0.1 fail. The frame-size rule is the same 1.5 times width times height as the unscaled
        // conversion.
        if (dataIn == null || dataIn.length == 0
                || width == 0
                || height == 0
                || dataIn.length != width * height * 1.5
                || scaleRate > 1 || scaleRate < 0)
        {
            LogUtils.e(HEAD, "yuv 2 bitmap fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + width + " h = " + height + " rate = " + scaleRate);
            return null;
        }
        // This ignores ConfigLib.picScaleRate. Only the scaleRate argument reaches the detect
        // interface, so setScaleRate has no effect on this call.
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().yuvToBitmapByScale(dataIn, width, height, scaleRate);
    }

    /**
     * 功能：比较两个特征
     * 使用须知：比较两个特征的相似度
     * 注意事项：未初始化或特征为null时返回0
     *
     * @param feature1 特征输入1
     * @param feature2 特征输入2
     * @return float 两个特征的相似度
     */
    public static float compareFeature(float[] feature1, float[] feature2)
    {
        // Returns 0 on every local failure, which a caller cannot tell apart from a genuine score
        // of 0. The two arrays are only null-checked here; unlike the query methods, their lengths
        // are not compared with Constants.FEATURE_LENGTH.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "compare feature fail : " + Status.NoInitialization);
            return 0;
        }
        if (feature1 == null || feature2 == null)
        {
            LogUtils.e(HEAD, "compare feature fail : " + Status.ParameterError);
            return 0;
        }
        // Both arrays go to the detect interface unchanged; the similarity it returns is passed
        // straight back.
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().compareFeature(feature1, feature2);
    }

    /**
     * 功能：提取人脸特征
     * 使用须知：从bitmap中提取人脸特征
     *
     * @param faceBmp    提取人脸特征的bitmap
     * @param detectBean 提取人脸的标识
     * @return float[] 输出的特征队列，失败返回null
     */
    public static float[] extractFeature(Bitmap faceBmp, DetectBean detectBean)
    {
        // Returns null on any failure, whether before the call or, per the javadoc, from the
        // detect interface. Callers must null-check before using the array, for example before
        // comparing or registering it.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extract feature fail : " + Status.NoInitialization);
            return null;
        }
        if (faceBmp == null || detectBean == null)
        {
            LogUtils.e(HEAD, "extract feature fail : " + Status.ParameterError);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFeature(faceBmp, detectBean);
    }

    /**
     * 功能：提取人脸口罩特征
     * 使用须知：从bitmap中提取人脸口罩特征
     *
     * @param faceBmp    提取人脸口罩特征的bitmap
     * @param detectBean 提取人脸的标识
     * @return float[] 输出的特征队列，失败返回null
     */
    public static float[] extractFeatureMask(Bitmap faceBmp, DetectBean detectBean)
    {
        // Same checks and null result as extractFeature. Only the interface method differs, so the
        // mask and plain paths share the same init and argument rules.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extract feature mask fail : " + Status.NoInitialization);
            return null;
        }
        if (faceBmp == null || detectBean == null)
        {
            LogUtils.e(HEAD, "extract feature mask fail : " + Status.ParameterError);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFeatureMask(faceBmp, detectBean);
    }

    /**
     * 功能：提取人脸特征和口罩特征
     * 使用须知：从bitmap中提取人脸特征
     *
     * @param faceBmp    提取人脸特征和口罩特征的bitmap
     * @param detectBean 提取人脸的标识
     * @return float[][] 输出的特征队列，失败返回null
     */
    public static float[][] extractFeatureAndFeatureMask(Bitmap faceBmp, DetectBean detectBean)
    {
        // Returns a nested array from one extraction rather than making two calls. It is null when
        // init or the null checks fail, before any work is done.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extract feature and featureMask fail : " + Status.NoInitialization);
            return null;
        }
        if (faceBmp == null || detectBean == null)
        {
            LogUtils.e(HEAD, "extract feature and featureMask fail : " + Status.ParameterError);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFeatureAndFeatureMask(faceBmp, detectBean);
    }

    /**
     * 功能： 检测人脸
     * 使用须知：检测结果通过callback返回
     * 关联方法：
     * detectFace(byte[] dataIn, int w, int h, DetectListener callback), detectFace(byte[] dataIn, int w, int h)
     *
     * @param inbmp    检测图片
     * @param callback 检测回调
     */
    public static void detectFace(Bitmap inbmp, DetectListener callback)
    {
        // callback is called directly on both error paths, so it must not be null. Those errors
        // are delivered synchronously on the caller's thread before this method returns; only the
        // forwarded detection decides its own threading.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "detect face bmp fail : " + Status.NoInitialization);
            callback.onError(Status.NoInitialization, "Not Init SDK");
            return;
        }
        // Only null is rejected here. Recycled bitmaps are not checked by this overload, unlike
        // checkFace and getBlurByBitmap.
        if (inbmp == null)
        {
            LogUtils.e(HEAD, "detect face bmp fail : " + Status.ParameterError);
            callback.onError(Status.ParameterError, "Detect Face Input Bitmap is Null");
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().detectFace(inbmp, callback);
    }


    /**
     * Frame variant of the callback detection. The same 1.5 times w times h size rule applies; a
     * mismatch is reported as ParameterError through callback with a fixed message. The measured
     * sizes go only to the log.
     */
    public static void detectFace(byte[] dataIn, int w, int h, DetectListener callback)
    {
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "detect face nv21 fail : " + Status.NoInitialization);
            callback.onError(Status.NoInitialization, "Not Init SDK");
            return;
        }
        if (dataIn == null || dataIn.length == 0 || w == 0 || h == 0 || dataIn.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "detect face nv21 fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + w + " h = " + h);
            callback.onError(Status.ParameterError, "Detect Face Input nv21 is error");
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().detectFace(dataIn, w, h, callback);
    }

    //根据视频帧，检测人脸，失败返回null
    public static FaceInfo detectFace(byte[] dataIn, int w, int h)
    {
        // Synchronous frame variant. It returns null for not-initialised, bad frame size, or
        // whatever null the detect interface returns, so a null result alone does not tell no-face
        // from bad input.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "detect2 face nv21 fail : " + Status.NoInitialization);
            return null;
        }
        if (dataIn == null || dataIn.length == 0 || w == 0 || h == 0 || dataIn.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "detect2 face nv21 fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + w + " h = " + h);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().detectFace(dataIn, w, h);
    }

    //未实现，始终返回null
    public static FaceInfo detectFaceRetina(byte[] dataIn, int w, int h){
        LogUtils.e(HEAD, "Not Implement");
        return null;
    }

    /**
     * 功能：单帧数据质量检测
     * 使用须知：质量检测，返回单帧数据质量状态
     *
     * @param bmp 检测图片
     * @param detectBean 检测参数
     * @return Status 检测结果
     */
    public static Status checkFace(Bitmap bmp, DetectBean detectBean)
    {
        // Returns NoInitialization or ParameterError from here and any other Status from the
        // detect interface. Unlike the detection overloads it also rejects recycled bitmaps, so a
        // bitmap freed by the caller never reaches the native check.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "check face bmp fail : " + Status.NoInitialization);
            return Status.NoInitialization;
        }
        if (bmp == null || detectBean == null || bmp.isRecycled())
        {
            LogUtils.e(HEAD, "check face bmp fail : " + Status.ParameterError);
            return Status.ParameterError;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().checkFace(bmp, detectBean);
    }

    /**
     * 功能：单帧nv21数据质量检测
     * 使用须知：质量检测，返回单帧数据质量状态
     *
     * @param dataIn     检测数据
     * @param w          图片的宽
     * @param h          图片的高
     * @param detectBean 检测参数
     * @return Status 检测结果
     */
    public static Status checkFace(byte[] dataIn, int w, int h, DetectBean detectBean)
    {
        // Frame variant of checkFace. The frame size follows the same 1.5 times w times h rule,
        // and the Status from the detect interface is returned unchanged.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "check face nv21 fail : " + Status.NoInitialization);
            return Status.NoInitialization;
        }
        if (dataIn == null || dataIn.length == 0 || w == 0 || h == 0 || dataIn.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "check face nv21 fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + w + " h = " + h);
            return Status.ParameterError;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().checkFace(dataIn, w, h, detectBean);
    }

    /**
     * 功能： 获取图片模糊度
     * 使用须知：检测图片的模糊度
     * 调用反馈：模糊度，失败返回-1
     *
     * @param bmp        检测图片
     * @param detectBean 检测参数
     * @return 模糊度
     */
    public static float getBlurByBitmap(Bitmap bmp, DetectBean detectBean)
    {
        // -1 is the failure value for init, null input or a recycled bitmap. Callers should treat
        // any negative result as "no measurement" rather than as a blur value.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "get blur bmp fail : " + Status.NoInitialization);
            return -1;
        }
        if (bmp == null || detectBean == null || bmp.isRecycled())
        {
            LogUtils.e(HEAD, "get blur bmp fail : " + Status.ParameterError);
            return -1;
        }
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().getBlurByBitmap(bmp, detectBean);
    }

    /**
     * @description：获得人脸的活体得分，失败返回-1000
     */
    @Deprecated
    public static float getLivenessScore(byte[] data, int w, int h, int degree, int openTime, DetectBean detectBean)
    {
        // -1000 marks failure here, chosen apart from the -1 used by getBlurByBitmap. Both data
        // and detectBean must be non-null, and the frame must match the 1.5 size rule.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "getLivenessScore fail : " + Status.NoInitialization);
            return -1000f;
        }
        if (data == null || detectBean == null || data.length == 0 || w == 0 || h == 0 || data.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "getLivenessScore fail : " + Status.ParameterError + " data size = "
                    + (data == null ? 0 : data.length) + " w = " + w + " h = " + h);
            return -1000f;
        }
        // The interface takes detectBean first and openTime before degree, the opposite order of
        // the two ints in this signature. Keep them matched by name when editing, because swapping
        // them still compiles.
        return WrapManagerHandle.getInstance().getFaceDetectInterFace().getLivenessScore(detectBean, data, w, h, openTime, degree);
    }

    /**
     * 功能：异步提取人脸特征
     * 使用须知：从bitmap中提取人脸特征
     *
     * @param faceBmp  提取人脸特征的bitmap
     * @param listener 提取结果回调
     */
    public static void extractFeatureASync(Bitmap faceBmp, ExtractFeatureListener listener)
    {
        // listener must be non-null, since the two early errors call onError on it directly and
        // synchronously. No DetectBean is taken, so the extract interface has to find the face in
        // faceBmp by itself.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extractFeatureASync fail : " + Status.NoInitialization);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (faceBmp == null)
        {
            LogUtils.e(HEAD, "extractFeatureASync fail : " + Status.ParameterError);
            listener.onError(Status.ParameterError);
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFaceFeatureASync(faceBmp, listener);
    }

    /**
     * 功能：异步提取人脸口罩特征
     * 使用须知：从bitmap中提取人脸口罩特征
     *
     * @param faceBmp  提取人脸特征的bitmap
     * @param listener 提取结果回调
     */
    public static void extractFeatureMaskASync(Bitmap faceBmp, ExtractFeatureListener listener)
    {
        // Mirrors extractFeatureASync with the same listener type. Only the interface method
        // chosen differs between the mask and plain asynchronous extractions.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extractFeatureASync fail : " + Status.NoInitialization);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (faceBmp == null)
        {
            LogUtils.e(HEAD, "extractFeatureASync fail : " + Status.ParameterError);
            listener.onError(Status.ParameterError);
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFaceFeatureMaskASync(faceBmp, listener);
    }

    /**
     * 功能：异步提取人脸特征和口罩特征
     * 使用须知：从bitmap中提取人脸特征
     *
     * @param faceBmp  提取人脸特征的bitmap
     * @param listener 提取结果回调
     */
    public static void extractFeatureAndFeatureMaskASync(Bitmap faceBmp, ExtractFeatureMaskListener listener)
    {
        // Uses ExtractFeatureMaskListener rather than ExtractFeatureListener, so one callback type
        // carries the result of both extractions. Early failures still arrive synchronously
        // through onError.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "extractFeatureAndFeatureMaskASync fail : " + Status.NoInitialization);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (faceBmp == null)
        {
            LogUtils.e(HEAD, "extractFeatureAndFeatureMaskASync fail : " + Status.ParameterError);
            listener.onError(Status.ParameterError);
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().extractFeatureAndFeatureMaskASync(faceBmp, listener);
    }

    /**
     * 功能：红外活体检测
     * 使用须知：检测nv21数据中的人脸并判断是否是活体
     * 注意事项：sdk不支持红外时回调错误码1008
     *
     * @param listener 活体检测状态回调
     */
    public static void detectInfraredLiveness(byte[] dataIn, int w, int h, int rotation, InfraredLiveListener listener)
    {
        // Reports errors as plain int codes rather than Status values: 1006 for not initialised,
        // 1007 for a bad frame and 1008 for no infrared support. The init check must come first
        // because the support flag is read only after validation.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "detectInfraredLiveness nv21 fail : " + Status.NoInitialization);
            listener.onError(1006, "Not Init SDK");
            return;
        }
        // Because the frame check runs before the support check, a bad frame on an SDK without
        // infrared support gets 1007, not 1008. Only valid frames ever reach the support test.
        if (dataIn == null || dataIn.length == 0 || w == 0 || h == 0 || dataIn.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "detectInfraredLiveness nv21 fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + w + " h = " + h);
            listener.onError(1007, "detectInfraredLiveness Input nv21 is error");
            return;
        }

        // Constants.SDK_SUPPORT_INFRARED_LIVENESS is a static flag in Constants. When it is false,
        // no frame reaches detectInfraredLive. rotation is never validated and goes to the
        // interface as given.
        if (!Constants.SDK_SUPPORT_INFRARED_LIVENESS)
        {
            LogUtils.e(HEAD, "detectInfraredLiveness nv21 fail : " + Status.SDKNotSupportInfrared);
            listener.onError(1008, "detectInfraredLiveness nv21 fail : " + Status.SDKNotSupportInfrared);
            return;
        }
        WrapManagerHandle.getInstance().getFaceDetectInterFace().detectInfraredLive(dataIn, w, h, rotation, listener);
    }

    /**
     * 功能：新增人脸
     * 使用须知：注册所需的人脸信息
     *
     * @param dbName     数据库
     * @param faceBmp    注册人脸图片
     * @param detectBean        检测接口传入参数
     * @param registerBean    注册信息
     * @param listener   注册事件监听
     */
    public static void registerUser(String dbName, Bitmap faceBmp, DetectBean detectBean, RegisterBean registerBean, RegisterListener listener)
    {
        // listener must be non-null, because every error path calls onError directly. The image
        // overload requires faceBmp, detectBean, registerBean and a registerBean name that
        // TextUtils.isEmpty accepts as non-empty. A null name fails the same way as a missing
        // bitmap.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "register user fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (faceBmp == null || detectBean == null || registerBean == null || TextUtils.isEmpty(registerBean.getName()))
        {
            LogUtils.e(HEAD, "register user fail : " + Status.ParameterError + " db : " + dbName);
            listener.onError(Status.ParameterError);
            return;
        }
        // All database operations check in the same order: SDK init, then arguments, then the
        // database handle for the derived db name, then the feature store, then the mask feature
        // store in mask mode. The first failed step decides which Status is logged; here the
        // listener gets it too.
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "register user fail : " + Status.DbInitError + " db : " + dbName);
            listener.onError(Status.DbInitError);
            return;
        }
        // The feature store name comes from Constants.getFeatureName, computed from the raw dbName
        // here, the same way as in the forward below. That keeps the checked store and the used
        // store identical.
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "register user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onError(Status.FeatureInitError);
            return;
        }
        // The mask store is checked only while ConfigLib.isMaskMode is on. Turning mask mode on
        // after registering users therefore makes this call fail with FeatureInitError until the
        // mask store for the name exists.
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "register user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onError(Status.FeatureInitError);
                return;
            }
        }
        // The register interface receives only the derived database and feature names, never the
        // raw dbName or the mask store name.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .registerUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), faceBmp, detectBean, registerBean, listener);
    }

    /**
     * 功能：新增人脸，使用默认数据库
     *
     * @param faceBmp    注册人脸图片
     * @param detectBean        检测接口传入参数
     * @param registerBean    注册信息
     * @param listener   注册事件监听
     */
    public static void registerUser(Bitmap faceBmp, DetectBean detectBean, RegisterBean registerBean, RegisterListener listener){
        // "ATT_DB" takes the same path as a caller's name, so the default database is still
        // resolved through Constants.getDbName and Constants.getFeatureName.
        registerUser("ATT_DB", faceBmp, detectBean, registerBean, listener);
    }

    /**
     * 功能：重载,使用nv21数据新增人脸
     * 使用须知：注册所需的人脸信息
     *
     * @param dbName     数据库
     * @param data       注册数据
     * @param w          宽
     * @param h          高
     * @param detectBean        检测接口传入参数
     * @param registerBean    注册信息
     * @param listener   注册事件监听
     */
    public static void registerUser(String dbName, byte[] data, int w, int h, DetectBean detectBean, RegisterBean registerBean, RegisterListener listener)
    {
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "register user nv21 fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onError(Status.NoInitialization);
            return;
        }
        // The frame version bundles the 1.5 size rule with the registerBean name check. A wrong
        // frame size and a missing name both report ParameterError, while the log line shows the
        // measured size.
        if (data == null || data.length == 0 || w == 0 || h == 0 || data.length != w * h * 1.5 || registerBean == null || TextUtils.isEmpty(registerBean.getName()))
        {
            LogUtils.e(HEAD, "register user nv21 fail : " + Status.ParameterError + " data size = "
                    + (data == null ? 0 : data.length) + " w = " + w + " h = " + h + " db : " + dbName);
            listener.onError(Status.ParameterError);
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "register user nv21 fail : " + Status.DbInitError + " db : " + dbName);
            listener.onError(Status.DbInitError);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "register user nv21 fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onError(Status.FeatureInitError);
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "register user nv21 fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onError(Status.FeatureInitError);
                return;
            }
        }
        // Same forward as the bitmap version, but with the raw frame and its dimensions instead of
        // a Bitmap. The conversion is left to the register interface.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .registerUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), data, w, h, detectBean, registerBean, listener);
    }

    /**
     * 功能：重载,使用nv21数据新增人脸，使用默认数据库
     *
     * @param data       注册数据
     * @param w          宽
     * @param h          高
     * @param detectBean        检测接口传入参数
     * @param registerBean    注册信息
     * @param listener   注册事件监听
     */
    public static void registerUser(byte[] data, int w, int h, DetectBean detectBean, RegisterBean registerBean, RegisterListener listener){
        registerUser("ATT_DB", data, w, h, detectBean, registerBean, listener);
    }

    /**
     * 功能：使用已有特征新增人脸
     *
     * @param dbName    数据库
     * @param bitmap    注册数据
     * @param detectBean        检测接口传入参数
     * @param register  注册信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param listener  注册事件监听
     */
    public static void registerUser(String dbName, Bitmap bitmap, DetectBean detectBean, RegisterBean register, ArrayList<Float> floatIn, RegisterListener listener)
    {
        // The caller supplies the feature vector, so floatIn must hold exactly
        // Constants.FEATURE_LENGTH values; one value more or less is rejected as ParameterError.
        // The register name is not checked in this overload, only that register is non-null.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (bitmap == null || detectBean == null || floatIn == null || floatIn.size() != Constants.FEATURE_LENGTH || register == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.ParameterError + " db : " + dbName);
            listener.onError(Status.ParameterError);
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.DbInitError + " db : " + dbName);
            listener.onError(Status.DbInitError);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onError(Status.FeatureInitError);
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onError(Status.FeatureInitError);
                return;
            }
        }
        // Both bitmap and floatIn are forwarded. The caller's vector stands in for an extraction,
        // while the bitmap still goes along with detectBean.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .registerUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), bitmap, detectBean, register, floatIn, listener);
    }

    /**
     * 功能：使用已有特征新增人脸，使用默认数据库
     *
     * @param bitmap    注册数据
     * @param detectBean        检测接口传入参数
     * @param register  注册信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param listener  注册事件监听
     */
    public static void registerUser(Bitmap bitmap, DetectBean detectBean, RegisterBean register, ArrayList<Float> floatIn, RegisterListener listener){
        registerUser("ATT_DB", bitmap, detectBean, register, floatIn, listener);
    }
    /**
     * 功能：使用已有特征和口罩特征新增人脸
     */
    public static void registerUser(String dbName, Bitmap bitmap, DetectBean detectBean, RegisterBean register, ArrayList<Float> floatIn, ArrayList<Float> floatMaskIn, RegisterListener listener)
    {
        // Both vectors are size-checked: floatIn against FEATURE_LENGTH and floatMaskIn against
        // MASK_FEATURE_LENGTH. The mask vector is required here whether or not
        // ConfigLib.isMaskMode is on.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (bitmap == null || detectBean == null || floatIn == null || floatIn.size() != Constants.FEATURE_LENGTH
                || floatMaskIn == null || floatMaskIn.size() != Constants.MASK_FEATURE_LENGTH
                || register == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.ParameterError + " db : " + dbName);
            listener.onError(Status.ParameterError);
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.DbInitError + " db : " + dbName);
            listener.onError(Status.DbInitError);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onError(Status.FeatureInitError);
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onError(Status.FeatureInitError);
                return;
            }
        }
        // Passes both lists, but only the plain feature store name. The mask store name is checked
        // above and never forwarded.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .registerUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), bitmap, detectBean, register, floatIn, floatMaskIn, listener);
    }


    /**
     * 功能：使用已有特征和口罩特征新增人脸，使用默认数据库
     *
     * @param bitmap    注册数据
     * @param detectBean        检测接口传入参数
     * @param register  注册信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param floatMaskIn   用户输入口罩特征值，长度需为Constants.MASK_FEATURE_LENGTH
     * @param listener  注册事件监听
     */
    public static void registerUser(Bitmap bitmap, DetectBean detectBean, RegisterBean register, ArrayList<Float> floatIn, ArrayList<Float> floatMaskIn, RegisterListener listener) {
        registerUser("ATT_DB", bitmap, detectBean, register, floatIn, floatMaskIn, listener);
    }


    /**
     * 功能：人脸识别
     * 使用须知：使用nv21数据识别人脸，结果通过listener返回
     *
     * @param dbNames       数据库
     * @param listener      识别结果回调
     * @param debugListener 调试回调，可为null
     */
    public static void recognizeFace(String dbNames, byte[] dataIn, int w, int h, RecognizeListener listener, DebugRecognizeListener debugListener)
    {
        // listener must be non-null, since init and frame failures call onError directly.
        // debugListener is passed through and may be null, as the shorter overload shows.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "recognize face kcf nv21 fail : " + Status.NoInitialization + " db : " + dbNames);
            listener.onError(Status.NoInitialization);
            return;
        }
        if (dataIn == null || dataIn.length == 0 || w == 0 || h == 0 || dataIn.length != w * h * 1.5)
        {
            LogUtils.e(HEAD, "recognize face kcf nv21 fail : " + Status.ParameterError + " data size = "
                    + (dataIn == null ? 0 : dataIn.length) + " w = " + w + " h = " + h + " db : " + dbNames);
            listener.onError(Status.ParameterError);
            return;
        }
        // The database and feature store checks match the register path, so a name that registers
        // fine can also be recognised. Mask mode adds the mask store check here as well.
        if (DbManager.getLiteOrm(Constants.getDbName(dbNames)) == null)
        {
            LogUtils.e(HEAD, "recognize face kcf nv21 fail : " + Status.DbInitError + " db : " + dbNames);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbNames)))
        {
            LogUtils.e(HEAD, "recognize face kcf nv21 fail : " + Status.FeatureInitError + " db : " + dbNames + " featurename : " + Constants.getFeatureName(dbNames));
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbNames)))
            {
                LogUtils.e(HEAD, "recognize face kcf nv21 fail : " + Status.FeatureInitError + " db : " + dbNames + " featurename : " + Constants.getFeatureMaskName(dbNames));
                return;
            }
        }
        // Routes to recognizeFaceKcf whatever Constants.RECOGNITION_MODE is set to; any use of the
        // mode happens inside the recognize interface.
        WrapManagerHandle.getInstance().getFaceRecognizeInterFace()
                .recognizeFaceKcf(Constants.getDbName(dbNames), Constants.getFeatureName(dbNames), dataIn, w, h, listener, debugListener);
    }

    /**
     * 功能：人脸识别，不带调试回调
     */
    public static void recognizeFace(String dbNames, byte[] dataIn, int w, int h, RecognizeListener listener){
        // Passes null for debugListener, so callers who don't need debug data avoid the
        // six-argument form.
        recognizeFace(dbNames, dataIn, w, h, listener, null);
    }

    /**
     * 功能：人脸识别，使用默认数据库
     */
    public static void recognizeFace(byte[] dataIn, int w, int h, RecognizeListener listener){
        // Resolves "ATT_DB" through the same derivation as any caller name before recognition.
        recognizeFace("ATT_DB", dataIn, w, h, listener);
    }

    /**
     * 功能：设置调试日志
     * 调用反馈：false不开启调试，true开启调试
     */
    public static void setDebug(boolean isDebug)
    {
        // Debug logging is switched in five places: Constants, DortetoManager, DbManager,
        // LiveSDKManager and SDKManager. A new module with its own log switch needs a line here to
        // follow this setting. No init check is made, so this can be called before init.
        Constants.DEBUG = isDebug;
        DortetoManager.getInstance().setDebug(isDebug);
        DbManager.setDebug(isDebug);
        LiveSDKManager.setDebugLog(isDebug);
        SDKManager.getInstance().SetDebugLog(isDebug);
    }


    // 0: TRACKER1, 1: TRACKER2, 2: RECOGNITION，其他值忽略
    public static void setRecognizeMode(int mode)
    {
        // Makes no init check and writes the shared static Constants.RECOGNITION_MODE. A value
        // matching none of the three constants leaves the current mode and picScaleRate unchanged
        // and logs nothing.
        if (mode == Constants.RECOGNITION_MODE_TRACKER1)
        {
            LogUtils.i(HEAD, "RECOGNITION_MODE : TRACKER1");
            Constants.RECOGNITION_MODE = Constants.RECOGNITION_MODE_TRACKER1;
        } else if (mode == Constants.RECOGNITION_MODE_RECOGNITION)
        {
            LogUtils.i(HEAD, "RECOGNITION_MODE : RECOGNITION");
            // Entering RECOGNITION mode resets ConfigLib.picScaleRate to 0, and switching back to
            // a tracker mode does not restore it. To keep a non-zero rate, call setScaleRate after
            // this method, not before, or the 0 overwrites it.
            ConfigLib.picScaleRate = 0f;
            Constants.RECOGNITION_MODE = Constants.RECOGNITION_MODE_RECOGNITION;
        } else if (mode == Constants.RECOGNITION_MODE_TRACKER2)
        {
            LogUtils.i(HEAD, "RECOGNITION_MODE : TRACKER2");
            Constants.RECOGNITION_MODE = Constants.RECOGNITION_MODE_TRACKER2;
        }
    }

    /**
     * 获取人脸检测模式
     * @return
     */
    public static int getDetectFaceMode(){
        // Reads FaceConstants.FACE_MODE directly, with no init check, so the value may be read
        // before or after init.
        return FaceConstants.FACE_MODE;
    }

    /**
     * 功能：设置人脸检测模式
     *
     * @param enable
     * @param awfrCpu
     */
    public static void setAWFREnable(boolean enable, int awfrCpu)
    {
        // No init check is made. The flag and CPU count go straight to FaceManager.
        FaceManager.setAWFREnable(enable, awfrCpu);
    }

    /**
     * @description：设置是否开启红外调试图片开关
     */
    public static void setInfraredDebugPicsState(boolean state)
    {
        // The boolean is stored as 1 or 0 through LiveSDKManager. No INIT_FLAG check is made, so
        // the switch can be set before init.
        LiveSDKManager.getInstance().setDebugPics(state ? 1 : 0);
    }

    public static boolean getInfraredDebugPicsState()
    {
        // Only a stored value of exactly 1 counts as on; any other value reads as false.
        return LiveSDKManager.getInstance().getDebugPics() == 1;
    }

    /**
     * 功能：设置人脸检测的最小框的边长
     *
     * @param minFacePx
     */
    public static void setFaceMinRect(int minFacePx)
    {
        // No init check and no range check; the pixel size goes straight to
        // FaceManager.setRateAndMinRect, and getFaceMinRect reads it back from FaceManager.
        FaceManager.setRateAndMinRect(minFacePx);
    }

    /**
     * 获取人脸检测的最小框的边长
     *
     * @return
     */
    public static int getFaceMinRect()
    {
        return FaceManager.getRateAndMinRect();
    }

    /**
     * 设置角度
     *
     * @param degree
     */
    public static void setDegree(int degree)
    {
        // The degree is stored only after init; before that the call just logs and returns, so the
        // value set must be repeated once init completes. Any int is stored as given, with no
        // range check.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "set degree fail : " + Status.NoInitialization);
            return;
        }
        ConfigLib.degree = degree;
    }

    /**
     * 图片缩放比例，取值0到1
     */
    public static void setScaleRate(float scaleRate)
    {
        // Same init rule as setDegree: a rate set before init is dropped, not queued.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "set scale rate fail : " + Status.NoInitialization);
            return;
        }
        // Accepts the closed range 0 to 1. For example 0.5 is stored, 0 is stored, and 1.5 is
        // rejected with only a log line, leaving the previous rate in place.
        if (scaleRate < 0 || scaleRate > 1.0f)
        {
            LogUtils.e(HEAD, "set scale rate fail : " + Status.ParameterError);
            return;
        }
        ConfigLib.picScaleRate = scaleRate;
    }

    /**
     * Has an empty body, so calling it frees nothing.
     */
    @Deprecated
    public static void release(){}

    @Deprecated
    public static void networkAuthorization(NetListener listener){
        // When VLUtils.verify already passes, the listener completes at once and no license is
        // requested. Otherwise InitUtils.IsNormalHardware must pass before VLUtils.applyLicense
        // runs.
        if (VLUtils.verify()){
            LogUtils.i(HEAD, "ATT SDK call apply license complete verify already");
            listener.onComplete();
            return;
        } else {
            if (!InitUtils.IsNormalHardware()) {
                LogUtils.e(HEAD, "init authorization check deviceWrong");
                if (listener != null) {
                    listener.onError(Status.LicenseInvalidOrTimeout, "authorization check deviceWrong");
                }
                return;
            }
        }
        LogUtils.i(HEAD, "ATT SDK call apply license");
        VLUtils.applyLicense(new VListener() {
            @Override
            public void onComplete() {
                // The apply callback verifies again, and listener.onComplete is called only when
                // that fresh verify passes.
                if (VLUtils.verify()){
                    LogUtils.i(HEAD, "ATT SDK call apply license complete verify success");
                    listener.onComplete();
                }
            }

            @Override
            public void onFail(int code, String info) {
                LogUtils.e(HEAD, "ATT SDK call apply license fail code : " + code + " msg : " + info);
                // A code of -210 maps to AuthorizationVerifyFail; every other code maps to
                // AuthorizationApplyError. The library's info text is passed along either way.
                if (code == -210) {
                    listener.onError(Status.AuthorizationVerifyFail, info);
                } else {
                    listener.onError(Status.AuthorizationApplyError, info);
                }
            }
        });
    }

    /**
     * 删除数据库中的所有用户
     */
    public static boolean deleteAll(String dbName)
    {
        // Returns false on any failed check. Both the derived database name and the feature store
        // name are forwarded, since both must be emptied together.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "delete all db fail : " + Status.NoInitialization + " db : " + dbName);
            return false;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return false;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().deleteAll(Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    /**
     * Uses "ATT_DB" and the same derivation as the named overload.
     */
    public static boolean deleteAll(){
        return deleteAll("ATT_DB");
    }

    /**
     * 通过用户对象删除用户
     *
     * @param userBean 用户对象
     */
    public static boolean deleteByUserInfo(UserBean userBean, String dbName)
    {
        // Same check chain as deleteAll. The UserBean goes to deleteByUser together with the
        // derived database and feature names, and false comes back on any local failure.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.NoInitialization);
            return false;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return false;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().deleteByUser(userBean, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static boolean deleteByUserInfo(UserBean userBean){
        return deleteByUserInfo(userBean, "ATT_DB");
    }

    /**
     * 通过用户对象列表删除用户
     *
     * @param userBeans 用户对象
     */
    public static boolean deleteByUserInfo(List<UserBean> userBeans, String dbName)
    {
        // List version of deleteByUserInfo. It runs the same checks once for the whole list and
        // makes a single deleteByUser call.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.NoInitialization + " db : " + dbName);
            return false;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "delete db by user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return false;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().deleteByUser(userBeans, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static boolean deleteByUserInfo(List<UserBean> userBeans){
        return deleteByUserInfo(userBeans, "ATT_DB");
    }

    /**
     * 通过用户对象更新数据
     *
     * @param userBean
     * @return
     */
    public static boolean updateUser(UserBean userBean, String dbName)
    {
        if (!WrapManagerHandle.INIT_FLAG || WrapManagerHandle.getInstance().getFaceInitInterFace().getFaceFeatureToolState(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "update db by user fail : " + Status.NoInitialization + " db : " + dbName);
            return false;
        }
        // This path makes no mask-mode store check and forwards only the database name, so
        // updateByUser receives no feature store name.
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "update db by user fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName))){
            LogUtils.e(HEAD, "update db by user fail : " + Status.FeatureInitError + " db : " + dbName);
            return false;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().updateByUser(userBean, Constants.getDbName(dbName));
    }

    public static boolean updateUser(UserBean userBean){
        return updateUser(userBean, "ATT_DB");
    }

    /**
     * 通过id查询用户
     *
     * @param id id
     */
    public static List<UserBean> queryByUserId(String id, String dbName)
    {
        // null means a check here failed. The lookup goes through the derived database and feature
        // names.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by user id fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by user id fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query db by user id fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return null;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "query db by user id fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return null;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByUserId(id, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static List<UserBean> queryByUserId(String id){
        return queryByUserId(id, "ATT_DB");
    }

    /**
     * 通过名字查询用户
     */
    public static List<UserBean> queryByName(String name, String dbName)
    {
        // Checks the feature and mask stores like the other queries, but forwards only the
        // database name to queryByName.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by user name fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by user name fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query db by user name fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return null;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "query db by user name fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return null;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByName(name, Constants.getDbName(dbName));
    }

    public static List<UserBean> queryByName(String name){
        return queryByName(name, "ATT_DB");
    }

    /**
     * 通过特征比对查询用户
     * 失败返回null
     */
    public static List<UserBean> queryByFeatures(float[] feat, String dbName)
    {
        // The length check comes after the store checks, so a wrong-length feature on a missing
        // database reports DbInitError. A null feature and a wrong length both log FeatureIsNull;
        // for example a vector of FEATURE_LENGTH - 1 values logs FeatureIsNull.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by features fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by features db fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query db by features dbf fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return null;
        }
        if (feat == null || feat.length != Constants.FEATURE_LENGTH)
        {
            LogUtils.e(HEAD, "query db by features param fail : " + Status.FeatureIsNull);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByFeatures(feat, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static List<UserBean> queryByFeatures(float[] feat){
        return queryByFeatures(feat, "ATT_DB");
    }

    /**
     * Checks the mask store and MASK_FEATURE_LENGTH whether or not ConfigLib.isMaskMode is on, so
     * the mask store must exist for this query to run.
     */
    public static List<UserBean> queryByFeaturesMask(float[] feat, String dbName)
    {
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by features fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by features db fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
        {
            LogUtils.e(HEAD, "query db by features dbf fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
            return null;
        }
        if (feat == null || feat.length != Constants.MASK_FEATURE_LENGTH)
        {
            LogUtils.e(HEAD, "query db by features param fail : " + Status.FeatureIsNull);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByFeaturesMask(feat, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static List<UserBean> queryByFeaturesMask(float[] feat){
        return queryByFeaturesMask(feat, "ATT_DB");
    }

    /**
     * 通过特征比对查询用户
     * 失败返回null
     */
    public static List<UserBean> queryByFeatures(float[] feat, float threshold, int max, String dbName)
    {
        // threshold and max are not range-checked here; they go to the db interface unchanged
        // along with the validated feature.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by features fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by features db fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query db by features dbf fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return null;
        }
        if (feat == null || feat.length != Constants.FEATURE_LENGTH)
        {
            LogUtils.e(HEAD, "query db by features param fail : " + Status.FeatureIsNull);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByFeatures(feat, threshold, max, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    /**
     * 通过特征比对查询用户，使用默认数据库
     * 失败返回null
     */
    public static List<UserBean> queryByFeatures(float[] feat, float threshold, int max){
        return queryByFeatures(feat, threshold, max, "ATT_DB");
    }

    /**
     * 通过口罩特征比对查询用户
     * 失败返回null
     */
    public static List<UserBean> queryByFeaturesMask(float[] feat, float threshold, int max, String dbName)
    {
        // Mask counterpart of the thresholded query. It uses the mask store and
        // MASK_FEATURE_LENGTH checks and the same check order, which puts the length test last.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db by features mask fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db by features mask fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
        {
            LogUtils.e(HEAD, "query db by features mask fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
            return null;
        }
        if (feat == null || feat.length != Constants.MASK_FEATURE_LENGTH)
        {
            LogUtils.e(HEAD, "query db by features mask fail : " + Status.FeatureIsNull);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryByFeaturesMask(feat, threshold, max, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static List<UserBean> queryByFeaturesMask(float[] feat, float threshold, int max){
        return queryByFeaturesMask(feat, threshold, max, "ATT_DB");
    }

    /**
     * 查询所有数据
     */
    public static List<UserBean> queryAll(String dbName)
    {
        // Only the DbManager handle is required. A database whose feature store is missing can
        // still be listed, unlike the other queries.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query db all fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query db all fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryAll(Constants.getDbName(dbName));
    }

    public static List<UserBean> queryAll(){
        return queryAll("ATT_DB");
    }

    /**
     * 查询用户数量
     */
    public static long queryCount(String dbName)
    {
        // Returns 0 on every failure, which a caller cannot tell apart from an empty database. No
        // mask-mode check is made for a count.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query count fail : " + Status.NoInitialization + " db : " + dbName);
            return 0;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query count fail : " + Status.DbInitError + " db : " + dbName);
            return 0;
        }

        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query count fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return 0;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryCount(Constants.getDbName(dbName));
    }

    public static long queryCount(){
        return queryCount("ATT_DB");
    }

    /**
     * 通过用户id查询特征
     */
    public static float[] queryFeatureById(String id, String dbName)
    {
        // Requires the plain feature store but not the mask store. null means a check here failed,
        // or whatever the db interface returns.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }

        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryFeatureByUserId(id, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static float[] queryFeatureById(String id){
        return queryFeatureById(id, "ATT_DB");
    }

    /**
     * 通过用户id查询口罩特征
     */
    public static float[] queryFeatureMaskById(String id, String dbName)
    {
        // Checks the mask store regardless of ConfigLib.isMaskMode, so this call fails if that
        // store was never set up.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.NoInitialization + " db : " + dbName);
            return null;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.DbInitError + " db : " + dbName);
            return null;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
        {
            LogUtils.e(HEAD, "query feature fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
            return null;
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace().queryFeatureMaskByUserId(id, Constants.getDbName(dbName), Constants.getFeatureName(dbName));
    }

    public static float[] queryFeatureMaskById(String id){
        return queryFeatureMaskById(id, "ATT_DB");
    }

    /**
     * 功能：向数据库插入用户
     *
     * @param userBean userBean参数
     * @return boolean true插入成功，false插入失败
     */
    public static boolean insert(UserBean userBean, String dbName)
    {
        // The picture path is taken from the already derived database name,
        // Constants.getPicPath(Constants.getDbName(dbName)), not from the raw dbName.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "insert user fail : " + Status.NoInitialization + " db : " + dbName);
            return false;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "insert user fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "insert user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "insert user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return false;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace()
                .insertUserBean(userBean, Constants.getDbName(dbName), Constants.getFeatureName(dbName), Constants.getPicPath(Constants.getDbName(dbName)));
    }

    /**
     * 向数据库中批量插入用户
     *
     * @param userBeans 用户列表
     */
    public static boolean insert(List<UserBean> userBeans, String dbName)
    {
        // Batch form of insert. The checks run once for the whole list, and the same derived names
        // and picture path go to insertUserBean.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "insert users fail : " + Status.NoInitialization + " db : " + dbName);
            return false;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "insert users fail : " + Status.DbInitError + " db : " + dbName);
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "insert users fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "insert user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                return false;
            }
        }
        return WrapManagerHandle.getInstance().getFaceDbInterFace()
                .insertUserBean(userBeans, Constants.getDbName(dbName), Constants.getFeatureName(dbName), Constants.getPicPath(Constants.getDbName(dbName)));
    }

    /**
     * 功能：更新已注册用户的人脸
     *
     * @param dbName     数据库
     * @param bitmap    人脸图片
     * @param detectBean        检测接口传入参数
     * @param userBean    用户信息
     * @param listener   更新事件监听
     */
    public static void updateUser(String dbName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, UpdateUserListener listener)
    {
        // Errors go to UpdateUserListener.onFailed as a Status plus a message string, unlike the
        // register calls, which pass only a Status. listener must be non-null, since every error
        // path calls it.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "update register user fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onFailed(Status.NoInitialization, "sdk is not init");
            return;
        }
        if (bitmap == null || detectBean == null || userBean == null)
        {
            LogUtils.e(HEAD, "update register user fail : " + Status.ParameterError + " db : " + dbName);
            listener.onFailed(Status.ParameterError, "Bitmap || DetectBean || UserBean is null");
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "update register user fail : " + Status.DbInitError + " db : " + dbName);
            listener.onFailed(Status.DbInitError, "db is not init, db ： " + dbName);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "update register user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureName(dbName));
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "update register user fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureMaskName(dbName));
                return;
            }
        }
        // The interface receives the derived names plus the existing UserBean, which identifies
        // which registered user gets the new face.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .updateUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), bitmap, detectBean, userBean, listener);
    }

    /**
     * 功能：更新已注册用户的人脸，使用默认数据库
     *
     * @param bitmap    人脸图片
     * @param detectBean        检测接口传入参数
     * @param userBean    用户信息
     * @param listener   更新事件监听
     */
    public static void updateUser(Bitmap bitmap, DetectBean detectBean, UserBean userBean, UpdateUserListener listener){
        updateUser("ATT_DB", bitmap, detectBean, userBean, listener);
    }

    /**
     * 功能：重载,使用nv21数据更新已注册用户的人脸
     *
     * @param dbName     数据库
     * @param data       nv21数据
     * @param w          宽
     * @param h          高
     * @param detectBean        检测接口传入参数
     * @param userBean    用户信息
     * @param listener   更新事件监听
     */
    public static void updateUser(String dbName, byte[] data, int w, int h, DetectBean detectBean, UserBean userBean, UpdateUserListener listener)
    {
        // The frame version requires userBean and the 1.5 size rule. A size mismatch is reported
        // as "nv21 data format is error", while the measured sizes go only to the log.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "update register user nv21 fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onFailed(Status.NoInitialization, "sdk is not init");
            return;
        }
        if (data == null || data.length == 0 || w == 0 || h == 0 || data.length != w * h * 1.5 || userBean == null)
        {
            LogUtils.e(HEAD, "update register user nv21 fail : " + Status.ParameterError + " data size = "
                    + (data == null ? 0 : data.length) + " w = " + w + " h = " + h + " db : " + dbName);
            listener.onFailed(Status.ParameterError, "nv21 data format is error");
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "update register user nv21 fail : " + Status.DbInitError + " db : " + dbName);
            listener.onFailed(Status.DbInitError, "db is not init, db ： " + dbName);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "update register user nv21 fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureName(dbName));
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "register user nv21 fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureMaskName(dbName));
                return;
            }
        }
        // Same forward as the bitmap update but with raw frame data; the conversion is left to the
        // register interface.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .updateUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), data, w, h, detectBean, userBean, listener);
    }

    /**
     * 功能：重载,使用nv21数据更新已注册用户的人脸，使用默认数据库
     *
     * @param data       nv21数据
     * @param w          宽
     * @param h          高
     * @param detectBean        检测接口传入参数
     * @param userBean    用户信息
     * @param listener   更新事件监听
     */
    public static void updateUser(byte[] data, int w, int h, DetectBean detectBean, UserBean userBean, UpdateUserListener listener){
        updateUser("ATT_DB", data, w, h, detectBean, userBean, listener);
    }

    /**
     * 功能：使用已有特征更新已注册用户
     *
     * @param dbName    数据库
     * @param bitmap    人脸图片
     * @param detectBean        检测接口传入参数
     * @param userBean  用户信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param listener  更新事件监听
     */
    public static void updateUser(String dbName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> floatIn, UpdateUserListener listener)
    {
        // The caller's vector must hold exactly Constants.FEATURE_LENGTH values, as in the
        // feature-based register overload. Failures go to onFailed with a message.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onFailed(Status.NoInitialization, "sdk is not init");
            return;
        }
        if (bitmap == null || detectBean == null || floatIn == null || floatIn.size() != Constants.FEATURE_LENGTH
                || userBean == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.ParameterError + " db : " + dbName);
            listener.onFailed(Status.ParameterError, "parameter is null or feature floats size not right");
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.DbInitError + " db : " + dbName);
            listener.onFailed(Status.DbInitError, "db is not init, db ： " + dbName);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureName(dbName));
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureMaskName(dbName));
                return;
            }
        }
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .updateUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), bitmap, detectBean, userBean, floatIn, listener);
    }

    /**
     * 功能：使用已有特征更新已注册用户，使用默认数据库
     *
     * @param bitmap    人脸图片
     * @param detectBean        检测接口传入参数
     * @param userBean  用户信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param listener  更新事件监听
     */
    public static void updateUser(Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> floatIn, UpdateUserListener listener){
        updateUser("ATT_DB", bitmap, detectBean, userBean, floatIn, listener);
    }
    /**
     * 功能：使用已有特征和口罩特征更新已注册用户
     */
    public static void updateUser(String dbName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> floatIn, ArrayList<Float> floatMaskIn, UpdateUserListener listener)
    {
        // Both vectors must have their exact lengths, FEATURE_LENGTH and MASK_FEATURE_LENGTH, and
        // userBean must be non-null before any database check runs.
        if (!WrapManagerHandle.INIT_FLAG)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.NoInitialization + " db : " + dbName);
            listener.onFailed(Status.NoInitialization, "sdk is not init");
            return;
        }
        if (bitmap == null || detectBean == null || floatIn == null || floatIn.size() != Constants.FEATURE_LENGTH
                || floatMaskIn == null || floatMaskIn.size() != Constants.MASK_FEATURE_LENGTH
                || userBean == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.ParameterError + " db : " + dbName);
            listener.onFailed(Status.ParameterError, "parameter is null or feature floats size not right");
            return;
        }
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null)
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.DbInitError + " db : " + dbName);
            listener.onFailed(Status.DbInitError, "db is not init, db ： " + dbName);
            return;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName)))
        {
            LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureName(dbName));
            listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureName(dbName));
            return;
        }
        if (ConfigLib.isMaskMode)
        {
            if (!FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName)))
            {
                LogUtils.e(HEAD, "registerUser fail : " + Status.FeatureInitError + " db : " + dbName + " featurename : " + Constants.getFeatureMaskName(dbName));
                listener.onFailed(Status.FeatureInitError, "FeatureTool not init, feature : " + Constants.getFeatureMaskName(dbName));
                return;
            }
        }
        // Forwards both vectors but only the plain feature store name, mirroring the two-vector
        // register overload.
        WrapManagerHandle.getInstance().getFaceRegistInterFace()
                .updateUser(Constants.getDbName(dbName), Constants.getFeatureName(dbName), bitmap, detectBean, userBean, floatIn, floatMaskIn, listener);
    }

    /**
     * 功能：使用已有特征和口罩特征更新已注册用户，使用默认数据库
     *
     * @param bitmap    人脸图片
     * @param detectBean        检测接口传入参数
     * @param userBean  用户信息
     * @param floatIn   用户输入特征值，长度需为Constants.FEATURE_LENGTH
     * @param floatMaskIn   用户输入口罩特征值，长度需为Constants.MASK_FEATURE_LENGTH
     * @param listener  更新事件监听
     */
    public static void updateUser(Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> floatIn, ArrayList<Float> floatMaskIn, UpdateUserListener listener){
        // Resolves "ATT_DB" through the same derivation before the two-vector update.
        updateUser("ATT_DB", bitmap, detectBean, userBean, floatIn, floatMaskIn, listener);
    }
}
