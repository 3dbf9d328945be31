/*
 * Detects faces, extracts features and gates infrared liveness by passing work to SDK singletons
 * and to the detection thread reached through the wrapped manager handle. The bitmap and NV21
 * detection paths turn raw SDK face records into DetectBean lists, assign each a face state and
 * hand the list to a listener. When the bitmap path finds nothing, it tries once more on a copy
 * shrunk by one or two pixels. Async extraction first detects faces, then extracts features for
 * the largest face in a nested callback. Across repeated calls, detectInfraredLive uses the
 * instance counters and flags to skip frames, block re-entry, track faces and feed a filtered list
 * to the liveness manager's thread.
 */
package com.dorteto.facedetectsdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.base.module.utils.BitmapUtils;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.faceSDK.FaceInfo;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.Utils.CheckFaceStateUtils;
import com.dorteto.facedetectsdk.Utils.DebugSaveUtils;
import com.dorteto.facedetectsdk.Utils.FaceGeometryUtils;
import com.dorteto.facedetectsdk.Utils.FaceListFilter;
import com.dorteto.facedetectsdk.Utils.InfoUtils;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FaceState;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.detection.FaceRecognizer;
import com.dorteto.facedetectsdk.detection.InfraredLivenessManager;
import com.dorteto.facedetectsdk.listener.DetectListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureMaskListener;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;
import com.dorteto.facedetectsdk.result.DetectCallback;
import com.dorteto.facedetectsdk.result.DetectResult;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.infrared.LiveValueInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaceDetectManagerImpl implements FaceDetectInterFace{

    private final WrapManagerHandle wrapManager;
    /**
     * Set at the start of detectInfraredLive's body and cleared in its finally block, so a call
     * that arrives while it is true returns at once without detecting.
     */
    private boolean isInfraredDetecting = false; //红外人脸检测进行中
    /**
     * Counts infrared frames that give no usable face. It is reset only when at least one OK face
     * is found. On the second such frame in a row it goes 1 then 2, which is above 1, so it
     * returns to 0 and the tracker is reset.
     */
    private int noFaceCount = 0;
    /**
     * Counts infrared frames where the SDK returned no face at all, and returns to 0 as soon as
     * any face is returned. Once it goes past 30, infraredReset is turned on.
     */
    private int noFaceFrameCount = 0;

    private boolean throwInfraredFrame = false; //丢弃红外数据 false:不丢弃红外数据，会进行比对  true:丢弃红外数据，不进行比对
    private boolean infraredReset = false; //红外状态连续丢帧 false:不丢帧，会进行比对  true:丢帧，不进行比对
    /**
     * Counts calls skipped while throwInfraredFrame or infraredReset is set. With outInfraFrame =
     * 3, calls 1 to 3 are skipped, and call 4 sets this back to 0 and runs detection.
     */
    private int  skipFrameCount = 0;  //跳帧计数


    public FaceDetectManagerImpl(WrapManagerHandle wrapManagerHandle) {
        wrapManager = wrapManagerHandle;
    }

    @Override
    public Bitmap yuvToBitmap(byte[] data, int width, int height) {
        // The SDK takes height before width here, and the frame is rotated by the global
        // ConfigLib.degree.
        return SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888,
                height, width, ConfigLib.degree, data);
    }

    @Override
    public Bitmap yuvToBitmapByScale(byte[] data, int width, int height, float scale) {
        // Same conversion as yuvToBitmap, with the output scaled by scale.
        return SDKManager.getInstance().Nv21ToBitmapByScale(Bitmap.Config.ARGB_8888,
                height, width, scale, 0, ConfigLib.degree, data);
    }

    @Override
    public float compareFeature(float[] inputFeature, float[] srcFeature) {
        return FaceManager.init().CompareFeature(inputFeature,  srcFeature);
    }


    @Override
    public float[] extractFeature(Bitmap faceBMP, DetectBean detectBean){
        // Keeps the box inside the bitmap: right and bottom edges are clamped to the last pixel
        // index (x1 = 700 on a 640-wide bitmap becomes 639), and a negative left or top edge
        // becomes 1. These edits are made on the caller's detectBean, so they remain after the
        // call.
        if (detectBean.x1 >= faceBMP.getWidth()){
            detectBean.x1 = faceBMP.getWidth() - 1;
        }
        if (detectBean.y1 >= faceBMP.getHeight()){
            detectBean.y1 = faceBMP.getHeight() - 1;
        }
        if (detectBean.x0 < 0){
            detectBean.x0 = 1;
        }
        if (detectBean.y0 < 0){
            detectBean.y0 = 1;
        }
        // When extraction fails nothing is added, and the empty list is still converted and
        // returned rather than null.
        ArrayList<Float> feature = new ArrayList<>();
        feature.clear();
        DetectResult detectResult = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeature(faceBMP, InfoUtils.detectBean2faceInfo(detectBean));
        if (detectResult.errorCode == ErrorCode.SUCC.getErrorCode()) {
            feature.addAll(detectResult.features);
        }
        return FeatureUtils.arrayListToFloat(feature);
    }

    @Override
    public float[] extractFeatureMask(Bitmap faceBMP, DetectBean detectBean){
        // Same box clamping as extractFeature, with the same lasting edits to detectBean.
        if (detectBean.x1 >= faceBMP.getWidth()){
            detectBean.x1 = faceBMP.getWidth() - 1;
        }
        if (detectBean.y1 >= faceBMP.getHeight()){
            detectBean.y1 = faceBMP.getHeight() - 1;
        }
        if (detectBean.x0 < 0){
            detectBean.x0 = 1;
        }
        if (detectBean.y0 < 0){
            detectBean.y0 = 1;
        }
        // As in extractFeature, a failed extraction still returns the conversion of an empty list.
        ArrayList<Float> feature = new ArrayList<>();
        feature.clear();
        DetectResult detectResult = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeatureMask(faceBMP, InfoUtils.detectBean2faceInfo(detectBean));
        if (detectResult.errorCode == ErrorCode.SUCC.getErrorCode()) {
            feature.addAll(detectResult.features);
        }
        return FeatureUtils.arrayListToFloat(feature);
    }

    @Override
    public float[][] extractFeatureAndFeatureMask(Bitmap faceBMP, DetectBean detectBean){
        // Same box clamping as extractFeature before the combined extraction.
        if (detectBean.x1 >= faceBMP.getWidth()){
            detectBean.x1 = faceBMP.getWidth() - 1;
        }
        if (detectBean.y1 >= faceBMP.getHeight()){
            detectBean.y1 = faceBMP.getHeight() - 1;
        }
        if (detectBean.x0 < 0){
            detectBean.x0 = 1;
        }
        if (detectBean.y0 < 0){
            detectBean.y0 = 1;
        }
        DetectResult detectResult = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeatureAndFeatureMask(faceBMP, InfoUtils.detectBean2faceInfo(detectBean));
        // Unlike the two single-feature methods, every failure here returns null.
        if (detectResult.errorCode != ErrorCode.SUCC.getErrorCode()) {
            LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMask FeatureExtractFail");
            return null;
        }
        if (detectResult.features != null && detectResult.features.size() > 0) {
            // The combined list must be exactly FEATURE_LENGTH + MASK_FEATURE_LENGTH long. It is
            // split at index FEATURE_LENGTH: values before it form the plain feature and the rest
            // form the mask feature. The new ArrayList wraps each subList view so it can be
            // converted.
            if (detectResult.features.size() != (Constants.FEATURE_LENGTH + Constants.MASK_FEATURE_LENGTH)){
                LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMask Feature is not right length : " + detectResult.features.size());
                return null;
            }
            float[] feature = FeatureUtils.arrayListToFloat(new ArrayList<>(detectResult.features.subList(0, Constants.FEATURE_LENGTH)));
            float[] featureMask = FeatureUtils.arrayListToFloat(new ArrayList<>(detectResult.features.subList(Constants.FEATURE_LENGTH, Constants.FEATURE_LENGTH + Constants.MASK_FEATURE_LENGTH)));
            return new float[][]{feature, featureMask};
        } else {
            LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMask FeatureIsNull");
            return null;
        }
    }

    /**
     * Runs the SDK bitmap detector directly instead of the detection thread, and keeps only faces
     * scoring above ConfigLib.FDScoreThreshold. It is used by the bitmap detectFace when the GGAFD
     * switches in ConfigLib are on.
     */
    private DetectResult detectFaceBySdk(Bitmap src){
        DetectResult result = new DetectResult();
        ArrayList<com.dorteto.deblocks.jnis.FaceInfo> faceInfos = new ArrayList<>();
        faceInfos.clear();
        // The start and end calls share a tag, so the timing covers only the SDK detection call.
        TimeStatistical.start("TAG_TIME_BMP_DETECT");
        com.dorteto.faceSDK.FaceInfo[] sdkFaces = SDKManager.getInstance().detectFaceByBitmap(src);
        TimeStatistical.endAndPrint("TAG_TIME_BMP_DETECT");

        if (sdkFaces != null && sdkFaces.length > 0) {
            for(com.dorteto.faceSDK.FaceInfo f : sdkFaces){
                // errorCode is SUCC once any face is above the threshold, and FD_SCORE_LOWER only
                // when none is. faces holds every face above the threshold. The second-pass check
                // in detectFace reads this code.
                if (f.score > ConfigLib.FDScoreThreshold) {
                    faceInfos.add(InfoUtils.faceInfo2FaceInfo(f));
                    result.errorCode = ErrorCode.SUCC.getErrorCode();
                } else {
                    // With threshold 0.5 and scores 0.3, 0.9, 0.2, the code becomes
                    // FD_SCORE_LOWER, then SUCC, and stays SUCC because the list is no longer
                    // empty.
                    result.errorCode = faceInfos.isEmpty() ? ErrorCode.FD_SCORE_LOWER.getErrorCode() : result.errorCode;
                    LogUtils.e("FaceDetectManager", "DetectFace info score is low = " + f.score);
                }
            }
            result.faces.clear();
            result.faces.addAll(faceInfos);
            return result;
        }
        LogUtils.d("FaceDetectManager", "DetectFace info is null or length is zero");
        // A null or empty SDK array is reported as FACEINFO_IS_NULL with an empty face list.
        result.errorCode = ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        return result;
    }

    /**
     * Picks the detector from ConfigLib.detectFacesByBmpByGGAFD. Only the thread detector stops
     * early on an error code. With the SDK path, an error result still continues with an empty
     * face list, which can start the second pass below.
     */
    @Override
    public void detectFace(Bitmap srcBitmap, DetectListener privateListener) {
        ArrayList<com.dorteto.deblocks.jnis.FaceInfo> faceInfos = new ArrayList<>();
        faceInfos.clear();

        DetectResult result;
        if (ConfigLib.detectFacesByBmpByGGAFD){
            result = detectFaceBySdk(srcBitmap);
        } else {
            result = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().detectFace(srcBitmap);
            if (result.errorCode != ErrorCode.SUCC.getErrorCode()) {
                privateListener.onError(Status.DetectFaceError, "detect face bmp fail ：" + ErrorCode.getErrorReason(result.errorCode));
                return;
            }
        }

        faceInfos.addAll(result.faces);

        // A second pass runs only when no face was found and the bitmap has fewer pixels than
        // picMaxWIDTH × picMaxHEIGHT. Each side is cut to an even number: odd sides lose 1 and
        // even sides lose 2, so 641×480 becomes 640×478.
        if (result.faces.size() <= 0 && (srcBitmap.getWidth() * srcBitmap.getHeight()) < (ConfigLib.picMaxWIDTH * ConfigLib.picMaxHEIGHT)){
            int newWidth = srcBitmap.getWidth();
            int newHeight = srcBitmap.getHeight();
            if (newWidth % 2 != 0){
                newWidth -=1;
            } else {
                newWidth -=2;
            }
            if (srcBitmap.getHeight() % 2 != 0){
                newHeight -=1;
            } else {
                newHeight -=2;
            }
            Bitmap newBitmap = BitmapUtils.scale(srcBitmap,newWidth,newHeight,false);
            LogUtils.w("FaceDetectManager", "second detect newWidth "+ newWidth + " newHeight" + newHeight);
            DetectResult secondResult;
            if (ConfigLib.detectFacesByBmpByGGAFDSecond){
                secondResult = detectFaceBySdk(newBitmap);
            } else {
                secondResult = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().detectFace(newBitmap);
            }
            // A failed second pass reports onError even if the first pass succeeded. A successful
            // second pass with no faces leaves the list empty, so onSuccess is still called, with
            // an empty list.
            if (secondResult.errorCode != ErrorCode.SUCC.getErrorCode()) {
                privateListener.onError(Status.DetectFaceError,"second detect face bmp fail ：" + ErrorCode.getErrorReason(secondResult.errorCode));
                return;
            } else {
                if (secondResult.faces.size() > 0){
                    LogUtils.w("FaceDetectManager", "second detect faceInfos.size() " +  secondResult.faces.size());
                    faceInfos.clear();
                    faceInfos.addAll(secondResult.faces);
                } else {
                    LogUtils.w("FaceDetectManager", "second dectect faceInfos.size() = 0 ");
                }
            }
        }

        List<DetectBean> detectBeans = new ArrayList<>();
        detectBeans.clear();

        for(com.dorteto.deblocks.jnis.FaceInfo f : faceInfos){
            DetectBean detectBean = InfoUtils.faceInfo2DetectBean(f);
            // 添加Bitmap
            detectBean.faceBitmap = Bitmap.createBitmap(srcBitmap);
            // A light value of zero or below counts as missing and is measured from the box area
            // of srcBitmap.
            if(detectBean.light<=0){ // 若没有得到平均亮度
                detectBean.light = FaceGeometryUtils.getAverageBrightness(detectBean, srcBitmap);
            }
            detectBeans.add(detectBean);
        }
        // Face states are assigned once all beans are built, over the whole list at once.
        InfoUtils.assignFaceStateValue(detectBeans); // 增加状态
        privateListener.onSuccess(detectBeans);
    }

    /**
     * The NV21 path always uses the detection thread and has no second pass. Any error ends in
     * onError.
     */
    @Override
    public void detectFace(byte[] nv21Data, int nv21Width, int nv21Height, DetectListener privateListener) {
        ArrayList<com.dorteto.deblocks.jnis.FaceInfo> faceInfos = new ArrayList<>();
        faceInfos.clear();

        DetectResult result = wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().detectFaceNv21(nv21Data, nv21Width, nv21Height);
        if (result.errorCode != ErrorCode.SUCC.getErrorCode()) {
            privateListener.onError(Status.DetectFaceError, "detect face nv21 fail ：" + ErrorCode.getErrorReason(result.errorCode));
            return;
        }
        faceInfos.addAll(result.faces);
        List<DetectBean> detectBeans = new ArrayList<>();
        detectBeans.clear();

        for(com.dorteto.deblocks.jnis.FaceInfo f : faceInfos){
            DetectBean detectBean = InfoUtils.faceInfo2DetectBean(f);
            // Each bean gets its own clone of the frame bytes together with their dimensions, so
            // later changes to the caller's buffer do not reach it.
            detectBean.faceData = nv21Data.clone();
            detectBean.faceWidth = nv21Width;
            detectBean.faceHeight = nv21Height;

            detectBeans.add(detectBean);
        }
        InfoUtils.assignFaceStateValue(detectBeans); // 增加状态
        privateListener.onSuccess(detectBeans);
    }

    /**
     * Synchronous single-face detection: returns the largest face scoring above the threshold, or
     * null when the SDK returns nothing.
     */
    @Override
    public com.dorteto.deblocks.jnis.FaceInfo detectFace(byte[] srcData, int picWidth, int picHeight) {
        float scale = 1.0f;
        // The longer side is scaled down to picScaleSize, and smaller images are left at scale 1.
        // If picScaleSize were 640, a 1920×1080 image would get 640 / 1920 ≈ 0.333.
        if (Math.max(picWidth, picHeight) <= ConfigLib.picScaleSize){
            scale = 1.0f;
        } else {
            float ratio;
            if(picWidth > picHeight) {
                ratio = ConfigLib.picScaleSize/(float)picWidth;
            } else {
                ratio = ConfigLib.picScaleSize/(float)picHeight;
            }
            scale = ratio;
        }
        // The minimum face side is set on the shared SDKManager instance before each detection.
        com.dorteto.faceSDK.SDKManager.getInstance().SetFaceMinSide(ConfigLib.minFaceSize);

        FaceInfo[] faceInfoArray  = com.dorteto.faceSDK.SDKManager.getInstance().detectFace(srcData,
                null, ConfigLib.degree, scale, picWidth, picHeight);

        ArrayList<com.dorteto.deblocks.jnis.FaceInfo> faceInfos = new ArrayList<>();

        if (faceInfoArray != null && faceInfoArray.length > 0) {
            for(com.dorteto.faceSDK.FaceInfo f : faceInfoArray){
                // Strictly greater than the threshold; a face scoring exactly the threshold is
                // dropped.
                if (f.score > ConfigLib.FDScoreThreshold) {
                    faceInfos.add(InfoUtils.faceInfo2FaceInfo(f));
                } else {
                    LogUtils.e("FaceDetectManager", "DetectFace info score is low = " + f.score);
                }
                LogUtils.d("FaceDetectManager", "DetectFace info score is = " + f.score);
            }
        } else {
            LogUtils.d("FaceDetectManager", "DetectFace info is null or length is zero");
            return null;
        }
        // Any face at or below the threshold was excluded above, so the largest face is picked
        // only among those that passed.
        return FaceGeometryUtils.getLargestFace(faceInfos);
    }


    @Override
    public Status checkFace(Bitmap srcBitmap, DetectBean detectBean) {
        return CheckFaceStateUtils.checkFace(srcBitmap,detectBean,true);
    }

    @Override
    public Status checkFace(byte[] nv21Data, int nv21Width, int nv21Height, DetectBean detectBean) {
        // The NV21 frame is rotated by ConfigLib.degree during conversion, and a failed conversion
        // is reported as Nv21ToBitmapFail before any check runs.
        Bitmap bitmap = SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888, nv21Height, nv21Width, ConfigLib.degree, nv21Data);
        if (bitmap == null) {
            return Status.Nv21ToBitmapFail;
        }
        return checkFace(bitmap, detectBean);
    }

    @Override
    public float getBlurByBitmap(Bitmap bitmap, DetectBean detectBean) {
        // The box is passed as left, top, width and height, each cut to an int.
        return com.dorteto.faceSDK.SDKManager.getInstance().getBlurByBitmap(bitmap, (int)detectBean.x0, (int)detectBean.y0, (int)detectBean.getFaceWidth(), (int)detectBean.getFaceHeight() );
    }


    /**
     * 调用活体接口识别活体
     */
    @Override
    public float getLivenessScore(DetectBean detectBean, byte[] nv21Data, int width, int height, int cameraType, int degree) {
        //landmark
        float[] facePoints = detectBean.getFloatLandmarks();
        //活体检测
        LiveValueInfoBean liveValueInfoBean = LiveSDKManager.getInstance().detectLiveValue(nv21Data, width, height, degree, facePoints);
        //返回
        float liveness = -1000f;
        // Only result ID 1000 is taken as success. Any other ID leaves the -1000 value, so callers
        // can tell a failure from a score only by that value.
        if(liveValueInfoBean.getResultMessage().mResultID == 1000){
            liveness = liveValueInfoBean.getLiveValue();
        }else{
            LogUtils.e("FaceDetectManager", "getLivenessScore error code = "+liveValueInfoBean.getResultMessage().mResultID);
        }
        return liveness;
    }

    @Override
    public void extractFaceFeatureASync(Bitmap bitmap, ExtractFeatureListener privateListener) {
        // Plain feature path of doExtractFaceFeature.
        doExtractFaceFeature(bitmap, false, privateListener);
    }

    @Override
    public void extractFaceFeatureMaskASync(Bitmap bitmap, ExtractFeatureListener privateListener) {
        // Mask feature path of doExtractFaceFeature.
        doExtractFaceFeature(bitmap, true, privateListener);
    }

    @Override
    public void extractFeatureAndFeatureMaskASync(Bitmap bitmap, final ExtractFeatureMaskListener listener) {
        // The later extraction reads copy, which the nested callbacks capture; detection reads the
        // original bitmap.
        final Bitmap copy = Bitmap.createBitmap(bitmap);
        wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().detectFaceAsync(bitmap, new DetectCallback() {
            @Override
            public void onResult(DetectResult result) {
                if (result.errorCode == ErrorCode.SUCC.getErrorCode()) {
                    if (result.faces != null && result.faces.size() > 0) {
                        // When several faces are found, only the largest one has its features
                        // extracted and is returned.
                        final com.dorteto.deblocks.jnis.FaceInfo f = FaceGeometryUtils.getLargestFace(result.faces);
                        wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeatureAndFeatureMaskAsync(copy, f, new DetectCallback() {
                            @Override
                            public void onResult(DetectResult result) {
                                if (result.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                    LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMaskASync FeatureExtractFail");
                                    listener.onError(Status.FeatureExtractFail);
                                } else {
                                    if (result.features != null && result.features.size() > 0) {
                                        // Unlike the synchronous extractFeatureAndFeatureMask,
                                        // nothing checks the length here. A list shorter than
                                        // FEATURE_LENGTH + MASK_FEATURE_LENGTH makes subList throw
                                        // inside this callback.
                                        listener.onSuccess(InfoUtils.faceInfo2DetectBean(f), new ArrayList<Float>(result.features.subList(0, Constants.FEATURE_LENGTH)), new ArrayList<Float>(result.features.subList(Constants.FEATURE_LENGTH, Constants.FEATURE_LENGTH + Constants.MASK_FEATURE_LENGTH)));
                                    } else {
                                        LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMaskASync FeatureIsNull");
                                        listener.onError(Status.FeatureIsNull);
                                    }
                                }
                            }
                        });
                    } else {
                        LogUtils.d("FaceDetectManager", "extractFeatureAndFeatureMaskASync DetectNoFace");
                        listener.onError(Status.DetectNoFace);
                    }
                } else {
                    LogUtils.w("FaceDetectManager", "extractFeatureAndFeatureMaskASync DetectFaceError");
                    listener.onError(Status.DetectFaceError);
                }
            }
        });
    }

    /**
     * Chains two async stages: detect on bitmap, then extract from copy for the largest face,
     * choosing the mask or plain extractor by needMask. Each branch ends in exactly one listener
     * call. The feature list is shared by both inner callbacks and filled only on success.
     */
    public void doExtractFaceFeature(Bitmap bitmap, final boolean needMask, final ExtractFeatureListener privateListener){
        final ArrayList<Float> feature = new ArrayList<>();
        feature.clear();
        final Bitmap copy = Bitmap.createBitmap(bitmap);
        wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().detectFaceAsync(bitmap, new DetectCallback() {
            @Override
            public void onResult(DetectResult result) {
                if (result.errorCode == ErrorCode.SUCC.getErrorCode()) {
                    if (result.faces != null && result.faces.size() > 0) {
                        final com.dorteto.deblocks.jnis.FaceInfo f = FaceGeometryUtils.getLargestFace(result.faces);
                        if(needMask) {
                            wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeatureMaskAsync(copy, f, new DetectCallback() {
                                @Override
                                public void onResult(DetectResult result) {
                                    if (result.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        LogUtils.w("FaceDetectManager", "extractFaceFeatureASync FeatureExtractFail");
                                        privateListener.onError(Status.FeatureExtractFail);
                                    } else {
                                        if (result.features != null && result.features.size() > 0) {
                                            feature.addAll(result.features);
                                            privateListener.onSuccess(InfoUtils.faceInfo2DetectBean(f), feature);
                                        } else {
                                            LogUtils.w("FaceDetectManager", "extractFaceFeatureASync FeatureIsNull");
                                            privateListener.onError(Status.FeatureIsNull);
                                        }
                                    }
                                }
                            });
                        }else{
                            wrapManager.getFaceInitInterFace().getFaceDetectCommonThread().extractFeatureAsync(copy, f, new DetectCallback() {
                                @Override
                                public void onResult(DetectResult result) {
                                    if (result.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        LogUtils.w("FaceDetectManager", "extractFaceFeatureASync FeatureExtractFail");
                                        privateListener.onError(Status.FeatureExtractFail);
                                    } else {
                                        if (result.features != null && result.features.size() > 0) {
                                            feature.addAll(result.features);
                                            privateListener.onSuccess(InfoUtils.faceInfo2DetectBean(f), feature);
                                        } else {
                                            LogUtils.w("FaceDetectManager", "extractFaceFeatureASync FeatureIsNull");
                                            privateListener.onError(Status.FeatureIsNull);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        LogUtils.d("FaceDetectManager", "extractFaceFeatureASync DetectNoFace");
                        privateListener.onError(Status.DetectNoFace);
                    }
                } else {
                    LogUtils.w("FaceDetectManager", "extractFaceFeatureASync DetectFaceError");
                    privateListener.onError(Status.DetectFaceError);
                }
            }
        });
    }

    @Override
    public boolean getThrowInfraredFrameState() {
        return throwInfraredFrame;
    }

    /**
     * 设置丢弃红外数据
     */
    @Override
    public void setThrowInfraredFrame(boolean throwInfraredFrame) {
        // While true, detectInfraredLive runs only one frame in every outInfraFrame + 1, and that
        // frame's faces are not handed to the liveness manager.
        this.throwInfraredFrame = throwInfraredFrame;
    }

    /**
     * 红外检测 + 活体 job
     */
    @Override
    public void detectInfraredLive(byte[] faceBigPicData, int bitmapWidth, int bitmapHeight, int rotation, InfraredLiveListener infraredLiveListener) {

        // 连续几帧红外不跑
        if(throwInfraredFrame || infraredReset){
            // Under either skip flag, calls are skipped until skipFrameCount reaches
            // outInfraFrame. The next call resets the count and runs, then the cycle starts again
            // while a flag stays on.
            if (skipFrameCount < ConfigLib.outInfraFrame){
                skipFrameCount++;
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.d("FaceDetectManager", "outInfraFrame "+ skipFrameCount);
                return;
            }else {
                skipFrameCount = 0 ;
            }
        }

        // This guard comes after the skip logic, so skipped calls still count even while a
        // detection is in progress.
        if (isInfraredDetecting) {
            LogUtils.d("FaceDetectManager", "isDetectInfraredDoing");
            return;
        }
        try {
            isInfraredDetecting = true;
            // The liveness manager and the recognizer are set up before the null and zero checks,
            // so even an unusable frame updates their size and listener.
            InfraredLivenessManager.getInstance().configure(bitmapWidth, bitmapHeight, rotation, infraredLiveListener); // 进来配

            FaceRecognizer.getInstance().setSecondarySize(bitmapWidth, bitmapHeight);
            // Returning inside the try still runs the finally block, which clears
            // isInfraredDetecting.
            if (faceBigPicData == null || bitmapWidth == 0 || bitmapHeight == 0) {
                return;
            }

            // The lock is taken on the frame array itself, so it only excludes other code that
            // locks the same array object.
            synchronized (faceBigPicData) {

                TimeStatistical.start("TAG_TIME_INFRARED_DETECT");
                ArrayList<FaceBean> facesFullRange = new ArrayList<>();
                facesFullRange.clear();

                float scale = 1.0f;
                // Same longest-side scaling as the single-face detectFace, but against
                // infraredPicScaleSize.
                if (Math.max(bitmapWidth, bitmapHeight) <= ConfigLib.infraredPicScaleSize) {
                    scale = 1.0f;
                } else {
                    float ratio;
                    if (bitmapWidth > bitmapHeight) {
                        ratio = ConfigLib.infraredPicScaleSize / (float) bitmapWidth;
                    } else {
                        ratio = ConfigLib.infraredPicScaleSize / (float) bitmapHeight;
                    }
                    scale = ratio;
                }

                // Scale and minimum face side are set on the shared LiveSDKManager before
                // onlyDetectFace, which reads them.
                LiveSDKManager.getInstance().setScale(scale);
                LiveSDKManager.getInstance().SetFaceMinSide(ConfigLib.minFaceSize);

                com.dorteto.infrared.FaceInfo[] faceInfoArr = LiveSDKManager.getInstance().onlyDetectFace(faceBigPicData, bitmapWidth, bitmapHeight, rotation);
                TimeStatistical.endAndPrint("TAG_TIME_INFRARED_DETECT");

                if (faceInfoArr != null && faceInfoArr.length > 0) {
                    // 有人脸了

                    noFaceFrameCount = 0;
                    // Any returned face, even a low-scoring one, ends skip mode. In the shown code
                    // this is the only place infraredReset is cleared.
                    infraredReset = false;

                    for (com.dorteto.infrared.FaceInfo f : faceInfoArr) {
                        // Here a score equal to the threshold is kept, while the other detection
                        // paths drop it.
                        if (f.score < ConfigLib.FDScoreThreshold) {
                            Log.w("FaceDetectManager", "detectInfraredLive: score is low and score is " + f.score);
                            continue;
                        }

                        DetectBean db = InfoUtils.faceInfo2DetectBean(f);
                        // The bean refers to the caller's frame array. A clone is made only later,
                        // for faces handed to the liveness thread.
                        db.faceBigPicData = faceBigPicData;
                        db.previewWidth = bitmapWidth;
                        db.previewHeight = bitmapHeight;

                        // 正常人脸判定
                        CheckFaceStateUtils.isNomalFace(db);
                        LogUtils.d("FaceDetectManager", "detectInfraredLive face state = " + db.faceState);
                        if (db.faceState == FaceState.OK) {
                            FaceBean faceBean = new FaceBean();
                            faceBean.mDetectBean = db;
                            facesFullRange.add(faceBean);
                        }
                    }

                    if (facesFullRange.size() > 0) {
                        noFaceCount = 0;
                        // Faces are filtered and sorted before tracking, and the tracked list then
                        // replaces facesFullRange, so later steps work on tracked beans.
                        FaceListFilter.filterAndSortFaces(facesFullRange);

                        ArrayList<FaceBean> faces_track = new ArrayList<>();
                        faces_track.clear();

                        faces_track.addAll(InfraredFaceTracker.getInstance().trackFaces(facesFullRange));

                        facesFullRange.clear();
                        facesFullRange.addAll(faces_track);

                        // 回调
                        if (infraredLiveListener != null){
                            infraredLiveListener.onDetectFace(faces_track);
                        }

                        // The list is fed to liveness only when the manager is not ready and
                        // throwInfraredFrame is off. infraredReset is always false at this point
                        // because it was cleared above.
                        if(InfraredLivenessManager.getInstance().isReady()||throwInfraredFrame||infraredReset){
                            //丢弃
                            if (!InfraredLivenessManager.getInstance().getThread().isAlive()) {
                                LogUtils.e("FaceDetectManager", "mDetectInfraredLivenessThread isAlive - Dead and try restart! ");
                            }
                            if (InfraredLivenessManager.getInstance().isReady()) {
                                LogUtils.d("FaceDetectManager", "mDetectInfraredLivenessDoing is doing");
                            }
                        }else {
                            // 可用
                            InfraredLivenessManager.getInstance().getFaces().clear();
                            // The manager's list is rebuilt from the tracked faces in the same
                            // order, so listIndex below points at the same face in both lists.
                            InfraredLivenessManager.getInstance().getFaces().addAll(facesFullRange);

                            // 人脸在活体列表中的下标，移除后不前进
                            int listIndex = 0 ;
                            Iterator<FaceBean> its = facesFullRange.iterator();
                            while(its.hasNext()){
                                FaceBean faceResult = its.next();

                                if (ConfigLib.doubleCameraWithInfraredLiveness){
                                    // Box area in pixels. A box that grows from 100×100 (10000) to
                                    // 101×100 (10100) passes the +3 check. A face whose box
                                    // shrinks is not rechecked.
                                    float newArea =  (faceResult.mDetectBean.x1 - faceResult.mDetectBean.x0) * (faceResult.mDetectBean.y1 - faceResult.mDetectBean.y0);
                                    LogUtils.d("FaceDetectManager", "LivenessfaceResult_newArea=" + newArea + ", oldArea=" + faceResult.mDetectBean.oldArea);

                                    // 改变3个像素点，就重新活体
                                    if (newArea > faceResult.mDetectBean.oldArea + 3) {
                                        // Tag 2 is the state that is treated as fake below. A
                                        // clear growth in the face box clears that verdict and its
                                        // counters, so liveness runs again.
                                        if (faceResult.mLiveBean.livenessTag == 2) {
                                            faceResult.mLiveBean.liveCount = 0;
                                            faceResult.mLiveBean.fakeCount = 0;
                                            faceResult.mLiveBean.livenessTag = 0;

                                            InfraredLivenessManager.getInstance().getFaces().set(listIndex, faceResult);
                                        }
                                    }
                                    LogUtils.d("FaceDetectManager", "t=" + listIndex + ", mFaceBeanList_liveCount=" + faceResult.mLiveBean.liveCount
                                            + ", fakeCount=" + faceResult.mLiveBean.fakeCount + ", livenessTag=" + faceResult.mLiveBean.livenessTag);

                                    // 更新面积
                                    faceResult.mDetectBean.oldArea = newArea;
                                }
                                // Becomes true only when the face is marked FAKE below. That makes
                                // it leave the liveness list even when isRemoveUnnormalFace is
                                // off.
                                boolean isLiveOrFake = false;
                                if (ConfigLib.doubleCameraWithInfraredLiveness && faceResult.mLiveBean != null){

                                    if (faceResult.mLiveBean.livenessTag == 2){
                                        // With isRecheckFakeFrame off, a tag-2 face is marked FAKE
                                        // and removed. With it on, the face's counters are cleared
                                        // and it stays for another liveness pass.
                                        if (!Constants.isRecheckFakeFrame){
                                            isLiveOrFake = true;
                                            faceResult.mDetectBean.faceState = FaceState.FAKE;
                                            LogUtils.w("FaceDetectManager", "mDetectInfraredLivenessThread face is fake");
                                        }else {
                                            faceResult.mLiveBean.livenessTag = 0;
                                            faceResult.mLiveBean.liveCount = 0;
                                            faceResult.mLiveBean.fakeCount = 0;
                                            LogUtils.w("FaceDetectManager", "mDetectInfraredLivenessThread reset the fakeFrame");
                                        }
                                    }
                                }
                                // A face is removed when it is not OK and isRemoveUnnormalFace is
                                // set, or when it was just marked fake. Every other face is kept
                                // and listIndex moves on.
                                if (faceResult.mDetectBean.faceState != FaceState.OK && ConfigLib.isRemoveUnnormalFace) {
                                    LogUtils.w("FaceDetectManager", "mDetectInfraredLivenessThread isUnnormal");
                                } else if (!isLiveOrFake) {
                                    listIndex++;
                                    continue;
                                }
                                LogUtils.d("FaceDetectManager", "mDetectInfraredLivenessThread face list remove : " + faceResult.mDetectBean.id + " face state = " +
                                        faceResult.mDetectBean.faceState + " isLiveOrFake = " + isLiveOrFake);
                                // Removal is by object from the manager's list, not by listIndex.
                                // The loop only reads facesFullRange through its iterator.
                                InfraredLivenessManager.getInstance().getFaces().remove(faceResult);
                            }

                            // Only faces still listed get their own clone of the frame, so the
                            // liveness thread never shares the caller's array. The ready flag is
                            // set before the notify, and while it stays true later frames do not
                            // replace the list.
                            if (InfraredLivenessManager.getInstance().getFaces().size() > 0) {
                                Iterator<FaceBean> it = InfraredLivenessManager.getInstance().getFaces().iterator();

                                while (it.hasNext()) {
                                    FaceBean faceData = it.next();
                                    faceData.mDetectBean.faceBigPicData = faceBigPicData.clone();
                                }
                                InfraredLivenessManager.getInstance().setReady(true);
                                // notify must be called while holding the thread object's monitor,
                                // so the synchronized block is required.
                                synchronized(InfraredLivenessManager.getInstance().getThread()) {
                                    InfraredLivenessManager.getInstance().getThread().notify();
                                }
                                LogUtils.d("FaceDetectManager", "mDetectInfraredLivenessThread is notify");
                            } else {
                                LogUtils.d("FaceDetectManager", "mDetectInfraredLivenessThread mFaceBeanList size is zero");
                                // An empty list clears the ready flag, so the next frame with
                                // faces can feed the list again.
                                InfraredLivenessManager.getInstance().setReady(false);
                            }

                        }
                    } else {
                        // Frames with faces where none is OK count toward the tracker reset but
                        // not toward noFaceFrameCount.
                        noFaceCount++;

                        if (noFaceCount > 1) {
                            noFaceCount = 0;
                            InfraredFaceTracker.getInstance().reset();
                        }
                        if (infraredLiveListener != null) {
                            // The listener still gets a call, with an empty list.
                            infraredLiveListener.onDetectFace(facesFullRange);
                        }
                    }

                } else {
                    LogUtils.d("FaceDetectManager", "detectInfraredLive info is null or length is zero");
                    // 本帧无人脸
                    noFaceCount++;
                    noFaceFrameCount++;
                    // 90/3 is 30, so the 31st frame in a row with no SDK face at all turns on skip
                    // mode and resets this counter.
                    if (noFaceFrameCount > 90/3) { // 连续30帧无人脸
                        noFaceFrameCount = 0;
                        infraredReset = true;
                    }

                    // Same rule as above: the second frame in a row with no usable face resets the
                    // tracker.
                    if (noFaceCount > 1) {
                        noFaceCount = 0;
                        InfraredFaceTracker.getInstance().reset();
                    }
                    // The empty frame is passed to DebugSaveUtils.saveNoFaceImage, tagged
                    // NOFACE_INFRARED.
                    DebugSaveUtils.saveNoFaceImage(bitmapWidth, bitmapHeight, faceBigPicData, rotation, "NOFACE_INFRARED");
                    if (infraredLiveListener != null){
                        infraredLiveListener.onDetectFace(facesFullRange);
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are logged and not rethrown, and the listener gets no call for that
            // frame.
            LogUtils.e("FaceDetectManager", "detectInfraredLive exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Clearing the flag here lets the next frame run whether the body returned normally,
            // returned early or threw.
            isInfraredDetecting = false;
        }
    }
}
