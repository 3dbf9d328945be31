/*
 * Declares the face image operations: NV21-to-Bitmap conversion, blur and liveness scoring, face
 * checks and detection, feature and mask-feature extraction, and comparison of two features. Most
 * operations come in a synchronous form that returns its result and a listener form that reports
 * it later.
 */
package com.dorteto.facedetectsdk;

import android.graphics.Bitmap;

import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.DetectListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureListener;
import com.dorteto.facedetectsdk.listener.ExtractFeatureMaskListener;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;

public interface FaceDetectInterFace {
    /**
     * Takes two feature arrays and returns a single float score.
     */
    float compareFeature(float[] feature1, float[] feature2);

    //等比例压缩
    Bitmap yuvToBitmapByScale(byte[] nv21, int width, int height, float scale);

    /**
     * The same NV21 conversion as yuvToBitmapByScale, but with no scale factor.
     */
    Bitmap yuvToBitmap(byte[] nv21, int width, int height);

    float getBlurByBitmap(Bitmap bitmap, DetectBean detectBean);

    /**
     * The getter and setter share one throw-infrared-frame flag.
     */
    boolean getThrowInfraredFrameState();

    void setThrowInfraredFrame(boolean throwInfraredFrame);

    /**
     * The check forms return a Status directly, while the detectFace forms below hand their result
     * to a DetectListener.
     */
    Status checkFace(byte[] nv21, int width, int height, DetectBean detectBean);

    Status checkFace(Bitmap bitmap, DetectBean detectBean);

    void detectFace(byte[] nv21, int width, int height, DetectListener detectListener);

    void detectFace(Bitmap bitmap, DetectListener detectListener);

    /**
     * extractFeatureAndFeatureMask returns both arrays together as a float[][]; each ASync form
     * delivers its result through its listener instead.
     */
    float[] extractFeature(Bitmap originalBitMap, DetectBean detectBean);

    void extractFaceFeatureASync(Bitmap originalBitMap, ExtractFeatureListener mExtractFeatureListener);

    void extractFaceFeatureMaskASync(Bitmap originalBitMap, ExtractFeatureListener mExtractFeatureListener);

    float[] extractFeatureMask(Bitmap originalBitMap, DetectBean detectBean);

    void extractFeatureAndFeatureMaskASync(Bitmap originalBitMap, ExtractFeatureMaskListener mExtractFeatureMaskListener);

    float[][] extractFeatureAndFeatureMask(Bitmap originalBitMap, DetectBean detectBean);

    /**
     * Scores one NV21 frame using the camera type and rotation degree, together with detectBean.
     */
    float getLivenessScore(DetectBean detectBean,byte[] nv21, int width, int height, int cameraType, int degree);

    void detectInfraredLive(byte[] ir, int width, int height, int rotation, InfraredLiveListener infraredLiveListener);

    /**
     * A synchronous detect that returns FaceInfo directly, unlike the listener overloads.
     */
    FaceInfo detectFace(byte[] nv21, int width, int height);//返回数据
}
