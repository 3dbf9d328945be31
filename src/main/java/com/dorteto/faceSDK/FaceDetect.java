/*
 * Wraps the native library loaded from "sex-lib". The static setters pass options that apply to
 * the whole process straight to native code and always return 0. Each instance owns one native
 * object handle, which initialize creates from the app's private "models" directory. Detection,
 * blur, liveness, feature, scale and face-size calls pass that handle. When the handle is zero
 * they return -1, null or 0 without calling native code. release destroys the object and zeroes
 * the handle, and finalize calls release as a fallback; the NV21 conversion and YUV crop helpers
 * need no handle at all.
 */
package com.dorteto.faceSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FaceDetect {
    static {
        // Runs once when the class is first initialized, so the native methods are bound before
        // any call; a missing library makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("sex-lib");
    }
    /**
     * Address of the native object. It is 0 when the object was never created, creation failed, or
     * it was released, and each handle-based method checks it first.
     */
    private long nativePtr;
    /****  接口类  *****/

    /**
     * 设置人脸检测类型
     */
    public static int setFaceDetectType(int fd_type) {
        // Uses no handle, and the 0 return does not come from native code, so the caller cannot
        // tell whether the type was accepted.
        nativeSetFDType(fd_type);
        return 0;
    }

    public static int setCpuNum(int thread_num, int type) {
        nativeSetCpuNum(thread_num, type);
        return 0;
    }

    public static int setDebugLog(boolean debug) {
        nativeSetDebugLog(debug);
        return 0;
    }

    public static int setTrackMode(boolean enable, int detect_every_N_frame, int max_track_object) {
        nativeSetTrackMode(enable, detect_every_N_frame, max_track_object);
        return 0;
    }

    /**
     * The threshold array is handed over as-is, with no Java-side checks, and nothing is returned.
     */
    public static void setHeadStateThreshold(float[] HeadThreshold) {
        nativeSetHeadStateThreshold(HeadThreshold);
    }

    public static int setFaceRecognitionType(int fr_type) {
        nativeSetFRType(fr_type);
        return 0;
    }

    public static int setMaxMode(boolean enable) {
        nativeSetMaxMode(enable);
        return 0;
    }

    /**
     * Context.getDir creates the private "models" directory if it does not exist yet, so a path is
     * returned even before any model files are placed there.
     */
    private String getModelDir(Context context) {
        File modelDir = context.getDir("models", Context.MODE_PRIVATE);
        return modelDir.getAbsolutePath();
    }

    public static int setRunTimeType(int runTimeType) {
        nativeSetRunTimeType(runTimeType);
        return 0;
    }

    public static int setCVMode(boolean cvMode) {
        nativeSetCVMode(cvMode);
        return 0;
    }

    public static int setATTRMode(boolean enable) {
        nativeSetATTRMode(enable);
        return 0;
    }

    public static int setEnableEyeDetect(boolean enable) {
        nativeSetEnableEyeDectect(enable);
        return 0;
    }

    public static int setFaceRecognitionMaskMode(boolean frMaskMode) {
        nativeSetFRMaskMode(frMaskMode);
        return 0;
    }

    public static int setBitmapRecheck(boolean bitmapRecheck) {
        nativeSetBitmapRecheck(bitmapRecheck);
        return 0;
    }

    public int initialize(Context context) {
        String modelDir = getModelDir(context);
        // Native code receives only the directory path and returns 0 on failure, which maps to the
        // -1 result below.
        nativePtr = nativeCreateObject(modelDir);
        String result = nativePtr != 0 ? "nativeCreateObject success " : "nativeCreateObject fail ";
        // Logged at debug level under the "ageAndGender" tag on both success and failure.
        Log.d("ageAndGender", result);
        return (nativePtr != 0) ? 0 : -1;
    }

    /**
     * A 0 result only means the native call was made. Faces come back solely through arrayList,
     * since the native method returns nothing.
     */
    public int onlyDetectByBitmap(Bitmap bitmap, ArrayList<FaceJNIInfo> arrayList) {
        if (nativePtr != 0) {
            nativeOnlyDetectByBitmap(nativePtr, bitmap, arrayList);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Same contract as onlyDetectByBitmap, with detectScore, bSave and layout forwarded to native
     * code unchanged.
     */
    public int onlyDetectByBitmapByScale(Bitmap bitmap, ArrayList<FaceJNIInfo> arrayList, float detectScore,
                                         boolean bSave, int layout) {
        if (nativePtr != 0) {
            nativeOnlyDetectByBitmapByScale(nativePtr, bitmap, arrayList, detectScore, bSave, layout);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Frame variant. It takes raw bytes plus the openGLuint array, rotation angle, XRatio and
     * paddings, all forwarded as given, and results again arrive only in arrayList.
     */
    public int onlyDetectFace(byte[] data, int[] openGLuint, int openGLRotateAngle,
                              float XRatio, int leftPadding, int topPadding, ArrayList<FaceJNIInfo> arrayList, boolean bSave, int layout) {
        if (nativePtr != 0) {
            nativeOnlyDetectFace(nativePtr, data, openGLuint, openGLRotateAngle, XRatio,
                    leftPadding, topPadding, arrayList, bSave, layout);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The rectangle is given as corners (x0,y0) and (x1,y1). A return of -1 signals a missing
     * native object, not a blur value.
     */
    float getBlurByBitmap(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        if (nativePtr != 0) {
            return nativeGetBlurByBitmap(nativePtr, bitmap, x0, y0, x1, y1);
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 without any native call when the handle is zero, so callers must tell that value
     * apart from a real liveness result.
     */
    public float detectLiveByBitmap(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        if (nativePtr != 0) {
            return nativeDetectLiveByBitmap(nativePtr, bitmap, x0, y0, x1, y1);
        } else {
            return -1;
        }
    }

    /**
     * Takes an NV21 frame of w by h with orientation and score; the same -1 rule applies when
     * there is no handle.
     */
    public float detectLiveByNV21ByRect(byte[] data, int w, int h, int orientation, float score, int x0, int y0, int x1, int y1) {
        if (nativePtr != 0) {
            return nativeDetectLiveByNV21ByRect(nativePtr, data, w, h, orientation, score, x0, y0, x1, y1);
        } else {
            return -1;
        }
    }

    /**
     * Here orientation is passed last, after the rectangle, whereas detectLiveByNV21ByRect takes
     * it before the score.
     */
    float getBlurByNV21(byte[] data, int w, int h, int x0, int y0, int x1, int y1, int orientation) {
        if (nativePtr != 0) {
            return nativeGetBlurByNV21(nativePtr, data, w, h, x0, y0, x1, y1, orientation);
        } else {
            return -1;
        }
    }

    /**
     * Calls a static native conversion with no handle check, so it works before initialize and
     * after release.
     */
    Bitmap nv21ToBitmapByScale(Bitmap.Config config, int w, int h, float scale, int face_min_side, int sc, byte[] img_data) {
        return nativeNv21ToBitmapByScale(config, w, h, scale, face_min_side, sc, img_data);
    }

    Bitmap nv21ToBitmap(Bitmap.Config config, int w, int h, int sc, byte[] img_data) {
        return nativeNv21ToBitmap(config, w, h, sc, img_data);
    }

    /**
     * Returns null rather than an empty array when no native object exists; rect is passed through
     * untouched.
     */
    float[] getFeatureByBitmap(Bitmap bitmap, float[] rect) {
        if (nativePtr != 0) {
            return nativeFeatureByBitmap(nativePtr, bitmap, rect);
        } else {
            return null;
        }
    }

    /**
     * Calls the static native crop directly; no handle is needed or checked.
     */
    void cropYUV(byte[] img, int center_x, int center_y, byte[] out, int out_width, int out_height, int yuv_type, int wt) {

        cropYUVNative(img, center_x, center_y, out, out_width, out_height, yuv_type, wt);
    }

    /**
     * A second call returns -1 because the first one zeroes the handle. For example, initialize,
     * then release gives 0, and release again gives -1.
     */
    public int release() {
        if (nativePtr != 0) {
            nativeDestroyObject(nativePtr);
            // 防止 finalize 再次释放同一对象
            nativePtr = 0;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Needs a created object; the ratio is forwarded unchanged, otherwise -1.
     */
    public int setScale(float resize_render_ratio) {
        if (nativePtr != 0) {
            nativeSetScale(nativePtr, resize_render_ratio);
            return 0;
        } else {
            return -1;
        }
    }


    /**
     * nativeMapScore takes no handle, yet its result is gated on one. With no native object the
     * score is 0, even for identical features.
     */
    float mapScore(float[] feature1, float[] feature2) {
        if (nativePtr != 0) {
            return nativeMapScore(feature1, feature2);
        } else {
            return 0;
        }
    }

    /**
     * Mask variant of getFeatureByBitmap, with the same null result when there is no handle.
     */
    float[] getFeatureByBitmapByMask(Bitmap bitmap, float[] rect) {
        if (nativePtr != 0) {
            return nativeFeatureByBitmapByMask(nativePtr, bitmap, rect);
        } else {
            return null;
        }
    }

    /**
     * Forwards the minimum face side to the existing native object, or returns -1 when none
     * exists.
     */
    public int setFaceMinSide(int faceMinSide){
        if (nativePtr != 0) {
            nativeSetFaceMinSide(nativePtr, faceMinSide);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Fallback for objects never released explicitly. After release, the handle is already 0, so
     * this makes no native call.
     */
    @Override
    protected void finalize() {
        release();
    }
    /******   jni方法 *****/

    private static native void cropYUVNative(byte[] img, int center_x, int center_y, byte[] out, int out_width, int out_height, int yuv_type, int wt);

    private static native Bitmap nativeNv21ToBitmapByScale(Bitmap.Config config, int w, int h, float scale, int face_min_side, int sc, byte[] img_data);

    private static native Bitmap nativeNv21ToBitmap(Bitmap.Config config, int w, int h, int sc, byte[] img_data);

    /**
     * Returns 0 on failure, which initialize turns into -1.
     */
    private static native long nativeCreateObject(String modelPath);

    private static native void nativeDestroyObject(long ptr);

    private static native float nativeGetBlurByBitmap(long ptr, Bitmap bitmap, int x0, int y0, int x1, int y1);

    private static native void nativeOnlyDetectFace(long ptr, byte[] data, int[] openGLuint, int openGLRotateAngle,
                                                    float XRatio, int leftPadding, int topPadding, ArrayList<FaceJNIInfo> mPoints, boolean bSave, int layout);

    private static native void nativeOnlyDetectByBitmap(long ptr, Bitmap bitmap, ArrayList<FaceJNIInfo> mPoints);

    private static native void nativeOnlyDetectByBitmapByScale(long ptr, Bitmap bitmap, ArrayList<FaceJNIInfo> mPoints,
                                                               float detectScore, boolean bSave, int layout);

    private static native float nativeGetBlurByNV21(long ptr, byte[] data, int w, int h, int x0, int y0, int x1, int y1, int for_encode);

    private static native float[] nativeFeatureByBitmap(long ptr, Bitmap bitmap, float[] rect);

    private static native float nativeDetectLiveByBitmap(long ptr, Bitmap bitmap, int x0, int y0, int x1, int y1);

    private static native float nativeDetectLiveByNV21ByRect(long ptr, byte[] data, int w, int h, int orientation, float score, int x0, int y0, int x1, int y1);

    private static native void nativeSetFDType(int fd_type);

    private static native void nativeSetCpuNum(int thread_num, int type);

    private static native void nativeSetDebugLog(boolean debug);

    private static native void nativeSetTrackMode(boolean enable, int detect_every_N_frame, int max_track_object);

    private static native void nativeSetHeadStateThreshold(float[] HeadThreshold);

    private static native void nativeSetFRType(int fr_type);

    private static native void nativeSetMaxMode(boolean enable);

    private static native void nativeSetRunTimeType(int runTimeType);

    private static native void nativeSetCVMode(boolean cvMode);

    private static native void nativeSetATTRMode(boolean enable);

    private static native void nativeSetEnableEyeDectect(boolean enable);

    private static native void nativeSetFRMaskMode(boolean frMaskMode);

    private static native void nativeSetBitmapRecheck(boolean reCheckModel);

    /**
     * The only native call here that compares two feature arrays; it takes no object handle.
     */
    private static native float nativeMapScore(float[] feature1, float[] feature2);

    private static native void nativeSetScale(long ptr, float resize_render_ratio);

    private static native float[] nativeFeatureByBitmapByMask(long ptr, Bitmap bitmap, float[] rect);

    private static native void nativeSetFaceMinSide(long ptr,int faceMinSide);
}
