/*
 * Provides one shared entry point to a FaceDetect engine for face detection, feature extraction
 * and comparison, blur and liveness scoring, and NV21 image conversion. init must run first: it
 * creates the engine, and each instance-level wrapper checks that engine and returns a fallback
 * (null, 0, -1 or CodeMessage_1) until it exists. The configuration setters call static FaceDetect
 * methods directly, do not check whether init has run, and map a zero status to CodeMessage_0 and
 * any other status to CodeMessage_6. Each detect method fills a fresh list of FaceJNIInfo from the
 * engine and copies every entry into a FaceInfo with a rectangle, five landmark points, attribute
 * flags and pose values. Only the detect and age/sex methods are synchronized on the singleton, so
 * they never overlap each other but can run alongside the other calls.
 */
package com.dorteto.faceSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class SDKManager {

    /**
     * Log tag used by init when it prints the version string.
     */
    private static final String TAG = "SDKManager";
    public static final String sp_errorCode = "errorCode";
    /**
     * Logged by init and returned unchanged by getVersion.
     */
    private static final String mVersionId = "V1.0.1";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SDKManager instance;

    /**
     * Null until init runs; each instance-level wrapper below tests it before delegating and falls
     * back to a default value when it is null.
     */
    private FaceDetect mFaceDetect;
    /**
     * Static, so it outlives any one caller; init only ever stores an application context here.
     */
    private static Context mContext;

    private int CPUNUM = 1;

    /**
     * Holds the outcome of the most recent init call and is overwritten by every call.
     */
    private ResultMessage mResultMessage;

    /**
     * The class-level lock makes two threads that call at the same moment receive the same object.
     * The read in the return statement happens after the lock is released, which is fine because
     * the field is never reset once set.
     */
    public static SDKManager getInstance() {
        synchronized (SDKManager.class) {
            if (instance == null) {
                instance = new SDKManager();
            }
        }
        return instance;
    }

    /**
     * Each call replaces mFaceDetect with a new engine, so calling init twice discards the first
     * engine. A negative result from initialize maps to CodeMessage_2, and zero or any positive
     * value to CodeMessage_0: for example -1 gives CodeMessage_2 and 0 gives CodeMessage_0. The
     * engine stays assigned even when initialization fails, so later wrappers still call into it.
     */
    private ResultMessage initFaceDetect(Context context) {
        mFaceDetect = new FaceDetect();
        mContext = context;
        int res = mFaceDetect.initialize(mContext.getApplicationContext());
        if (res < 0) {
            mResultMessage = ResultMessage.CodeMessage_2;
        } else {
            mResultMessage = ResultMessage.CodeMessage_0;
        }
        return mResultMessage;
    }

    /**
     * 初始化，返回结果0为正常，其他为异常
     */
    public ResultMessage init(Context context) {
        Log.d(TAG, "version: " + mVersionId);
        // Passing the application context rather than the caller's context keeps the static
        // mContext from holding a shorter-lived component such as an Activity.
        return initFaceDetect(context.getApplicationContext());
    }

    /**
     * Passes the bitmap and the caller's features array straight to the engine and returns
     * whatever it gives back; returns null before init.
     */
    public float[] getFeatureByBitmap(Bitmap bm, float[] features) {
        if (mFaceDetect != null) {
            return mFaceDetect.getFeatureByBitmap(bm, features);
        }
        return null;
    }

    /**
     * Same delegation as getFeatureByBitmap but through the engine's mask variant; returns null
     * before init.
     */
    public float[] getFeatureByBitmapByMask(Bitmap bm, float[] features) {
        if (mFaceDetect != null) {
            return mFaceDetect.getFeatureByBitmapByMask(bm, features);
        }
        return null;
    }

    /**
     * 特征值对比
     */
    public float mapScore(float[] feature_1, float[] feature_2) {
        // Before init this returns 0, which callers cannot tell apart from a genuine zero
        // similarity score.
        if (mFaceDetect != null) {
            return mFaceDetect.mapScore(feature_1, feature_2);
        }
        return 0;
    }

    /**
     * Three outcomes: CodeMessage_1 when init has not run, CodeMessage_6 when the engine reports
     * any non-zero status, and CodeMessage_0 on status 0.
     */
    public ResultMessage setScale(float scale) {
        if (mFaceDetect != null) {
            if (mFaceDetect.setScale(scale) != 0) {
                return ResultMessage.CodeMessage_6;
            } else {
                return ResultMessage.CodeMessage_0;
            }

        } else {
            return ResultMessage.CodeMessage_1;
        }
    }

    /**
     * Same three-way mapping as setScale, applied to the engine's minimum face side setting.
     */
    public ResultMessage SetFaceMinSide(int minside) {
        if (mFaceDetect != null) {
            if (mFaceDetect.setFaceMinSide(minside) != 0) {
                return ResultMessage.CodeMessage_6;
            } else {
                return ResultMessage.CodeMessage_0;
            }

        } else {
            return ResultMessage.CodeMessage_1;
        }
    }

    /**
     * Static setter: no engine check, so it can only return CodeMessage_0 or CodeMessage_6, never
     * CodeMessage_1.
     */
    public ResultMessage SetFRMaskMode(boolean status) {
        if (FaceDetect.setFaceRecognitionMaskMode(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * Static setter with the same zero-to-CodeMessage_0, otherwise-CodeMessage_6 mapping.
     */
    public ResultMessage SetEnableEyeDectect(boolean status) {
        if (FaceDetect.setEnableEyeDetect(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    public ResultMessage SetATTRMode(boolean status) {
        if (FaceDetect.setATTRMode(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * The detection type value is passed through without a range check here; any validation is
     * left to FaceDetect's status code.
     */
    public ResultMessage setFDType(int type) {
        if (FaceDetect.setFaceDetectType(type) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * The recognition type is likewise passed through unchecked, and a non-zero status becomes
     * CodeMessage_6.
     */
    public ResultMessage setFRType(int type) {
        if (FaceDetect.setFaceRecognitionType(type) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    public ResultMessage SetCVMode(boolean status) {
        if (FaceDetect.setCVMode(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * Both num and type go to FaceDetect unchanged.
     */
    public ResultMessage SetCpuNum(int num, int type)  {
        if (FaceDetect.setCpuNum(num, type) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * Forwards the flag together with trackNum and trackFlag in one call, so all three are applied
     * together or rejected together by a single status.
     */
    public ResultMessage SetTrackMode(boolean status, int trackNum, int trackFlag) {
        if (FaceDetect.setTrackMode(status, trackNum, trackFlag) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * The static call's result is not inspected, so this always reports CodeMessage_0 whatever
     * values contains.
     */
    public ResultMessage SetHeadStateThreshold(float[] values) {
        FaceDetect.setHeadStateThreshold(values);
        return ResultMessage.CodeMessage_0;
    }

    public ResultMessage SetDebugLog(boolean status) {
        if (FaceDetect.setDebugLog(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    public ResultMessage SetMaxMode(boolean status) {
        if (FaceDetect.setMaxMode(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    public ResultMessage SetBitmapRecheck(boolean status) {
        if (FaceDetect.setBitmapRecheck(status) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    /**
     * Static setter; the type value reaches FaceDetect as given.
     */
    public ResultMessage setRunTimeType(int type) {
        if (FaceDetect.setRunTimeType(type) != 0) {
            return ResultMessage.CodeMessage_6;
        } else {
            return ResultMessage.CodeMessage_0;
        }
    }

    public synchronized FaceInfoBean getFaceDetectBean(byte[] data, int width, int height, int rotate) {
        return null;
    }

    public synchronized FaceInfoBean getFaceDetectBeanByBitmap(Bitmap bm) {
        FaceInfoBean faceDetectBean = new FaceInfoBean();
        faceDetectBean.setResultMessage(ResultMessage.CodeMessage_1);
        return faceDetectBean;
    }

    /**
     * Runs the engine without tracking (false, 0). It returns null when the engine reports a
     * non-zero status, when it finds no faces, or when init has not run, because the list then
     * stays empty. Otherwise it returns one FaceInfo for each detected face, in the engine's
     * order.
     */
    public synchronized FaceInfo[] detectFace(byte[] data, int[] orgsize, int rotate, float scale, int trackNum, int trackFlag) {
        FaceInfo[] faceInfos = null;
        ArrayList<FaceJNIInfo> list = new ArrayList<>();
        list.clear();
        if (mFaceDetect != null) {
            int ret = mFaceDetect.onlyDetectFace(data, orgsize, rotate, scale, trackNum, trackFlag, list, false, 0);
            // A non-zero return is treated as failure even if the list was partly filled.
            if (ret != 0 || list.size() <= 0) {
                return null;
            }
        }
        // Also covers the no-engine case: the list was never filled, so faceInfos stays null.
        if (list.size() > 0) {
            faceInfos = new FaceInfo[list.size()];
            for (int i = 0; i < faceInfos.length; i++) {
                faceInfos[i] = new FaceInfo();
                faceInfos[i].rect = getFaceRect(list.get(i));
                // Landmarks arrive as one flat array of x,y pairs, so point j reads index 2j for x
                // and 2j+1 for y; for example point 2 reads indices 4 and 5. The int cast
                // truncates toward zero, so 12.9 becomes 12.
                faceInfos[i].Landmark = new Point[5];
                for (int j = 0; j < 5; j++) {
                    faceInfos[i].Landmark[j] = new Point();
                    faceInfos[i].Landmark[j].x = (int) list.get(i).getLandmark(j * 2);
                    faceInfos[i].Landmark[j].y = (int) list.get(i).getLandmark(j * 2 + 1);
                }
                faceInfos[i].helmet = list.get(i).helmet;
                faceInfos[i].eyeStatus = list.get(i).eyeStatus;
                faceInfos[i].mask = list.get(i).mask;
                faceInfos[i].score = list.get(i).score;
                faceInfos[i].trackID = list.get(i).trackID;
                faceInfos[i].trackStatus = list.get(i).trackStatus;

                // Extended status slots are read by fixed index: 0 is lmExScore, 1 is yaw, 2 is
                // pitch, 3 is roll and 4 is headState, which is truncated to int.
                faceInfos[i].lmExScore = list.get(i).getlmExStatus(0);
                faceInfos[i].yaw = list.get(i).getlmExStatus(1);
                faceInfos[i].pitch = list.get(i).getlmExStatus(2);
                faceInfos[i].roll = list.get(i).getlmExStatus(3);
                faceInfos[i].headState = (int) list.get(i).getlmExStatus(4);
            }

        }
        return faceInfos;
    }

    /**
     * Identical to detectFace except that it enables tracking (true) and forwards trackMode to the
     * engine.
     */
    public synchronized FaceInfo[] detectFaceByTrack(byte[] data, int[] orgsize, int rotate, float scale, int trackNum, int trackFlag, int trackMode) {
        FaceInfo[] faceInfos = null;
        ArrayList<FaceJNIInfo> list = new ArrayList<>();
        list.clear();
        if (mFaceDetect != null) {
            int ret = mFaceDetect.onlyDetectFace(data, orgsize, rotate, scale, trackNum, trackFlag, list, true, trackMode);
            if (ret != 0 || list.size() <= 0) {
                return null;
            }
        }
        if (list.size() > 0) {
            faceInfos = new FaceInfo[list.size()];
            for (int i = 0; i < faceInfos.length; i++) {
                faceInfos[i] = new FaceInfo();
                faceInfos[i].rect = getFaceRect(list.get(i));
                faceInfos[i].Landmark = new Point[5];
                for (int j = 0; j < 5; j++) {
                    faceInfos[i].Landmark[j] = new Point();
                    faceInfos[i].Landmark[j].x = (int) list.get(i).getLandmark(j * 2);
                    faceInfos[i].Landmark[j].y = (int) list.get(i).getLandmark(j * 2 + 1);
                }
                faceInfos[i].helmet = list.get(i).helmet;
                faceInfos[i].eyeStatus = list.get(i).eyeStatus;
                faceInfos[i].mask = list.get(i).mask;
                faceInfos[i].score = list.get(i).score;
                faceInfos[i].trackID = list.get(i).trackID;
                faceInfos[i].trackStatus = list.get(i).trackStatus;

                faceInfos[i].lmExScore = list.get(i).getlmExStatus(0);
                faceInfos[i].yaw = list.get(i).getlmExStatus(1);
                faceInfos[i].pitch = list.get(i).getlmExStatus(2);
                faceInfos[i].roll = list.get(i).getlmExStatus(3);
                faceInfos[i].headState = (int) list.get(i).getlmExStatus(4);
            }

        }
        return faceInfos;
    }

    /**
     * Bitmap version of detectFace; the engine receives no scale or tracking arguments, and the
     * null and conversion rules are the same.
     */
    public synchronized FaceInfo[] detectFaceByBitmap(Bitmap bitmap) {
        FaceInfo[] faceInfos = null;
        ArrayList<FaceJNIInfo> list = new ArrayList<>();
        list.clear();
        if (mFaceDetect != null) {
            int ret = mFaceDetect.onlyDetectByBitmap(bitmap, list);
            if (ret != 0 || list.size() <= 0) {
                return null;
            }
        }
        if (list.size() > 0) {
            faceInfos = new FaceInfo[list.size()];
            for (int i = 0; i < faceInfos.length; i++) {
                faceInfos[i] = new FaceInfo();
                faceInfos[i].rect = getFaceRect(list.get(i));
                faceInfos[i].Landmark = new Point[5];
                for (int j = 0; j < 5; j++) {
                    faceInfos[i].Landmark[j] = new Point();
                    faceInfos[i].Landmark[j].x = (int) list.get(i).getLandmark(j * 2);
                    faceInfos[i].Landmark[j].y = (int) list.get(i).getLandmark(j * 2 + 1);
                }
                faceInfos[i].helmet = list.get(i).helmet;
                faceInfos[i].eyeStatus = list.get(i).eyeStatus;
                faceInfos[i].mask = list.get(i).mask;
                faceInfos[i].score = list.get(i).score;
                faceInfos[i].trackID = list.get(i).trackID;
                faceInfos[i].trackStatus = list.get(i).trackStatus;

                faceInfos[i].lmExScore = list.get(i).getlmExStatus(0);
                faceInfos[i].yaw = list.get(i).getlmExStatus(1);
                faceInfos[i].pitch = list.get(i).getlmExStatus(2);
                faceInfos[i].roll = list.get(i).getlmExStatus(3);
                faceInfos[i].headState = (int) list.get(i).getlmExStatus(4);
            }

        }
        return faceInfos;
    }

    /**
     * Bitmap detection with a caller-supplied scale and tracking turned off (false, 0).
     */
    public synchronized FaceInfo[] detectFaceByBitmapByScale(Bitmap bitmap, float scale) {
        FaceInfo[] faceInfos = null;
        ArrayList<FaceJNIInfo> list = new ArrayList<>();
        list.clear();
        if (mFaceDetect != null) {
            int ret = mFaceDetect.onlyDetectByBitmapByScale(bitmap, list, scale, false, 0);
            if (ret != 0 || list.size() <= 0) {
                return null;
            }
        }
        if (list.size() > 0) {
            faceInfos = new FaceInfo[list.size()];
            for (int i = 0; i < faceInfos.length; i++) {
                faceInfos[i] = new FaceInfo();
                faceInfos[i].rect = getFaceRect(list.get(i));
                faceInfos[i].Landmark = new Point[5];
                for (int j = 0; j < 5; j++) {
                    faceInfos[i].Landmark[j] = new Point();
                    faceInfos[i].Landmark[j].x = (int) list.get(i).getLandmark(j * 2);
                    faceInfos[i].Landmark[j].y = (int) list.get(i).getLandmark(j * 2 + 1);
                }
                faceInfos[i].helmet = list.get(i).helmet;
                faceInfos[i].eyeStatus = list.get(i).eyeStatus;
                faceInfos[i].mask = list.get(i).mask;
                faceInfos[i].score = list.get(i).score;
                faceInfos[i].trackID = list.get(i).trackID;
                faceInfos[i].trackStatus = list.get(i).trackStatus;

                faceInfos[i].lmExScore = list.get(i).getlmExStatus(0);
                faceInfos[i].yaw = list.get(i).getlmExStatus(1);
                faceInfos[i].pitch = list.get(i).getlmExStatus(2);
                faceInfos[i].roll = list.get(i).getlmExStatus(3);
                faceInfos[i].headState = (int) list.get(i).getlmExStatus(4);
            }

        }
        return faceInfos;
    }

    /**
     * Same as detectFaceByBitmapByScale but with tracking turned on and the caller's trackMode.
     */
    public synchronized FaceInfo[] detectFaceByBitmapByTrack(Bitmap bitmap, float scale, int trackMode) {
        FaceInfo[] faceInfos = null;
        ArrayList<FaceJNIInfo> list = new ArrayList<>();
        list.clear();
        if (mFaceDetect != null) {
            int ret = mFaceDetect.onlyDetectByBitmapByScale(bitmap, list, scale, true, trackMode);
            if (ret != 0 || list.size() <= 0) {
                return null;
            }
        }
        if (list.size() > 0) {
            faceInfos = new FaceInfo[list.size()];
            for (int i = 0; i < faceInfos.length; i++) {
                faceInfos[i] = new FaceInfo();
                faceInfos[i].rect = getFaceRect(list.get(i));
                faceInfos[i].Landmark = new Point[5];
                for (int j = 0; j < 5; j++) {
                    faceInfos[i].Landmark[j] = new Point();
                    faceInfos[i].Landmark[j].x = (int) list.get(i).getLandmark(j * 2);
                    faceInfos[i].Landmark[j].y = (int) list.get(i).getLandmark(j * 2 + 1);
                }
                faceInfos[i].helmet = list.get(i).helmet;
                faceInfos[i].eyeStatus = list.get(i).eyeStatus;
                faceInfos[i].mask = list.get(i).mask;
                faceInfos[i].score = list.get(i).score;
                faceInfos[i].trackID = list.get(i).trackID;
                faceInfos[i].trackStatus = list.get(i).trackStatus;

                faceInfos[i].lmExScore = list.get(i).getlmExStatus(0);
                faceInfos[i].yaw = list.get(i).getlmExStatus(1);
                faceInfos[i].pitch = list.get(i).getlmExStatus(2);
                faceInfos[i].roll = list.get(i).getlmExStatus(3);
                faceInfos[i].headState = (int) list.get(i).getlmExStatus(4);
            }

        }
        return faceInfos;
    }

    /**
     * Returns -1 before init. The argument order changes when forwarding: rotation moves from
     * before the bounds to after bottom, so keep both orders in step when editing.
     */
    public float getBlurByNV21(byte[] nv21WithMask, int orgWidth, int orgHeight, int rotation, int left, int top, int right, int bottom) {
        float result = -1;
        if (mFaceDetect != null) {
            result = mFaceDetect.getBlurByNV21(nv21WithMask, orgWidth, orgHeight, left, top, right, bottom, rotation);
        }
        return result;
    }

    /**
     * Blur score for the left/top/right/bottom region of the bitmap, or -1 before init.
     */
    public float getBlurByBitmap(Bitmap bitmap, int left, int top, int right, int bottom) {
        float result = -1;
        if (mFaceDetect != null) {
            result = mFaceDetect.getBlurByBitmap(bitmap, left, top, right, bottom);
        }
        return result;
    }

    /**
     * Despite the NV21 in its name, this forwards a Bitmap to the engine's bitmap liveness check;
     * returns -1 before init.
     */
    public float detectLiveByNV21ByBitmap(Bitmap bitmap, int left, int top, int right, int bottom) {
        float result = -1;
        if (mFaceDetect != null) {
            result = mFaceDetect.detectLiveByBitmap(bitmap, left, top, right, bottom);
        }
        return result;
    }

    /**
     * Arguments are forwarded in the same order they are received; returns -1 before init.
     */
    public float detectLiveByNV21ByRect(byte[] nv21WithMask, int orgWidth, int orgHeight, int rotation, float scale, int left, int top, int right, int bottom) {
        float result = -1;
        if (mFaceDetect != null) {
            result = mFaceDetect.detectLiveByNV21ByRect(nv21WithMask, orgWidth, orgHeight, rotation, scale, left, top, right, bottom);
        }
        return result;
    }

    public synchronized GenderAndAgeInfo[] getAgeAndSexByLandmark(byte[] data, int orgWidth, int orgHeight, int rotation, float[] landmarks) {
        return null;
    }

    public synchronized GenderAndAgeInfo[] getAgeAndSexByLandmarkByBitmap(Bitmap bitmap, float[] landmarks) {
        return null;
    }

    /**
     * Maps x0,y0 to left,top and x1,y1 to right,bottom; for example x0=10, y0=20, x1=110, y1=140
     * gives a Rect 100 wide and 120 high.
     */
    public Rect getFaceRect(FaceJNIInfo info) {
        return new Rect(info.x0, info.y0, info.x1, info.y1);
    }

    /**
     * Gives direct access to the engine, which is null before init; callers who use it skip the
     * null checks the wrappers provide.
     */
    public FaceDetect getFaceDetext() {
        return mFaceDetect;
    }

    public String getVersion() {
        return mVersionId;
    }

    /**
     * Returns null before init; otherwise it returns the engine's converted bitmap for the given
     * size and rotation degree.
     */
    public Bitmap Nv21ToBitmap(Bitmap.Config config, int videowidth, int videoheight, int degree, byte[] data) {
        Bitmap result = null;
        if (mFaceDetect != null) {
            result = mFaceDetect.nv21ToBitmap(config, videowidth, videoheight, degree, data);
        }
        return result;
    }

    /**
     * The scale, mirror and flip values are forwarded unchanged and unchecked.
     */
    public Bitmap Nv21ToBitmapByScale(Bitmap.Config config, int videowidth, int videoheight, float scale, int mirror, int flip, byte[] data) {
        Bitmap result = null;
        if (mFaceDetect != null) {
            result = mFaceDetect.nv21ToBitmapByScale(config, videowidth, videoheight, scale, mirror, flip, data);
        }
        return result;
    }

    /**
     * Returns no status: before init nothing happens, so dst keeps its previous contents.
     */
    public void cropYUV(byte[] src, int srcWidth, int srcHeight, byte[] dst, int crop_x0, int crop_y0, int croppedWidth, int croppedHeight) {
        if (mFaceDetect != null) {
            mFaceDetect.cropYUV(src, srcWidth, srcHeight, dst, crop_x0, crop_y0, croppedWidth, croppedHeight);
        }
    }
}
