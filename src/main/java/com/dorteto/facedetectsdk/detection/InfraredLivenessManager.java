/*
 * Scores faces for infrared liveness on a dedicated worker thread, working through the shared list
 * from getFaces in passes. The worker waits on its own Thread object, which getThread returns, so
 * a caller must set ready to true and notify that object to start a pass. For each face it scales
 * the picture for the detection call, and in mask mode it first takes the cover status from an
 * overlapping RGB face. It then scores the face, updates the live and fake counters in its
 * LiveBean, copies the results to InfraredFaceTracker and reports them to the listener. Every pass
 * ends with ready set back to false, so the worker waits for the next signal.
 */
package com.dorteto.facedetectsdk.detection;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.facedetectsdk.InfraredFaceTracker;
import com.dorteto.facedetectsdk.RecordingFaceManager;
import com.dorteto.facedetectsdk.Utils.DebugSaveUtils;
import com.dorteto.facedetectsdk.Utils.FaceGeometryUtils;
import com.dorteto.facedetectsdk.Utils.ThreadUtils;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LiveBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.infrared.LiveValueInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外活体检测线程
 *
 */

public class InfraredLivenessManager {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static InfraredLivenessManager instance;

    /**
     * Worker thread; null until start and again after stop.
     */
    private Thread thread;
    /**
     * The worker reads these faces on every pass and hands the whole list to
     * InfraredFaceTracker.copyLiveness; start empties it.
     */
    private List<FaceBean> faces = new ArrayList<>();

    /**
     * Gate for the worker: it waits while false and resets it to false after each pass, including
     * passes cut short by a non-interrupt exception.
     */
    private boolean ready = false;
    /**
     * The camera size is the frame size given for the infrared face when measuring overlap with
     * RGB faces; rotation goes to the liveness SDK and the debug image saves.
     */
    private int cameraWidth;
    private int cameraHeight;
    private int rotation;
    /**
     * May be null, in which case scores and errors are computed but not reported.
     */
    private InfraredLiveListener listener;


    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static InfraredLivenessManager getInstance() {
        if (instance == null) {
            synchronized (InfraredLivenessManager.class) {
                instance = new InfraredLivenessManager();
            }
        }
        return instance;
    }


    /**
     * The worker waits on this Thread object, so notifying it wakes a pending pass.
     */
    public Thread getThread() {
        return thread;
    }


    /**
     * Does nothing if ThreadUtils reports the current worker still running; otherwise builds a
     * fresh worker, since a finished thread cannot be restarted.
     */
    public void start() {
        if (ThreadUtils.isThreadRunning(thread)) {
            LogUtils.d("DetectInfraredLivenessThread", "mDetectInfraredLivenessThread is running");
            return;
        }
        Runnable runnable = new LivenessWorker();
        thread = new Thread(runnable, "Infra-FD-live");
        // Priority 8 sits above the normal priority of 5 and just below the NV21 conversion
        // thread's 9.
        thread.setPriority(8);
        thread.start();
        faces.clear();
        LogUtils.d("DetectInfraredLivenessThread", "mDetectInfraredLivenessThread start");
    }

    /**
     * A waiting worker gets InterruptedException and exits; a worker in mid-pass finishes that
     * pass, then its next wait throws at once. Nulling the field lets the next start create a new
     * thread.
     */
    public void stop() {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
            LogUtils.d("DetectInfraredLivenessThread", "mDetectInfraredLivenessThread interrupted and set null");
        }
    }


    /**
     * Stored values are read on every pass, so they apply from the next pass on.
     */
    public void configure(int cameraWidth, int cameraHeight, int rotation, InfraredLiveListener listener) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.rotation = rotation;
        this.listener = listener;
    }

    public List<FaceBean> getFaces() {
        return faces;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * One loop iteration is one pass over faces, run while holding the lock of its own Thread
     * object.
     */
    private class LivenessWorker implements Runnable {

        @Override
        public void run() {
            while (true) {
                // Its own Thread object: stop may null the field during a pass.
                synchronized (Thread.currentThread()) {
                    try {
                        // A loop rather than one wait, so a wakeup that arrives while ready is
                        // still false puts the worker back to waiting.
                        while (!ready) {
                            LogUtils.d("DetectInfraredLivenessThread", "mDetectInfraredLivenessThread is wait");
                            Thread.currentThread().wait();
                        }
                        // Faces are handled one by one; each continue below skips only the current
                        // face.
                        for (FaceBean faceBean : faces) {
                            TimeStatistical.start("TAG_TIME_INFRARED_ALL");
                            // Landmarks are used only by the non-mask detection path.
                            float[] landmarks = faceBean.mDetectBean.getFloatLandmarks();

                            byte[] infraredData = faceBean.mDetectBean.faceBigPicData;
                            int previewWidth = faceBean.mDetectBean.previewWidth;
                            int previewHeight = faceBean.mDetectBean.previewHeight;


                            LiveSDKManager.getInstance().setDebugPics(0);
                            // Shrinks the longer side to infraredPicScaleSize. For example, with a
                            // limit of 640 a 1280x720 frame gets 640/1280 = 0.5, while a 600x400
                            // frame keeps 1.0. For a square frame the height branch gives the same
                            // result.
                            float scale = 1.0f;
                            if (Math.max(previewWidth, previewHeight) > ConfigLib.infraredPicScaleSize) {
                                if (previewWidth > previewHeight) {
                                    scale = ConfigLib.infraredPicScaleSize / (float) previewWidth;
                                } else {
                                    scale = ConfigLib.infraredPicScaleSize / (float) previewHeight;
                                }
                            }
                            LiveSDKManager.getInstance().setScale(scale);

                            TimeStatistical.start("TAG_TIME_INFRARED_LIVENESS");
                            //判断是否需要匹配rgb 人脸， 获取mask 状态
                            if (ConfigLib.isMaskMode) {
                                // In mask mode an infrared face is scored only if some current RGB
                                // face can supply its cover status.
                                List<FaceBean> rgbFaces = RecordingFaceManager.getInstance().getCurrentFaces();
                                if (rgbFaces.isEmpty()) {
                                    LogUtils.d("DetectInfraredLivenessThread", "DetectInfraredLivenessThread is no rgb face, continue");
                                    continue;
                                }

                                // Stays true unless some RGB face overlaps the infrared face by at
                                // least overlayAreaThreshold.
                                boolean isContinue = true;
                                for (FaceBean rgbFace : rgbFaces) {
                                    //计算重叠面积与红外人脸的比例

                                    float overlap = FaceGeometryUtils.calculateFaceOverlap(rgbFace.mDetectBean, rgbFace.mDetectBean.previewWidth, rgbFace.mDetectBean.previewHeight,
                                            faceBean.mDetectBean, cameraWidth, cameraHeight);
                                    // 获取是否mask
                                    if (overlap >= ConfigLib.overlayAreaThreshold) {
                                        // Only the first RGB face that reaches the threshold
                                        // counts; its cover status is copied, the list is pushed
                                        // to the tracker and the search stops.
                                        faceBean.mDetectBean.coverStatus = rgbFace.mDetectBean.coverStatus;
                                        isContinue = false;
                                        InfraredFaceTracker.getInstance()
                                                .copyLiveness(faces);
                                        break;
                                    } else {
                                        LogUtils.d("DetectInfraredLivenessThread", "overlay = " + overlap + " Threshold = " + ConfigLib.overlayAreaThreshold);
                                    }
                                }
                                if (isContinue) {
                                    LogUtils.d("DetectInfraredLivenessThread", "DetectInfraredLivenessThread is not find rgb face, continue");
                                    continue;
                                }
                            }

                            // A cover status of -1 taken from the RGB face skips scoring for this
                            // face.
                            if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == -1f) {
                                continue;
                            }

                            // 口罩遮挡的阈值不同
                            LiveValueInfoBean liveValueInfo = null;
                            // The rectangle is x, y, width, height, taken from the detected face
                            // box.
                            int[] rect = null;
                            // A cover status of exactly 0 in mask mode selects rectangle-based
                            // detection; every other case scores with landmarks.
                            if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0.0f) {
                                // detect
                                rect = new int[]{(int) faceBean.mDetectBean.x0, (int) faceBean.mDetectBean.y0,
                                        (int) faceBean.mDetectBean.getFaceWidth(), (int) faceBean.mDetectBean.getFaceHeight()};
                                liveValueInfo = LiveSDKManager.getInstance()
                                        .detectLiveValueByMask(infraredData, previewWidth, previewHeight, rotation, rect);
                                LogUtils.w("DetectInfraredLivenessThread", "detectInfraredLiveness value by mask " + liveValueInfo.getLiveValue());
                            } else {
                                // detect
                                liveValueInfo = LiveSDKManager.getInstance()
                                        .detectLiveValue(infraredData, previewWidth, previewHeight, rotation, landmarks);
                                LogUtils.w("DetectInfraredLivenessThread", "detectInfraredLiveness value no mask " + liveValueInfo.getLiveValue());
                            }
                            TimeStatistical.endAndPrint("TAG_TIME_INFRARED_LIVENESS");

                            // Result ID 1000 counts as success. Any other ID leaves the counters
                            // unchanged and goes to onError with the SDK's ID and message.
                            if (liveValueInfo.getResultMessage().mResultID == 1000) {
                                float liveValue = liveValueInfo.getLiveValue();
                                LiveBean liveBean = faceBean.mLiveBean;

                                // 需要更新，r回到初始状态
                                if (Constants.isRecheckFakeFrame) {
                                    // With recheck on, a face already judged fake (tag 2) is put
                                    // back to undecided with zero counts, so this frame starts a
                                    // fresh judgement.
                                    if (faceBean.mLiveBean.livenessTag == 2) {
                                        liveBean.livenessTag = 0;
                                        liveBean.liveCount = 0;
                                        liveBean.fakeCount = 0;
                                        LogUtils.w("DetectInfraredLivenessThread", "detectInfraredLiveness reset the fakeFrame");
                                    }
                                }

                                // Counters and score change only while the face is undecided (tag
                                // 0). A face tagged 1 keeps its counts and stored score, but the
                                // listener still gets this frame's value.
                                if (liveBean.livenessTag == 0) {
                                    float threshold1;
                                    float threshold2;
                                    float threshold3;
                                    float threshold4;

                                    // 百分百活体检测
                                    if (ConfigLib.livenessInFraredThreshold == 100) {

                                        LogUtils.d("DetectInfraredLivenessThread", "detectInfraredLiveness liveValue = " + liveValue
                                                + " liveThreshold = " + ConfigLib.livenessInfraredThreshold1
                                                + " liveThreshold2= " + ConfigLib.livenessInfraredThreshold2
                                                + " fakeThreshold= " + ConfigLib.livenessInfraredThreshold3
                                                + " fakeThreshold2= " + ConfigLib.livenessInfraredThreshold4);
                                        // A cover status of 0 means the mask threshold set is used
                                        // instead of the plain one.
                                        if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0.0f) {
                                            threshold1 = ConfigLib.livenessInfraredMaskThreshold1;
                                            threshold2 = ConfigLib.livenessInfraredMaskThreshold2;
                                            threshold3 = ConfigLib.livenessInfraredMaskThreshold3;
                                            threshold4 = ConfigLib.livenessInfraredMaskThreshold4;
                                        } else {
                                            threshold1 = ConfigLib.livenessInfraredThreshold1;
                                            threshold2 = ConfigLib.livenessInfraredThreshold2;
                                            threshold3 = ConfigLib.livenessInfraredThreshold3;
                                            threshold4 = ConfigLib.livenessInfraredThreshold4;
                                        }
                                        // The bands are checked from lowest to highest. With
                                        // t4=0.1, t3=0.4, t2=0.6 and t1=0.9: a score of 0.05 sets
                                        // fakeCount straight to livenessFakeNum; 0.3 adds one fake
                                        // and clears liveCount; 0.95 sets liveCount straight to
                                        // livenessLiveNum; 0.7 adds one live; and 0.5 changes
                                        // nothing. No live band clears fakeCount.
                                        if (liveValue < threshold4) {
                                            liveBean.fakeCount = ConfigLib.livenessFakeNum;
                                            DebugSaveUtils.saveInfraredFakeImage(liveValue, previewWidth, previewHeight, rotation, infraredData, null, "InfraredFAKE" + threshold4);
                                        } else {
                                            if (liveValue < threshold3) {
                                                liveBean.fakeCount++;
                                                liveBean.liveCount = 0;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewWidth, previewHeight, rotation, infraredData, null, "InfraredFAKE" + threshold3);
                                            } else {
                                                if (liveValue > threshold1) {
                                                    liveBean.liveCount = ConfigLib.livenessLiveNum;
                                                    DebugSaveUtils.saveInfraredFakeImage(liveValue, previewWidth, previewHeight, rotation, infraredData, null, "InfraredLIVE" + threshold1);
                                                } else {
                                                    if (liveValue > threshold2) {
                                                        liveBean.liveCount += 1;
                                                        DebugSaveUtils.saveInfraredFakeImage(liveValue, previewWidth, previewHeight, rotation, infraredData, null, "InfraredLIVE" + threshold2);
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        // A score below the cut-off adds one fake and clears
                                        // liveCount. Any other score adds one live without
                                        // touching fakeCount.
                                        if (liveValue < ConfigLib.livenessInFraredThreshold) {
                                            liveBean.fakeCount++;
                                            liveBean.liveCount = 0;
                                            DebugSaveUtils.saveInfraredFakeImage(liveValue,
                                                    previewWidth, previewHeight,
                                                    rotation, infraredData, null, "InfraredFAKE" + ConfigLib.livenessInFraredThreshold);
                                        } else {
                                            liveBean.liveCount++;
                                            DebugSaveUtils.saveInfraredFakeImage(liveValue,
                                                    previewWidth, previewHeight,
                                                    rotation, infraredData, null, "InfraredLIVE" + ConfigLib.livenessInFraredThreshold);
                                        }
                                    }

                                    // With livenessLiveNum = 3, three live hits without a fake in
                                    // between give tag 1. The fake check runs second, so if both
                                    // limits are reached on the same frame the tag ends as 2.
                                    if (liveBean.liveCount >= ConfigLib.livenessLiveNum) {
                                        liveBean.livenessTag = 1;
                                    }
                                    if (liveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                                        liveBean.livenessTag = 2;
                                    }
                                    // The latest score is stored only while the face is undecided,
                                    // matching the guard above.
                                    liveBean.livenessScore = liveValue;
                                    LogUtils.d("DetectInfraredLivenessThread", ">>>>>>>>>>>> exchangeData fakecount " + liveBean.fakeCount + " / live count " + liveBean.liveCount);
                                    // Locks the list while the tracker copies the updated liveness
                                    // out of it.
                                    synchronized (faces) {
                                        InfraredFaceTracker.getInstance()
                                                .copyLiveness(faces);
                                    }
                                }
                                TimeStatistical.endAndPrint("TAG_TIME_INFRARED_ALL");
                                // The bean holds references to the face's own detect and live
                                // objects, so the listener sees the live state as it is right now.
                                LivenessBean livenessBean = new LivenessBean();
                                livenessBean.mDetectBean = faceBean.mDetectBean;
                                livenessBean.mLiveBean = liveBean;
                                if (listener != null) {
                                    listener.onDetectLiveness(livenessBean, liveValue);
                                }
                            } else {
                                LogUtils.e("DetectInfraredLivenessThread", "detectInfraredLiveness liveValue error " + liveValueInfo.getResultMessage().mResultMessage);
                                if (listener != null) {
                                    listener.onError(liveValueInfo.getResultMessage().mResultID, liveValueInfo.getResultMessage().mResultMessage);
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                        // Comes from wait after stop. The interrupt flag is restored and the loop
                        // ends, which finishes the thread.
                        LogUtils.e("DetectInfraredLivenessThread", "mDetectInfraredLivenessThread InterruptedException and break");
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        // Any other exception drops the rest of this pass but keeps the thread
                        // alive for the next signal.
                        e.printStackTrace();
                    }
                    // Resetting inside the lock, after every pass, makes the worker wait for a
                    // fresh ready signal before it reads faces again.
                    ready = false;
                }
            }
        }
    }
}
