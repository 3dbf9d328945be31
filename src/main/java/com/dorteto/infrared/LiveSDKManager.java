/*
 * Facade over one FaceDetect that turns its integer returns into ResultMessage codes and picks a
 * liveness value for callers. init builds the FaceDetect; before that, methods that check for it
 * answer CodeMessage_1, while after a failed init the object exists with no native handle, so they
 * answer CodeMessage_2 or CodeMessage_5 instead. The detection methods are synchronized because
 * each runs a native detect and then reads results back from the same native object, and another
 * call in between would overwrite them.
 */
package com.dorteto.infrared;

import android.content.Context;
import android.util.Log;

public class LiveSDKManager {
    private ResultMessage mResultMessage;
    private static LiveSDKManager instance;
    private static final String TAG = "LiveSDKManager";
    private static final String mVersionId = "2019-3-7";
    private FaceDetect mFaceDetect;
    public LiveSDKManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static LiveSDKManager getInstance() {
        synchronized (LiveSDKManager.class) {
            if (instance == null) {
                instance = new LiveSDKManager();
            }
            return instance;
        }
    }

    /**
     * Passes the application context on; each call builds a fresh FaceDetect.
     */
    public ResultMessage init(Context context,int modelType) {
        Log.i(TAG, "Live SDKManager : " + mVersionId);
        return initFaceDetect(context.getApplicationContext(),modelType);
    }

    /**
     * Unlike setScale there is no null check here, so init must come first.
     */
    public void setDebugPics(int param) {
        mFaceDetect.setDebugPics(param);
    }

    public static void setFDType(int ftype) {
        FaceDetect.setFDType(ftype);
    }

    public static void setRunTimeType(int type) {
        FaceDetect.setRunTimeType(type);
    }

    public static void setCpuNum(int cId, int num) {
        FaceDetect.setCpuNum(cId, num);
    }

    public static void setDebugLog(boolean isDebugMode) {
        FaceDetect.setDebugLog(isDebugMode);
    }

    public static void setMaxMode(boolean isUsesMaxMode) {
        FaceDetect.setMaxMode(isUsesMaxMode);
    }

    /**
     * Writes the static threshold shared by all instances, which detectLiveValue compares face
     * scores against; always returns true, with no range check.
     */
    public boolean setFDScore(float threshold) {
        Constants.FDScoreThreshold = threshold;
        return true;
    }

    /**
     * CodeMessage_1 if init was never called, CodeMessage_5 if FaceDetect exists but has no native
     * handle, otherwise CodeMessage_0.
     */
    public ResultMessage setScale(float factor){
        if (mFaceDetect!=null) {
            if (mFaceDetect.setScale(factor) != 0) {
                return ResultMessage.CodeMessage_5;
            }
            return ResultMessage.CodeMessage_0;
        }
        return ResultMessage.CodeMessage_1;
    }

    public ResultMessage SetFaceMinSide(int faceMinSide) {
        if (mFaceDetect!=null) {
            if (mFaceDetect.SetFaceMinSide(faceMinSide) != 0) {
                return ResultMessage.CodeMessage_5;
            }
            return ResultMessage.CodeMessage_0;
        }
        return ResultMessage.CodeMessage_1;
    }

    public int getDebugPics() {
        return mFaceDetect.getDebugPics();
    }
    /**
     *
     * @param data
     * @param preview_width
     * @param preview_height
     * @param cameraId
     * @return
     * return if null means NO_FACE
     */
    public synchronized FaceInfo[] onlyDetectFace(byte[] data, int preview_width, int preview_height, int cameraId){
        // Null covers three cases: not initialised, native detection refused, or no faces found.
        if (mFaceDetect!=null){
            if (mFaceDetect.onlyDetectFace(data, preview_width, preview_height, cameraId)==0){
                FaceInfo[] faceInfo=mFaceDetect.getFace();
                if (faceInfo.length>0){
                    return faceInfo;
                }else {
                    return null;
                }
            }
        }
        return null;
    }

    private ResultMessage initFaceDetect(Context context,int modelType){
        mFaceDetect=new FaceDetect();
        if (mFaceDetect.init(context.getApplicationContext(),modelType) < 0) {
            mResultMessage = ResultMessage.CodeMessage_2;
        } else {
            mResultMessage = ResultMessage.CodeMessage_0;
        }
        return mResultMessage;
    }

    /**
     * Needs a non-zero multiple of ten landmark values: 10 or 20 pass, 15 gives CodeMessage_3.
     * liveValue stays -10000 on every failure path, and only the first face's probability is
     * returned.
     */
    public synchronized LiveValueInfoBean detectLiveValue(byte[] data, int preview_width, int preview_height, int cameraId, float[] lmk) {
        LiveValueInfoBean liveValueInfoBean=new LiveValueInfoBean();
        ResultMessage resultMessage;
        float liveValue=-10000;
        if (mFaceDetect!=null) {
            if (lmk == null || lmk.length == 0 || lmk.length % 10 != 0) {
                resultMessage=ResultMessage.CodeMessage_3;
            } else {
                if (mFaceDetect.detectLive(data, preview_width, preview_height, cameraId, lmk) != 0) {
                    resultMessage = ResultMessage.CodeMessage_2;
                }else {
                    // getLivenessInfo queries the native object again on each call, here twice.
                    if (mFaceDetect.getLivenessInfo().length==0){
                        resultMessage = ResultMessage.CodeMessage_4;
                    }else {
                        liveValue=mFaceDetect.getLivenessInfo()[0].livenessProb;
                        resultMessage = ResultMessage.CodeMessage_0;
                    }
                }
            }
        }else {
           resultMessage=ResultMessage.CodeMessage_1;
        }
        liveValueInfoBean.setLiveValue(liveValue);
        liveValueInfoBean.setResultMessage(resultMessage);
        return liveValueInfoBean;
    }

    /*用于掩码检测活体接口*/
    public synchronized LiveValueInfoBean detectLiveValueByMask(byte[] data, int preview_width, int preview_height, int cameraId, int[] boxes) {
        LiveValueInfoBean liveValueInfoBean=new LiveValueInfoBean();
        ResultMessage resultMessage;
        float liveValue=-10000;
        if (mFaceDetect!=null) {
            if (boxes == null || boxes.length == 0 || boxes.length % 4 != 0) {
                resultMessage=ResultMessage.CodeMessage_3;
            } else {
                if (mFaceDetect.detectLiveByMask(data, preview_width, preview_height, cameraId, boxes) != 0) {
                    resultMessage = ResultMessage.CodeMessage_2;
                }else {
                    if (mFaceDetect.getLivenessInfo().length==0){
                        resultMessage = ResultMessage.CodeMessage_4;
                    }else {
                        liveValue=mFaceDetect.getLivenessInfo()[0].livenessProb;
                        resultMessage = ResultMessage.CodeMessage_0;
                    }
                }
            }
        }else {
           resultMessage=ResultMessage.CodeMessage_1;
        }
        liveValueInfoBean.setLiveValue(liveValue);
        liveValueInfoBean.setResultMessage(resultMessage);
        return liveValueInfoBean;
    }

    /**
     * Detects faces, chooses one, packs its landmarks and hands them to the landmark overload;
     * that nested call works because synchronized monitors are reentrant. Unlike the other
     * overloads liveValue starts at -1, and the chosen face is recorded in the result.
     */
    public synchronized LiveValueInfoBean detectLiveValue(byte[] data, int preview_width, int preview_height, int cameraId){
        LiveValueInfoBean liveValueInfoBean=new LiveValueInfoBean();
        ResultMessage resultMessage;
        FaceInfo faceInfo=null;
        float liveValue=-1.0f;
        if (mFaceDetect!=null){
            if (mFaceDetect.onlyDetectFace(data, preview_width, preview_height, cameraId)!=0){
                Log.e(TAG, "detectLiveValue: onlyDectectFace error" );
                // Here CodeMessage_3 means the face detection call itself was refused.
                resultMessage=ResultMessage.CodeMessage_3;
            }else {
                FaceInfo[] faceinfos = mFaceDetect.getFace();
                int faceNum = faceinfos.length;
                if (faceNum > 0) {
                    int maxArea=0;
                    int keyIndex=0;
                    // With one face the loop is skipped and index 0 is used. Otherwise the largest
                    // face above the threshold wins: with threshold 0.4, a 100x100 face scoring
                    // 0.3 loses to a 50x50 face scoring 0.9. If none passes, keyIndex stays 0.
                    if (faceNum>1){
                        for(int i=0;i<faceNum;i++){
                            int area=faceinfos[i].getWidth() * faceinfos[i].getHeight();
                            if (area>maxArea&&faceinfos[i].score>Constants.FDScoreThreshold){
                                maxArea=area;
                                keyIndex=i;
                            }
                        }
                    }
                    faceInfo = faceinfos[keyIndex];
                    // Checks the chosen face again, since index 0 may have been kept without
                    // passing the threshold.
                    if (faceInfo.score<Constants.FDScoreThreshold){
                        resultMessage=ResultMessage.CodeMessage_4;
                        Log.d(TAG, "detectLiveValue: score is low and score is "+faceInfo.score);
                    }else {
                        // five x coordinates followed by five y coordinates
                        float[] landMarks = new float[10];
                        for (int i = 0; i < faceInfo.point.length; i++) {
                            landMarks[i] = faceInfo.point[i].x;
                            landMarks[i + 5] = faceInfo.point[i].y;
                        }
                        // Only the live value is taken from the nested call; a value of -10000
                        // there means the nested detection produced none.
                        liveValue = detectLiveValue(data, preview_width, preview_height, cameraId, landMarks)
                                .getLiveValue();
                        resultMessage = ResultMessage.CodeMessage_0;
                    }
                } else {
                    resultMessage = ResultMessage.CodeMessage_4;
                    Log.d(TAG, "detectLiveValue: onlyDectectFace no face");
                }
            }
        }else {
            resultMessage=ResultMessage.CodeMessage_1;
        }
        // faceInfo stays null unless detection found at least one face; a chosen face with a low
        // score is still returned.
        liveValueInfoBean.setfaceInfo(faceInfo);
        liveValueInfoBean.setLiveValue(liveValue);
        liveValueInfoBean.setResultMessage(resultMessage);
        return liveValueInfoBean;
    }
}
