/*
 * Runs face liveness checks and face recognition on one background worker thread owned by a lazily
 * created single instance. Each pass walks the shared face list: a face is dropped for unstable
 * overlap, blur or cover status; an undecided face then gets a liveness vote from one configured
 * strategy (copied from an infrared tracker, single-camera infrared, multi-frame, mixed two-score,
 * RGB, old single-frame or new scoring), which builds live and fake counters into a per-face tag;
 * the face then has a feature extracted, matched against the feature store and user database, and
 * the result reported through the listener. Cross-face state lives in fields the judge methods and
 * the loop share: the previous box, an attack-window counter, a disagreement counter, a box-reset
 * flag and an assist flag. The worker must be started, given a listener through configure and
 * enabled. After each pass it turns itself off and waits again.
 */
package com.dorteto.facedetectsdk.detection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.base.module.utils.StringUtils;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.face_tool.FeatureInfo;
import com.dorteto.facedetectsdk.Utils.CheckFaceStateUtils;
import com.dorteto.facedetectsdk.Utils.CheckRecognizeFaceStateUtils;
import com.dorteto.facedetectsdk.Utils.DebugSaveUtils;
import com.dorteto.facedetectsdk.Utils.FaceGeometryUtils;
import com.dorteto.facedetectsdk.Utils.FaceListFilter;
import com.dorteto.facedetectsdk.Utils.InfoUtils;
import com.dorteto.facedetectsdk.Utils.ThreadUtils;
import com.dorteto.facedetectsdk.WrapManagerHandle;
import com.dorteto.facedetectsdk.result.DetectResult;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FaceState;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.RecordingFaceManager;
import com.dorteto.facedetectsdk.InfraredFaceTracker;
import com.dorteto.facedetectsdk.listener.DebugRecognizeListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.infrared.LiveValueInfoBean;
import com.dorteto.module.attdb.DbManager;
import com.dorteto.module.attdb.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸识别处理器（单例）。
 * <p>内部运行独立的 {@code FR-Thread-1} 识别线程，不断处理 {@link #faceList} 中的人脸，
 * 进行活体判断、提取特征后与 DB 比对，将结果通过 {@link RecognizeListener} 回调。
 */
public class FaceRecognizer {

    private static final String TAG = "RecognizeFaceThread";
    /**
     * Written once under the class lock. It is volatile so that the unlocked read in getInstance
     * sees a fully built object.
     */
    private static volatile FaceRecognizer instance;

    /**
     * Worker running RecognizeTask. startRecognizeThread replaces it and stopRecognizeThread
     * clears it. Its own monitor is the one the loop holds and waits on, because run()
     * synchronizes on Thread.currentThread().
     */
    private Thread recognizeThread;
    /**
     * Gate for a recognition pass. The worker waits while it is false, and it is set back to false
     * after every pass, after an exception and when no listener is set, so each pass needs it set
     * to true again. Assigning it does not wake the worker by itself; the worker re-reads it only
     * when it wakes from wait().
     */
    private boolean enabled;

    /**
     * Face database name. It selects the feature tool through Constants.getFeatureName or
     * getFeatureMaskName and is also the database passed to DbManager.queryById once a match
     * passes its threshold.
     */
    private String dbName = "ATT_DB";
    private String featureName = "ATT_FEATURE";
    private RecognizeListener listener;
    private DebugRecognizeListener debugListener;

    /**
     * Frame size of the faces held by InfraredFaceTracker. It is passed with each tracked face to
     * calculateFaceOverlap, so that box can be compared with a box in the main preview's size.
     */
    private int secondaryWidth;
    private int secondaryHeight;

    /**
     * Set after a fake verdict, and in judgeNewLiveness normal mode after any counted frame. The
     * next computeMulLiveness or judgeNewLiveness call consumes it: that call zeroes the box it
     * passes on and clears the flag. One flag serves every face in the list, so the reset lands on
     * whichever face is processed next.
     */
    private boolean livenessResetPending = false;
    /**
     * In the RGB, old and new liveness modes, set once the multi-frame assist has accepted a
     * frame, so later frames go straight to the single-frame judge. judgeRgbLiveness,
     * judgeSingleLiveness and judgeNewLiveness clear it when a face reaches a verdict, which
     * re-arms the assist. Mix mode neither reads nor sets it, and all faces share it.
     */
    private boolean mulAssistDone = false;
    /**
     * Box of the previously processed face in small-picture coordinates, starting empty. The loop
     * measures IoU against it and then replaces it with the current box, whether or not the face
     * is kept. With two faces in the list, each is compared with the other's box.
     */
    private Rect lastRect = new Rect(0, 0, 0, 0);
    /**
     * Judged frames since the last strong fake score, in enhanced mode. Starting at
     * attackModeFrameThreshold keeps attack mode off. A reset to 0 makes the next
     * attackModeFrameThreshold judged frames set ConfigLib.isAttaMode and use
     * attackModeLiveThreshold. With a threshold of 5, the calls after a reset move it 0→1 up to
     * 4→5 with attack mode on, and the sixth call turns attack mode off.
     */
    private int attackFrameCount = ConfigLib.attackModeFrameThreshold;
    /**
     * Frames in which the two scores of judgeNewAndOldLiveness disagree without either passing its
     * decisive threshold. When it reaches detectWithLivenessModeMix_CheckMaxFrame one frame is
     * counted and it resets to 0. All faces share it.
     */
    private int unsyncFrameCount = 0;

    /**
     * 获取单例。
     */
    public static FaceRecognizer getInstance() {
        // Double-checked locking: the unlocked read keeps later calls free of the lock, and the
        // second check inside the lock stops two racing first callers from each building an
        // instance.
        if (instance == null) {
            synchronized (FaceRecognizer.class) {
                if (instance == null) {
                    instance = new FaceRecognizer();
                }
            }
        }
        return instance;
    }

    /**
     * Exposes the worker. Its monitor is the one the loop waits on, so waking it means
     * synchronizing on this Thread object and calling notify while holding it.
     */
    public Thread getRecognizeThread() { return recognizeThread; }

    /**
     * 启动识别线程。
     */
    public void startRecognizeThread() {
        // Returns early and keeps the current worker in place when ThreadUtils reports it as
        // running.
        if (ThreadUtils.isThreadRunning(recognizeThread)) {
            LogUtils.d(TAG, "mRecognizeFaceThread is running");
            return;
        }
        // A new Thread object is built on each start because a terminated Thread cannot be
        // restarted. Unless enabled is already true, the new worker parks in wait() until it is
        // enabled and notified.
        recognizeThread = new Thread(new RecognizeTask(), "FR-Thread-1");
        // NORM_PRIORITY + 3 is priority 8 on Java's 1–10 scale, above threads left at the default
        // of 5.
        recognizeThread.setPriority(Thread.NORM_PRIORITY + 3);
        recognizeThread.start();
        LogUtils.d(TAG, "mRecognizeFaceThread start");
    }

    /**
     * 停止识别线程。
     */
    public void stopRecognizeThread() {
        // Interrupting makes a waiting worker's wait() throw InterruptedException, which ends
        // run(). A worker in the middle of a pass keeps going until it next calls wait(), which
        // throws at once if the interrupt flag is still set.
        if (recognizeThread != null && !recognizeThread.isInterrupted()) {
            recognizeThread.interrupt();
            // Clearing the reference does not wait for the worker to exit.
            recognizeThread = null;
            LogUtils.d(TAG, "mRecognizeFaceThread interrupted and set null");
        }
    }

    /**
     * 启用或禁用识别。
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * 查询识别当前是否启用。
     */
    public boolean isEnabled() { return enabled; }

    /**
     * 设置双摄模式时辅助摄像头分辨率。
     */
    public void setSecondarySize(int width, int height) {
        this.secondaryWidth = width;
        this.secondaryHeight = height;
    }

    /**
     * 配置识别参数与监听器。
     *
     * @param dbName        人脸库名称
     * @param featureName   特征库名称
     * @param listener      识别事件回调
     * @param debugListener 调试回调（可为 {@code null}）
     */
    public void configure(String dbName, String featureName,
                          RecognizeListener listener,
                          DebugRecognizeListener debugListener) {
        // Changes take effect for later reads: a pass already running reads listener and dbName
        // from these fields as it goes. A null listener makes the next pass turn recognition off
        // instead of running.
        this.dbName = dbName;
        this.featureName = featureName;
        this.listener = listener;
        this.debugListener = debugListener;
    }

    /**
     * 获取识别线程共享的人脸列表。
     *
     * @return 待识别的人脸列表（引用）
     */
    public List<FaceBean> getFaceList() { return faceList; }

    // 识别线程共享面部列表
    private List<FaceBean> faceList = new ArrayList<>();

    /**
     * 计算多帧融合活体分数。
     *
     * @param faceInfo     人脸信息
     * @param previewH     预览帧高度
     * @param previewW     预览帧宽度
     * @param rotX         小图区域左上角 X 坐标
     * @param rotY         小图区域左上角 Y 坐标
     * @param nv21W        帧宽度
     * @param nv21H        帧高度
     * @param frameData    原始帧数据
     * @return 活体结果（1=活体, -1=不计入, 其他=非活体）
     */
    float computeMulLiveness(FaceInfo faceInfo, int previewH, int previewW,
                             int rotX, int rotY, int nv21W, int nv21H, byte[] frameData) {
        // The detector box is mapped into the rotated small-picture frame, using the preview size,
        // the crop origin (rotX, rotY), the full frame size and ConfigLib.degree, before the
        // multi-frame scorer sees it. The reset below changes only the object rotateFaceInfo
        // returns.
        FaceInfo rotated = FaceGeometryUtils.rotateFaceInfo(
                faceInfo, previewH, previewW,
                rotX, rotY, nv21W, nv21H, ConfigLib.degree);
        // Consumes a pending reset: the first call after the flag is set hands the scorer an
        // all-zero box and clears the flag, so only that one call is affected.
        if (livenessResetPending) {
            rotated.x0 = 0; rotated.x1 = 0; rotated.y0 = 0; rotated.y1 = 0;
            LogUtils.d(TAG, "mRecognizeFaceThread Liveness reset tag");
            livenessResetPending = false;
        }
        // Fuses several frames through FaceManager using mul_detect_frames and mul_threshold. In
        // the loop, mul-only mode counts 1 as live and any other value except -1 as fake. The
        // assist paths count only 0 as fake and pass any value other than 0 or -1 on to a
        // single-frame judge.
        return FaceManager.init().mulLivenessStateByNv21(
                rotated, previewH, previewW, ConfigLib.degree, frameData,
                ConfigLib.mul_detect_frames, ConfigLib.mul_threshold);
    }

    /**
     * 混合模式活体判断。
     * <p>比较新旧两种活体评分，若两者结果不一致，累积 unsync 帧数，超阈值后再判定。
     *
     * @param faceInfo    人脸信息
     * @param faceBean    人脸完整数据（将活体数据写入 faceBean.mLiveBean）
     * @param frameData   帧数据
     * @param frameWidth  帧宽度
     * @param frameHeight 帧高度
     */
    void judgeNewAndOldLiveness(FaceInfo faceInfo, FaceBean faceBean,
                                byte[] frameData, int frameWidth, int frameHeight) {
        // Advances the attack window before scoring (see attackFrameCount). ConfigLib.isAttaMode
        // is a static flag, so setting it here also changes the threshold the other judges pick.
        if (ConfigLib.enhanceMode) {
            if (attackFrameCount < ConfigLib.attackModeFrameThreshold) {
                attackFrameCount++;
                ConfigLib.isAttaMode = true;
            } else {
                ConfigLib.isAttaMode = false;
            }
        }
        // In normal liveness mode the single-frame scorer gets a copy with a zeroed box, and
        // faceInfo is left untouched at this step. Other modes pass the detected box.
        FaceInfo infoCopy = FaceGeometryUtils.copyFaceInfo(faceInfo);
        if (Constants.LIVENESS_MODE == Constants.LIVENESS_MODE_NORMAL) {
            infoCopy.x0 = 0; infoCopy.y0 = 0; infoCopy.x1 = 0; infoCopy.y1 = 0;
            LogUtils.d(TAG, "RECOGNITION_MODE_RECOGNITION LIVENESS_MODE_NORMAL");
        }
        float newLiveScore = 0;
        // isLiveFace decides what gets scored: 2 runs the detector, 1 takes a fixed score of 1
        // without running it, and any other value leaves the score at 0.
        int faceDetectState = CheckFaceStateUtils.isLiveFace(faceBean.mDetectBean);
        if (faceDetectState == 2) {
            newLiveScore = WrapManagerHandle.getInstance().getFaceInitInterFace()
                    .getFaceDetectCommonThread().detectLiveness(frameData, frameWidth, frameHeight, infoCopy).livenessScore;
        } else if (faceDetectState == 1) {
            newLiveScore = 1;
        }
        // A first score of exactly 100 ends the frame without a vote. livenessScore is set to
        // -100, the raw value is kept in livenessScore1, and the counters and unsyncFrameCount
        // stay as they were.
        if (newLiveScore == 100) {
            faceBean.mLiveBean.livenessScore = -100;
            faceBean.mLiveBean.livenessScore1 = newLiveScore;
            return;
        }
        // The caller's faceInfo box is zeroed before the multi-score call, so the second scorer
        // receives no box in any liveness mode.
        faceInfo.x0 = 0; faceInfo.x1 = 0; faceInfo.y0 = 0; faceInfo.y1 = 0;
        float oldLiveScore = 0;
        float newLiveScore2 = 0;
        if (faceDetectState == 2) {
            // livenessValues is read by position: index 0 becomes oldLiveScore and index 1 a state
            // code. With fewer than two entries get() throws, and the loop's generic catch then
            // ends the pass. When isLiveFace gave 1, the state code is 1 and oldLiveScore stays 0.
            DetectResult infraredResult = WrapManagerHandle.getInstance().getFaceInitInterFace()
                    .getFaceDetectCommonThread().detectLivenessScores(frameData, frameWidth, frameHeight, faceInfo);
            List<Float> scores = new ArrayList<>();
            scores.clear();
            scores.addAll(infraredResult.livenessValues);
            oldLiveScore = scores.get(0);
            newLiveScore2 = scores.get(1);
        } else if (faceDetectState == 1) {
            newLiveScore2 = 1;
        }
        // State codes -1, 2 and -3 pass through and leave the frame without a vote; -10 becomes 1;
        // any other value becomes 0. Only 0 and 1 let the two scores vote. For example, a code of
        // -10 with both scores below the threshold counts as live, while a code of 2 only saves a
        // debug image.
        int effectiveOld = 0;
        if (newLiveScore2 == -1) {
            effectiveOld = -1;
        } else if (newLiveScore2 == 2) {
            effectiveOld = 2;
        } else if (newLiveScore2 == -3) {
            effectiveOld = -3;
        } else if (newLiveScore2 == -10) {
            effectiveOld = 1;
        }
        // Threshold order matters: attackModeLiveThreshold replaces the base livenessThreshold
        // during an attack window, and the mask threshold, checked last, overrides both. A score
        // below the threshold reads as live.
        float liveThr = ConfigLib.livenessThreshold;
        if (ConfigLib.enhanceMode && ConfigLib.isAttaMode) {
            liveThr = ConfigLib.attackModeLiveThreshold;
        }
        if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0) {
            liveThr = ConfigLib.livenessMaskThreshold;
        }
        // First branch: the single-frame score reads live. If the multi-score also reads live, the
        // frame counts as live. If it disagrees, the steps below settle the conflict.
        if (newLiveScore < liveThr) {
            if (effectiveOld == 0 || effectiveOld == 1) {
                if (oldLiveScore < liveThr) {
                    faceBean.mLiveBean.liveCount++;
                    DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                            ConfigLib.degree, frameData, null, "_NEW_LIVE_" + liveThr);
                } else {
                    DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                            ConfigLib.degree, frameData, null, "_NEW_FAKE_" + liveThr);
                    // A disagreeing multi-score at or above UnSyncCheckNewLivenessFakeThreshold
                    // counts as fake. It clears liveCount and the disagreement counter and, in
                    // enhanced mode, restarts the attack window.
                    if (oldLiveScore >= ConfigLib.UnSyncCheckNewLivenessFakeThreshold) {
                        faceBean.mLiveBean.fakeCount++;
                        faceBean.mLiveBean.liveCount = 0;
                        unsyncFrameCount = 0;
                        if (ConfigLib.enhanceMode) attackFrameCount = 0;
                    } else if (newLiveScore < ConfigLib.UnSyncCheckOldLivenessLiveThreshold) {
                        faceBean.mLiveBean.liveCount++;
                        unsyncFrameCount = 0;
                        DebugSaveUtils.saveInfraredFakeImage(newLiveScore, frameWidth, frameHeight,
                                ConfigLib.degree, frameData, null, "_OLD_LIVE_");
                    } else {
                        // Neither score is decisive, so the frame counts nothing until the shared
                        // counter reaches detectWithLivenessModeMix_CheckMaxFrame, which adds one
                        // live frame. With a limit of 3, the first two undecided frames count
                        // nothing and the third adds one to liveCount. Frames where both scores
                        // agree do not clear this counter.
                        unsyncFrameCount++;
                        LogUtils.d(TAG, "_NEW_FAKE_ newAndOldLivenessUnSyncFrame " + unsyncFrameCount);
                        if (unsyncFrameCount >= ConfigLib.detectWithLivenessModeMix_CheckMaxFrame) {
                            faceBean.mLiveBean.liveCount++;
                            unsyncFrameCount = 0;
                        }
                    }
                }
            } else {
                DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                        ConfigLib.degree, frameData, null, "_notRightLive_" + liveThr);
            }
            DebugSaveUtils.saveInfraredFakeImage(newLiveScore, frameWidth, frameHeight,
                    ConfigLib.degree, frameData, null, "_OLD_LIVE_");
        } else {
            // Second branch: the single-frame score reads fake. A score above
            // UnSyncCheckOldLivenessFakeThreshold restarts the enhanced-mode attack window before
            // the vote below, whatever the state code.
            if (ConfigLib.enhanceMode && newLiveScore > ConfigLib.UnSyncCheckOldLivenessFakeThreshold) {
                attackFrameCount = 0;
            }
            // Both scores reading fake counts a fake frame and clears liveCount. The comparison is
            // strict, so an oldLiveScore equal to the threshold goes to the disagreement checks:
            // with threshold 0.5, oldLiveScore 0.5 goes on below.
            if (effectiveOld == 0 || effectiveOld == 1) {
                if (oldLiveScore > liveThr) {
                    faceBean.mLiveBean.fakeCount++;
                    faceBean.mLiveBean.liveCount = 0;
                    DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                            ConfigLib.degree, frameData, null, "_NEW_FAKE_" + liveThr);
                } else {
                    DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                            ConfigLib.degree, frameData, null, "_NEW_Live_" + liveThr);
                    // On disagreement, a multi-score at or below
                    // UnSyncCheckNewLivenessLiveThreshold is trusted and counts as live. Otherwise
                    // a single-frame score above UnSyncCheckOldLivenessFakeThreshold counts as
                    // fake.
                    if (oldLiveScore <= ConfigLib.UnSyncCheckNewLivenessLiveThreshold) {
                        faceBean.mLiveBean.liveCount++;
                        unsyncFrameCount = 0;
                    } else if (newLiveScore > ConfigLib.UnSyncCheckOldLivenessFakeThreshold) {
                        faceBean.mLiveBean.fakeCount++;
                        faceBean.mLiveBean.liveCount = 0;
                        unsyncFrameCount = 0;
                        DebugSaveUtils.saveInfraredFakeImage(newLiveScore, frameWidth, frameHeight,
                                ConfigLib.degree, frameData, null, "_OLD_FAKE_");
                    } else {
                        // Undecided frames here add to the same unsyncFrameCount as undecided
                        // frames in the live branch. A mix of live-leaning and fake-leaning
                        // undecided frames reaches the limit together, and the branch that reaches
                        // it decides the direction.
                        unsyncFrameCount++;
                        LogUtils.d(TAG, "_NEW_FAKE_ newAndOldLivenessUnSyncFrame " + unsyncFrameCount);
                        if (unsyncFrameCount >= ConfigLib.detectWithLivenessModeMix_CheckMaxFrame) {
                            faceBean.mLiveBean.fakeCount++;
                            faceBean.mLiveBean.liveCount = 0;
                            unsyncFrameCount = 0;
                        }
                    }
                }
            } else {
                DebugSaveUtils.saveInfraredFakeImage(oldLiveScore, frameWidth, frameHeight,
                        ConfigLib.degree, frameData, null, "_notRightLive_" + liveThr);
            }
            DebugSaveUtils.saveInfraredFakeImage(newLiveScore, frameWidth, frameHeight,
                    ConfigLib.degree, frameData, null, "_OLD_FAKE_");
        }
        // Both raw scores are stored. livenessTag is not set here; the caller compares the
        // counters with livenessLiveNum and livenessFakeNum afterwards.
        faceBean.mLiveBean.livenessScore = oldLiveScore;
        faceBean.mLiveBean.livenessScore1 = newLiveScore;
    }

    /**
     * RGB 活体检测（AW-RGB SDK）。
     *
     * @param faceInfo  人脸信息
     * @param faceBean  人脸完整数据（将结果写入 mLiveBean）
     * @param frameData RGB 帧数据
     * @param w         帧宽度
     * @param h         帧高度
     */
    public void judgeRgbLiveness(FaceInfo faceInfo, FaceBean faceBean,
                                  byte[] frameData, int w, int h) {
        // The box corners become an origin at (x0, y0) plus a width and height; for example x0 120
        // and x1 320 give x 120 and width 200.
        int x = (int) faceInfo.x0;
        int y = (int) faceInfo.y0;
        int width = Math.abs((int) faceInfo.x1 - (int) faceInfo.x0);
        int height = Math.abs((int) faceInfo.y1 - (int) faceInfo.y0);

        // The recognition loop passes the rotated smallPicRect as the box, along with the frame
        // size; the scorer also receives scale 1 and ConfigLib.degree.
        float liveScore = SDKManager.getInstance().detectLiveByNV21ByRect(
                frameData, w, h, ConfigLib.degree, 1f, x, y, width, height);

        LogUtils.d(TAG, "RGB LIVE liveScore " + liveScore);

        // Unlike the infrared judges, a higher RGB score means live. A score above
        // livenessAwRGBThreshold1 counts as live; any other score counts as fake and clears
        // liveCount.
        if (liveScore > ConfigLib.livenessAwRGBThreshold1) {
            faceBean.mLiveBean.liveCount++;
            DebugSaveUtils.saveLiveImage(liveScore, w, h, ConfigLib.degree, frameData, null,
                    "_RGBLIVE" + ConfigLib.livenessAwRGBThreshold1);
        } else {
            faceBean.mLiveBean.fakeCount++;
            faceBean.mLiveBean.liveCount = 0;
            DebugSaveUtils.saveFakeImage(liveScore, w, h, ConfigLib.degree, frameData, null,
                    "_RGBFAKE" + ConfigLib.livenessAwRGBThreshold3);
        }

        // Counters become a verdict. liveCount must reach livenessLiveNum with no fake frame in
        // between, since fakes clear it, while fakeCount only grows here. With livenessLiveNum 3
        // and livenessFakeNum 5, the frames live, live, fake, live, live, live end with liveCount
        // 3, fakeCount 1 and tag 1. The fake check runs second, so it wins when both limits are
        // met. Either verdict re-arms the multi-frame assist.
        if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
            faceBean.mLiveBean.livenessTag = 1;
            mulAssistDone = false;
        }
        if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
            faceBean.mLiveBean.livenessTag = 2;
            mulAssistDone = false;
        }

        LogUtils.d(TAG, "RGB LIVE fakeCount " + faceBean.mLiveBean.fakeCount
                + " liveCount " + faceBean.mLiveBean.liveCount);
        faceBean.mLiveBean.livenessScore = liveScore;
    }

    /**
     * 单帧活体判断（旧模式）。
     *
     * @param faceInfo    人脸信息
     * @param faceBean    人脸完整数据（结果写入 mLiveBean）
     * @param frameData   帧数据
     * @param frameWidth  帧宽度
     * @param frameHeight 帧高度
     */
    public void judgeSingleLiveness(FaceInfo faceInfo, FaceBean faceBean,
                                     byte[] frameData, int frameWidth, int frameHeight) {
        // In normal liveness mode the scorer gets a copy with a zeroed box. This method never
        // changes the caller's faceInfo.
        FaceInfo infoCopy = FaceGeometryUtils.copyFaceInfo(faceInfo);
        if (Constants.LIVENESS_MODE == Constants.LIVENESS_MODE_NORMAL) {
            infoCopy.x0 = 0; infoCopy.y0 = 0; infoCopy.x1 = 0; infoCopy.y1 = 0;
        }
        float liveScore = 0;
        // Scored only when isLiveFace returns 2. A return of 1 uses a fixed score of 1, and any
        // other value leaves the score at 0.
        int faceState = CheckFaceStateUtils.isLiveFace(faceBean.mDetectBean);
        if (faceState == 2) {
            liveScore = WrapManagerHandle.getInstance().getFaceInitInterFace()
                    .getFaceDetectCommonThread().detectLiveness(frameData, frameWidth, frameHeight, infoCopy).livenessScore;
        } else if (faceState == 1) {
            liveScore = 1;
        }
        // The attack window advances and sets isAttaMode before the threshold is chosen. A score
        // above UnSyncCheckOldLivenessFakeThreshold then restarts the window, which changes the
        // threshold only from the next frame on.
        if (ConfigLib.enhanceMode) {
            if (attackFrameCount < ConfigLib.attackModeFrameThreshold) {
                attackFrameCount++;
                ConfigLib.isAttaMode = true;
            } else {
                ConfigLib.isAttaMode = false;
            }
            if (liveScore > ConfigLib.UnSyncCheckOldLivenessFakeThreshold) {
                attackFrameCount = 0;
            }
        }
        float liveThr = ConfigLib.livenessThreshold;
        if (ConfigLib.enhanceMode && ConfigLib.isAttaMode) {
            liveThr = ConfigLib.attackModeLiveThreshold;
        }
        if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0) {
            liveThr = ConfigLib.livenessMaskThreshold;
        }
        LogUtils.d(TAG, "Liveness livenessThreshold " + liveThr);
        // A score of exactly 100 leaves both counters untouched, but it is still stored as
        // livenessScore. Otherwise a lower score is live and the comparison is strict: with
        // threshold 0.5, a score of 0.5 counts as fake.
        if (liveScore != 100) {
            if (liveThr > liveScore) {
                LogUtils.d(TAG, "Liveness current live");
                faceBean.mLiveBean.liveCount++;
                DebugSaveUtils.saveInfraredFakeImage(liveScore, frameWidth, frameHeight,
                        ConfigLib.degree, frameData, null, "LIVE");
            } else {
                LogUtils.d(TAG, "Liveness current fake");
                faceBean.mLiveBean.fakeCount++;
                faceBean.mLiveBean.liveCount = 0;
                DebugSaveUtils.saveInfraredFakeImage(liveScore, frameWidth, frameHeight,
                        ConfigLib.degree, frameData, null, "FAKE");
            }
        }
        // Same verdict rule as the RGB judge: the live tag needs consecutive live frames, fakes
        // accumulate, the fake check runs last, and either verdict re-arms the assist.
        if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
            faceBean.mLiveBean.livenessTag = 1;
            mulAssistDone = false;
        }
        if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
            faceBean.mLiveBean.livenessTag = 2;
            mulAssistDone = false;
        }
        faceBean.mLiveBean.livenessScore = liveScore;
    }

    /**
     * 新模式活体判断。
     */
    void judgeNewLiveness(FaceInfo info, FaceBean faceBean, byte[] frameData, int w, int h) {
        // The attack window advances first, as in the other judges. Here the threshold is picked
        // later, and only for states 0 and 1.
        if (ConfigLib.enhanceMode) {
            if (attackFrameCount < ConfigLib.attackModeFrameThreshold) {
                attackFrameCount++;
                ConfigLib.isAttaMode = true;
            } else {
                ConfigLib.isAttaMode = false;
            }
        }
        // The pending reset zeroes the caller's info object itself, not a copy.
        if (livenessResetPending) {
            info.x0 = 0; info.x1 = 0; info.y0 = 0; info.y1 = 0;
            LogUtils.d(TAG, "Liveness reset tag");
            livenessResetPending = false;
        }
        TimeStatistical.start("TAG_TIME_LIVENESS");
        float newScore = 0, oldScore = 0, newScore2 = 0;
        // When isLiveFace gives 2, three values are read by position: old score, state code and a
        // second new score, so fewer than three entries throw. When it gives 1, the old score is 1
        // and the state code stays 0. Otherwise all three stay 0.
        int faceState = CheckFaceStateUtils.isLiveFace(faceBean.mDetectBean);
        if (faceState == 2) {
            DetectResult result = WrapManagerHandle.getInstance().getFaceInitInterFace()
                    .getFaceDetectCommonThread().detectLivenessScores(frameData, w, h, info);
            TimeStatistical.endAndPrint("TAG_TIME_LIVENESS");
            List<Float> scores = new ArrayList<>();
            scores.clear();
            scores.addAll(result.livenessValues);
            oldScore = scores.get(0);
            newScore = scores.get(1);
            newScore2 = scores.get(2);
        } else if (faceState == 1) {
            oldScore = 1;
        }
        TimeStatistical.endAndPrint("TAG_TIME_LIVENESS");

        // Same mapping as judgeNewAndOldLiveness: -1, 2 and -3 pass through, -10 becomes 1,
        // anything else becomes 0. States other than 0 and 1 only save a debug image below.
        int liveState;
        if (newScore == -1) {
            liveState = -1;
        } else if (newScore == 2) {
            liveState = 2;
        } else if (newScore == -3) {
            liveState = -3;
        } else if (newScore == -10) {
            liveState = 1;
        } else {
            liveState = 0;
        }

        if (liveState == 0 || liveState == 1) {
            LogUtils.d(TAG, "Liveness state & score is " + liveState
                    + " | " + oldScore + " | " + newScore + " | " + newScore2);
            // Normal mode counts only state 0, and its comparison of the old score with the
            // threshold is inclusive. With threshold 0.5 a score of 0.5 counts as live here,
            // unlike in judgeSingleLiveness. A state-1 frame counts nothing in this mode.
            if (Constants.LIVENESS_MODE == Constants.LIVENESS_MODE_NORMAL) {
                if (liveState == 0) {
                    float liveThr = ConfigLib.livenessThreshold;
                    if (ConfigLib.enhanceMode && ConfigLib.isAttaMode) {
                        liveThr = ConfigLib.attackModeLiveThreshold;
                    }
                    if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0) {
                        liveThr = ConfigLib.livenessMaskThreshold;
                    }
                    if (liveThr >= oldScore) {
                        faceBean.mLiveBean.liveCount++;
                        DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                                null, "LIVE" + liveThr);
                    } else {
                        faceBean.mLiveBean.fakeCount++;
                        faceBean.mLiveBean.liveCount = 0;
                        DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                                null, "FAKE" + liveThr);
                    }
                    // Every counted normal-mode frame, live or fake, requests a box reset for the
                    // next multi-frame or new-mode call.
                    livenessResetPending = true;
                    if (ConfigLib.enhanceMode && oldScore > ConfigLib.UnSyncCheckOldLivenessFakeThreshold) {
                        attackFrameCount = 0;
                    }
                }
            } else if (Constants.LIVENESS_MODE == Constants.LIVENESS_MODE_AUTO) {
                float liveThr = ConfigLib.livenessThreshold;
                if (ConfigLib.enhanceMode && ConfigLib.isAttaMode) {
                    liveThr = ConfigLib.attackModeLiveThreshold;
                }
                if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == 0) {
                    liveThr = ConfigLib.livenessMaskThreshold;
                }
                if (liveState == 1 && liveThr >= oldScore) {
                    faceBean.mLiveBean.liveCount++;
                    DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                            null, "LIVE" + liveThr);
                } else if (liveState == 1 && liveThr < oldScore) {
                    faceBean.mLiveBean.fakeCount++;
                    DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                            null, "FAKE" + liveThr);
                    if (ConfigLib.enhanceMode && oldScore > ConfigLib.UnSyncCheckOldLivenessFakeThreshold) {
                        attackFrameCount = 0;
                    }
                } else if (liveThr >= oldScore && liveThr >= newScore) {
                    DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                            null, "LIVE" + liveThr);
                } else {
                    DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                            null, "FAKE" + liveThr);
                }
            }

            // Tags follow the shared counter rule, with the fake check last. States -1, 2 and -3
            // skip this block, so those frames never complete a verdict.
            if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
                faceBean.mLiveBean.livenessTag = 1;
                mulAssistDone = false;
            }
            if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                faceBean.mLiveBean.livenessTag = 2;
                mulAssistDone = false;
            }
        } else {
            DebugSaveUtils.saveInfraredFakeImage(oldScore, w, h, ConfigLib.degree, frameData,
                    null, "notRightLive" + ConfigLib.livenessThreshold);
        }
        // All three raw values are stored, even for frames that got no vote; livenessScore1 holds
        // the value that was mapped to the state code.
        faceBean.mLiveBean.livenessScore = oldScore;
        faceBean.mLiveBean.livenessScore1 = newScore;
        faceBean.mLiveBean.livenessScore2 = newScore2;
    }

    /**
     * 人脸识别后返回结果。
     *
     * @param similarity 最高相似度
     * @param feature    提取的面部特征数组
     * @param detectBean 完整的人脸检测数据
     * @param faceBitmap 裁切出的面部图片（用于结果展示）
     */
    void notifyRecognized(float similarity, ArrayList<Float> feature,
                          DetectBean detectBean, Bitmap faceBitmap) {
        // Reports a face with no matching user: the UserBean has an empty name, id and image paths
        // and carries only the score, the feature and the face crop as head image. With no
        // listener set, nothing is reported and the recorded faces are not refreshed.
        if (listener != null) {
            UserBean userBean = new UserBean("", "", "", "", similarity, feature);
            userBean.headImage = faceBitmap;
            listener.onRecognize(userBean, detectBean);
            // The recorded faces are refreshed after the callback returns, under the faceList
            // lock.
            synchronized (faceList) {
                RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
            }
        }
    }

    /**
     * 人脸识别任务（由单独线程运行）。
     */
    private class RecognizeTask implements Runnable {
        @Override
        public void run() {
            // Runs until interrupted; the break in the InterruptedException handler is the only
            // way out. Any other exception ends the current pass, and the loop goes back to
            // waiting.
            while (true) {
                // The whole pass over faceList runs while this thread holds the monitor of its own
                // Thread object, which recognizeThread holds until stopRecognizeThread nulls it; the
                // wait below is the only place it lets go. Listener
                // callbacks run inside this block on this thread. A callback must not block on
                // another thread that needs this monitor. Any other synchronization on
                // recognizeThread, including a notify meant to wake the loop, waits until the pass
                // ends.
                synchronized (Thread.currentThread()) {
                    try {
                        // Waiting inside a loop re-checks enabled after every wake-up, so a
                        // spurious wake-up, or a notify that came without enabling, does not start
                        // a pass.
                        while (!enabled) {
                            LogUtils.d(TAG, "mRecognizeFaceThread is wait");
                            Thread.currentThread().wait();
                        }
                        // With no listener there is nowhere to report results, so recognition is
                        // turned off and the loop goes back to waiting.
                        if (listener == null) {
                            enabled = false;
                            continue;
                        }

                        // The list walked here is the object getFaceList hands out, and the walk
                        // does not take its lock. Adding or removing entries during a pass can
                        // make ArrayList's iterator throw ConcurrentModificationException, which
                        // the generic catch turns into the end of the pass. The label lets the
                        // infrared match loop skip straight to the next face.
                        faceLoop:
                        for (FaceBean faceBean : faceList) {
                            TimeStatistical.start("TAG_TIME_RECOGNITION_ALL");
                            // Per-face inputs come from the detection result: the full frame
                            // bytes, the preview size and the origin of the small crop. isMaskMode
                            // is fixed once per face from the global flag and coverStatus 0, and
                            // it selects the thresholds, the liveness skips and the extractor used
                            // below.
                            final byte[] frameData = faceBean.mDetectBean.faceBigPicData;
                            final int previewW = faceBean.mDetectBean.previewWidth;
                            final int previewH = faceBean.mDetectBean.previewHeight;
                            final int faceOriginW = faceBean.mDetectBean.previewWidth;
                            final int faceOriginH = faceBean.mDetectBean.previewHeight;
                            final int faceStartX = faceBean.mDetectBean.smallPicPos_x0;
                            final int faceStartY = faceBean.mDetectBean.smallPicPos_y0;
                            final boolean isMaskMode = ConfigLib.isMaskMode
                                    && faceBean.mDetectBean.coverStatus == 0;

                            // faceInfo is the object handed to the liveness judges and to
                            // computeMulLiveness.
                            FaceInfo faceInfo = InfoUtils.detectBean2faceInfo(faceBean.mDetectBean);
                            // pictureFaceInfo is a second copy of the face, not faceInfo itself.
                            // judgeNewAndOldLiveness always zeroes faceInfo's box, and
                            // judgeNewLiveness does so after a fake; the recheck and the crop later
                            // in this pass keep the face's box through this copy.
                            FaceInfo pictureFaceInfo = InfoUtils.detectBean2faceInfo(faceBean.mDetectBean);

                            // The crop box is rotated into small-picture coordinates. The result
                            // feeds the IoU filter and is the box handed to the RGB liveness
                            // judge.
                            FaceInfo smallPicRect = FaceGeometryUtils.rotateFaceInfo(
                                    pictureFaceInfo, faceOriginH, faceOriginW,
                                    faceStartX, faceStartY, previewW, previewH, ConfigLib.degree);

                            Rect rect = new Rect((int) smallPicRect.x0, (int) smallPicRect.y0,
                                    (int) smallPicRect.x1, (int) smallPicRect.y1);
                            // A zero IoU is let through, so only partial overlap below
                            // IOUThreshold removes a face. With threshold 0.6, an IoU of 0.4 is
                            // dropped while 0 and 0.8 pass. lastRect is replaced before that
                            // check, so a dropped face still becomes the reference for the next
                            // face.
                            float iou = FaceGeometryUtils.calculateRectIoU(rect, lastRect);
                            lastRect = rect;
                            LogUtils.d(TAG, ": samllPicRect x =  " + smallPicRect.x0
                                    + " y =  " + smallPicRect.y0
                                    + " W =  " + (smallPicRect.x1 - smallPicRect.x0)
                                    + " H =  " + (smallPicRect.y1 - smallPicRect.y0)
                                    + " overlap =  " + iou);

                            // 剔除与上一帧重叠度异常的人脸
                            if (iou < ConfigLib.IOUThreshold && iou != 0 && ConfigLib.isRemoveUnnormalFace) {
                                // A face dropped here refreshes the recorded faces before the loop
                                // moves on.
                                LogUtils.w(TAG, "remove by the overlap= " + iou
                                        + " Threshold " + ConfigLib.IOUThreshold);
                                synchronized (faceList) {
                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                }
                                continue;
                            }

                            // The detector score is copied onto the bean before any filter that
                            // can skip the face, so faces rejected for blur or cover still carry
                            // it.
                            faceBean.mDetectBean.fdScore = pictureFaceInfo.score;

                            // 旧模糊质检
                            if (!isMaskMode && pictureFaceInfo.getBlur() < ConfigLib.blurRecognizeThreshold
                                    && ConfigLib.isRemoveUnnormalFace) {
                                // A face is dropped when getBlur is below blurRecognizeThreshold.
                                // Mask-mode faces skip this check, and this drop does not refresh
                                // the recorded faces.
                                LogUtils.w(TAG, "remove by too blur " + pictureFaceInfo.getBlur()
                                        + " Threshold " + ConfigLib.blurRecognizeThreshold);
                                DebugSaveUtils.saveBlurImage(frameData, previewW, previewH,
                                        pictureFaceInfo.getBlur(), "deepoldblur", ConfigLib.blurRecognizeThreshold);
                                continue;
                            }

                            // 按遮挡状态剔除人脸
                            if (ConfigLib.detectWithCovStatus
                                    && faceBean.mDetectBean.coverStatus == 0) {
                                // With detectWithCovStatus on, a face whose coverStatus is 0 is
                                // dropped before liveness and recognition, whether or not mask
                                // mode is on.
                                LogUtils.w(TAG, "remove by coverStatus and continue");
                                synchronized (faceList) {
                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                }
                                continue;
                            }

                            // 新模糊质检
                            if (ConfigLib.detectWithLiveness || ConfigLib.detectWithInfraredLiveness
                                    || ConfigLib.doubleCameraWithInfraredLiveness) {
                                // The network blur check runs only when some liveness mode is on
                                // and both recognizeUseNewBlur and isRemoveUnnormalFace are set.
                                // It works the other way round from the old check: a value above
                                // blurRecognizeNewThreshold drops the face. netBlur is stored
                                // before the comparison, so faces that pass keep it too.
                                if (ConfigLib.recognizeUseNewBlur) {
                                    if (ConfigLib.isRemoveUnnormalFace) {
                                        float blur = SDKManager.getInstance().getBlurByNV21(frameData,
                                                faceOriginW, faceOriginH, ConfigLib.degree,
                                                (int) pictureFaceInfo.x0, (int) pictureFaceInfo.y0,
                                                (int) pictureFaceInfo.getFaceWidth(),
                                                (int) pictureFaceInfo.getFaceHeight());
                                        faceBean.mDetectBean.netBlur = blur;
                                        if (blur > ConfigLib.blurRecognizeNewThreshold) {
                                            LogUtils.w(TAG, "remove by too blur new " + blur
                                                    + " Threshold " + ConfigLib.blurRecognizeNewThreshold);
                                            DebugSaveUtils.saveBlurImage(frameData, faceOriginW, faceOriginH,
                                                    blur, "deepnewblur", ConfigLib.blurRecognizeNewThreshold);
                                            synchronized (faceList) {
                                                RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                            }
                                            continue;
                                        }
                                    }
                                }
                            }

                            // 处理跟踪实时画面活体相关
                            if (faceBean.mLiveBean.livenessTag == 0) {
                                // Liveness runs only while livenessTag is 0; a face already
                                // holding tag 1 or 2 skips this whole block and goes on to the
                                // recognition step. The branches are exclusive, in priority order:
                                // dual-camera infrared, single-camera infrared, then the
                                // detectWithLiveness sub-modes. With none of them set, no liveness
                                // check runs.
                                if (ConfigLib.doubleCameraWithInfraredLiveness) {
                                    // 从红外跟踪列表中按重叠度查找活体结果
                                    if (Constants.SDK_SUPPORT_INFRARED_LIVENESS) {
                                        // Dual-camera mode does not score the frame itself; it
                                        // takes over the liveness state of a face tracked on the
                                        // infrared camera.
                                        List<FaceBean> liveList =
                                                InfraredFaceTracker.getInstance().getLastFaces();
                                        if (!liveList.isEmpty()) {
                                            boolean findLiveness = false;
                                            // Tracked faces are tried in list order, and the first
                                            // whose overlap reaches overlayAreaThreshold is used:
                                            // its tag, both counts and its score are copied. A
                                            // copied tag other than 1 skips to the next face
                                            // through the faceLoop label; tag 1 breaks out of this
                                            // loop and the face goes on to recognition.
                                            for (int i = 0; i < liveList.size(); i++) {
                                                float infraredOverlap = FaceGeometryUtils.calculateFaceOverlap(
                                                        faceBean.mDetectBean,
                                                        previewW, previewH,
                                                        liveList.get(i).mDetectBean,
                                                        secondaryWidth, secondaryHeight);
                                                if (infraredOverlap >= ConfigLib.overlayAreaThreshold) {
                                                    findLiveness = true;
                                                    faceBean.mLiveBean.livenessTag =
                                                            liveList.get(i).mLiveBean.livenessTag;
                                                    faceBean.mLiveBean.liveCount =
                                                            liveList.get(i).mLiveBean.liveCount;
                                                    faceBean.mLiveBean.fakeCount =
                                                            liveList.get(i).mLiveBean.fakeCount;
                                                    faceBean.mLiveBean.livenessScore =
                                                            liveList.get(i).mLiveBean.livenessScore;
                                                    LogUtils.d(TAG, "mRecognizeFaceThread Liveness score is "
                                                            + faceBean.mLiveBean.livenessScore);
                                                    LogUtils.d(TAG, "mRecognizeFaceThread Liveness count is fake / live "
                                                            + faceBean.mLiveBean.fakeCount + " / "
                                                            + faceBean.mLiveBean.liveCount);
                                                    if (listener != null) {
                                                        LivenessBean livenessBean = new LivenessBean(
                                                                faceBean.mDetectBean, faceBean.mLiveBean);
                                                        listener.onLiveness(livenessBean);
                                                    }
                                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                                    if (faceBean.mLiveBean.livenessTag != 1) {
                                                        LogUtils.d(TAG, "mRecognizeFaceThread is deal Liveness , frame is fake , not do Recognition , continue");
                                                        continue faceLoop;
                                                    } else {
                                                        break;
                                                    }
                                                } else {
                                                    LogUtils.d(TAG, "overlay = " + infraredOverlap
                                                            + "Threshold" + ConfigLib.overlayAreaThreshold);
                                                }
                                            }
                                            // If no tracked infrared face overlaps enough, or
                                            // there are none at all, there is no liveness
                                            // evidence, so the face is skipped rather than
                                            // recognized.
                                            if (!findLiveness) {
                                                LogUtils.d(TAG, "mRecognizeFaceThread is not find Liveness ,not do Recognition , continue");
                                                continue;
                                            }
                                        } else {
                                            LogUtils.d(TAG, "mRecognizeFaceThread is no Liveness ,not do Recognition , continue");
                                            continue;
                                        }
                                    } else {
                                        // Infrared liveness was requested but
                                        // Constants.SDK_SUPPORT_INFRARED_LIVENESS is false.
                                        // onError fires for each face on each pass, and the face
                                        // is skipped.
                                        LogUtils.e(TAG, "mRecognizeFaceThread not support infrared "
                                                + "check liveness, doubleCameraWithInfraredLiveness");
                                        listener.onError(Status.SDKNotSupportInfrared);
                                        continue;
                                    }
                                } else if (ConfigLib.detectWithInfraredLiveness) {
                                    if (Constants.SDK_SUPPORT_INFRARED_LIVENESS) {
                                        // Single-camera infrared mode scores the main frame
                                        // itself. Any result ID other than 1000 skips the face for
                                        // this pass without touching the counters.
                                        LiveValueInfoBean liveValueInfoBean =
                                                LiveSDKManager.getInstance().detectLiveValue(
                                                        frameData, previewW, previewH, ConfigLib.degree);
                                        float liveValue = 0;
                                        if (liveValueInfoBean.getResultMessage().mResultID == 1000) {
                                            liveValue = liveValueInfoBean.getLiveValue();
                                        } else {
                                            continue;
                                        }
                                        // Here a higher value means live. A
                                        // livenessInFraredThreshold of exactly 100 switches to
                                        // four bands, checked in order: below threshold4 sets
                                        // fakeCount to livenessFakeNum, below threshold3 counts
                                        // one fake and clears liveCount, above threshold1 sets
                                        // liveCount to livenessLiveNum, and above threshold2
                                        // counts one live. Other values change nothing. With bands
                                        // 0.1/0.3/0.6/0.9, a value of 0.05 is fake at once, 0.45
                                        // changes nothing and 0.95 is live at once.
                                        if (ConfigLib.livenessInFraredThreshold == 100) {
                                            LogUtils.d(TAG, "mRecognizeFaceThread InFrared liveValue = " + liveValue
                                                    + " liveThreshold = " + ConfigLib.livenessInfraredThreshold1
                                                    + " liveThreshold2= " + ConfigLib.livenessInfraredThreshold2
                                                    + " fakeThreshold= " + ConfigLib.livenessInfraredThreshold3
                                                    + " fakeThreshold2= " + ConfigLib.livenessInfraredThreshold4);

                                            if (liveValue < ConfigLib.livenessInfraredThreshold4) {
                                                faceBean.mLiveBean.fakeCount = ConfigLib.livenessFakeNum;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredFAKE"
                                                                + ConfigLib.livenessInfraredThreshold4);
                                            } else if (liveValue < ConfigLib.livenessInfraredThreshold3) {
                                                faceBean.mLiveBean.fakeCount++;
                                                faceBean.mLiveBean.liveCount = 0;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredFAKE"
                                                                + ConfigLib.livenessInfraredThreshold3);
                                            } else if (liveValue > ConfigLib.livenessInfraredThreshold1) {
                                                faceBean.mLiveBean.liveCount = ConfigLib.livenessLiveNum;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredLIVE"
                                                                + ConfigLib.livenessInfraredThreshold1);
                                            } else if (liveValue > ConfigLib.livenessInfraredThreshold2) {
                                                faceBean.mLiveBean.liveCount++;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredLIVE"
                                                                + ConfigLib.livenessInfraredThreshold2);
                                            }
                                        } else {
                                            // Otherwise one threshold applies: a value below it
                                            // counts as fake and clears liveCount, and a value at
                                            // or above it counts as live.
                                            if (liveValue < ConfigLib.livenessInFraredThreshold) {
                                                faceBean.mLiveBean.fakeCount++;
                                                faceBean.mLiveBean.liveCount = 0;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredFAKE"
                                                                + ConfigLib.livenessInFraredThreshold);
                                            } else {
                                                faceBean.mLiveBean.liveCount++;
                                                DebugSaveUtils.saveInfraredFakeImage(liveValue, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "InfraredLIVE"
                                                                + ConfigLib.livenessInFraredThreshold);
                                            }
                                        }
                                        // The same counters decide the tag, with the fake check
                                        // last. This path does not touch mulAssistDone.
                                        if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
                                            faceBean.mLiveBean.livenessTag = 1;
                                        }
                                        if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                                            faceBean.mLiveBean.livenessTag = 2;
                                        }
                                        faceBean.mLiveBean.livenessScore = liveValue;
                                        if (listener != null) {
                                            LivenessBean livenessBean = new LivenessBean(
                                                    faceBean.mDetectBean, faceBean.mLiveBean);
                                            listener.onLiveness(livenessBean);
                                        }
                                        synchronized (faceList) {
                                            RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                        }
                                        if (faceBean.mLiveBean.livenessTag != 1) {
                                            LogUtils.w(TAG, "mRecognizeFaceThread is deal Infrared Liveness , not do Recognition , continue");
                                            continue;
                                        }
                                    } else {
                                        LogUtils.e(TAG, "mRecognizeFaceThread not support infrared "
                                                + "check liveness, detectWithInfraredLiveness");
                                        listener.onError(Status.SDKNotSupportInfrared);
                                        continue;
                                    }
                                } else if (ConfigLib.detectWithLiveness) {
                                    // The detectWithLiveness sub-modes are exclusive, in this
                                    // order: multi-frame only, mix, RGB, old single-frame (when
                                    // detectWithLivenessModeUseNew is off) and new.
                                    if (ConfigLib.detectWithLivenessModeUseMul) {
                                        LogUtils.d(TAG, "mRecognizeFaceThread is deal Liveness mul mode");
                                        TimeStatistical.start("TAG_TIME_LIVENESS");
                                        float score = computeMulLiveness(faceInfo, faceOriginH, faceOriginW,
                                                faceStartX, faceStartY, previewW, previewH, frameData);
                                        // Multi-frame only: -1 leaves the counters unchanged but
                                        // is still stored as the score. 1 counts as live. Any
                                        // other value counts as fake and requests a box reset for
                                        // the next call.
                                        if (score != -1) {
                                            if (score == 1) {
                                                LogUtils.d(TAG, "Liveness current live");
                                                faceBean.mLiveBean.liveCount++;
                                                DebugSaveUtils.saveLiveImage(score, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "LIVE");
                                            } else {
                                                LogUtils.d(TAG, "Liveness current fake");
                                                faceBean.mLiveBean.fakeCount++;
                                                faceBean.mLiveBean.liveCount = 0;
                                                livenessResetPending = true;
                                                DebugSaveUtils.saveFakeImage(score, previewW, previewH,
                                                        ConfigLib.degree, frameData, null, "FAKE");
                                            }
                                        }
                                        faceBean.mLiveBean.livenessScore = score;
                                        LogUtils.d(TAG, "Liveness score is " + faceBean.mLiveBean.livenessScore);
                                        LogUtils.d(TAG, "Liveness count is fake / live "
                                                + faceBean.mLiveBean.fakeCount + " / "
                                                + faceBean.mLiveBean.liveCount);
                                        TimeStatistical.endAndPrint("TAG_TIME_LIVENESS");
                                        // The order is verdict, then publish, then skip
                                        // recognition unless the tag is 1; most sub-modes below
                                        // follow the same order.
                                        if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
                                            faceBean.mLiveBean.livenessTag = 1;
                                        }
                                        if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                                            faceBean.mLiveBean.livenessTag = 2;
                                        }
                                        synchronized (faceList) {
                                            RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                        }
                                        if (listener != null) {
                                            LivenessBean livenessBean = new LivenessBean(
                                                    faceBean.mDetectBean, faceBean.mLiveBean);
                                            listener.onLiveness(livenessBean);
                                        }
                                        LogUtils.d(TAG, "Liveness_livenessTag="
                                                + faceBean.mLiveBean.livenessTag);
                                        if (faceBean.mLiveBean.livenessTag != 1) {
                                            LogUtils.w(TAG, "mRecognizeFaceThread is deal mul Liveness , not do Recognition , continue");
                                            continue;
                                        }
                                    } else if (ConfigLib.detectWithLivenessModeUseMix) {
                                        // Mix mode applies only outside mask mode. A mask-mode
                                        // face gets no liveness check here and goes on to
                                        // recognition.
                                        if (!isMaskMode) {
                                            LogUtils.d(TAG, "mRecognizeFaceThread is deal Liveness mix mode use mul assist = "
                                                    + ConfigLib.detectWithLivenessWithMulAssist);
                                            // With the assist on, the multi-frame scorer runs on
                                            // every frame. A result of 0 counts as fake, clears
                                            // the two secondary scores and requests a box reset. A
                                            // result of -1 counts nothing this frame. Anything
                                            // else defers to judgeNewAndOldLiveness. With the
                                            // assist off, the two-score judge runs directly.
                                            if (ConfigLib.detectWithLivenessWithMulAssist) {
                                                float score = computeMulLiveness(faceInfo, faceOriginH, faceOriginW,
                                                        faceStartX, faceStartY, previewW, previewH, frameData);
                                                if (score != -1) {
                                                    if (score == 0) {
                                                        LogUtils.d(TAG, "Liveness current fake");
                                                        faceBean.mLiveBean.fakeCount++;
                                                        faceBean.mLiveBean.liveCount = 0;
                                                        livenessResetPending = true;
                                                        faceBean.mLiveBean.livenessScore = score;
                                                        faceBean.mLiveBean.livenessScore1 = 0;
                                                        faceBean.mLiveBean.livenessScore2 = 0;
                                                        DebugSaveUtils.saveFakeImage(score, previewW, previewH,
                                                                ConfigLib.degree, frameData, null, "FAKE");
                                                    } else {
                                                        judgeNewAndOldLiveness(faceInfo, faceBean,
                                                                frameData, previewW, previewH);
                                                    }
                                                }
                                            } else {
                                                judgeNewAndOldLiveness(faceInfo, faceBean,
                                                        frameData, previewW, previewH);
                                            }
                                            LogUtils.d(TAG, "Liveness score is " + faceBean.mLiveBean.livenessScore
                                                    + "Liveness score1 is " + faceBean.mLiveBean.livenessScore1);
                                            LogUtils.d(TAG, "Liveness count is fake / live "
                                                    + faceBean.mLiveBean.fakeCount + " / "
                                                    + faceBean.mLiveBean.liveCount);
                                            if (faceBean.mLiveBean.liveCount >= ConfigLib.livenessLiveNum) {
                                                faceBean.mLiveBean.livenessTag = 1;
                                            }
                                            if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                                                faceBean.mLiveBean.livenessTag = 2;
                                            }
                                            synchronized (faceList) {
                                                RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                            }
                                            if (listener != null) {
                                                LivenessBean livenessBean = new LivenessBean(
                                                        faceBean.mDetectBean, faceBean.mLiveBean);
                                                listener.onLiveness(livenessBean);
                                            }
                                            LogUtils.d(TAG, "Liveness_livenessTag="
                                                    + faceBean.mLiveBean.livenessTag);
                                            if (faceBean.mLiveBean.livenessTag != 1) {
                                                LogUtils.w(TAG, "mRecognizeFaceThread is deal mix Liveness , not do Recognition , continue");
                                                continue;
                                            }
                                        }
                                    } else if (ConfigLib.detectWithAwRGBLiveness) {
                                        // RGB mode is not limited to faces outside mask mode. The
                                        // assist runs until it first accepts a frame (a result
                                        // other than 0 and -1). It then sets mulAssistDone, so
                                        // later frames go straight to judgeRgbLiveness until that
                                        // judge reaches a verdict. The flag is shared, so one
                                        // face's acceptance also skips the assist for other faces.
                                        TimeStatistical.start("TAG_TIME_LIVENESS");
                                        if (ConfigLib.detectWithLivenessWithMulAssist && !mulAssistDone) {
                                            float score = computeMulLiveness(faceInfo, faceOriginH, faceOriginW,
                                                    faceStartX, faceStartY, previewW, previewH, frameData);
                                            if (score != -1) {
                                                if (score == 0) {
                                                    LogUtils.d(TAG, "Liveness current fake");
                                                    faceBean.mLiveBean.fakeCount++;
                                                    faceBean.mLiveBean.liveCount = 0;
                                                    faceBean.mLiveBean.livenessScore = score;
                                                    livenessResetPending = true;
                                                    DebugSaveUtils.saveFakeImage(score, previewW, previewH,
                                                            ConfigLib.degree, frameData, null, "fake");
                                                } else {
                                                    mulAssistDone = true;
                                                    // judgeRgbLiveness gets the rotated smallPicRect and
                                                    // the preview size rather than faceInfo.
                                                    judgeRgbLiveness(smallPicRect, faceBean,
                                                            frameData, faceOriginW, faceOriginH);
                                                }
                                            }
                                        } else {
                                            judgeRgbLiveness(smallPicRect, faceBean,
                                                    frameData, faceOriginW, faceOriginH);
                                        }
                                        TimeStatistical.endAndPrint("TAG_TIME_LIVENESS");
                                        synchronized (faceList) {
                                            RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                        }
                                        if (listener != null) {
                                            LivenessBean livenessBean = new LivenessBean(
                                                    faceBean.mDetectBean, faceBean.mLiveBean);
                                            listener.onLiveness(livenessBean);
                                        }
                                        LogUtils.d(TAG, "Liveness_livenessTag ="
                                                + faceBean.mLiveBean.livenessTag);
                                        if (faceBean.mLiveBean.livenessTag != 1) {
                                            LogUtils.w(TAG, "mRecognizeFaceThread is deal RGB Liveness , not do Recognition , continue");
                                            continue;
                                        }
                                    } else if (!ConfigLib.detectWithLivenessModeUseNew) {
                                        // Old single-frame mode also applies only outside mask
                                        // mode. It uses the same assist gating as the RGB mode but
                                        // defers to judgeSingleLiveness.
                                        if (!isMaskMode) {
                                            LogUtils.d(TAG, "mRecognizeFaceThread is deal Liveness old mode use mul assist = "
                                                    + ConfigLib.detectWithLivenessWithMulAssist);
                                            TimeStatistical.start("TAG_TIME_LIVENESS");
                                            if (ConfigLib.detectWithLivenessWithMulAssist && !mulAssistDone) {
                                                float score = computeMulLiveness(faceInfo, faceOriginH, faceOriginW,
                                                        faceStartX, faceStartY, previewW, previewH, frameData);
                                                if (score != -1) {
                                                    if (score == 0) {
                                                        LogUtils.d(TAG, "Liveness current fake");
                                                        faceBean.mLiveBean.fakeCount++;
                                                        faceBean.mLiveBean.liveCount = 0;
                                                        faceBean.mLiveBean.livenessScore = score;
                                                        livenessResetPending = true;
                                                        DebugSaveUtils.saveFakeImage(score, previewW, previewH,
                                                                ConfigLib.degree, frameData, null, "fake");
                                                    } else {
                                                        mulAssistDone = true;
                                                        judgeSingleLiveness(faceInfo, faceBean,
                                                                frameData, previewW, previewH);
                                                    }
                                                }
                                            } else {
                                                judgeSingleLiveness(faceInfo, faceBean,
                                                        frameData, previewW, previewH);
                                            }
                                            LogUtils.d(TAG, "Liveness score is " + faceBean.mLiveBean.livenessScore);
                                            LogUtils.d(TAG, "Liveness count is fake / live "
                                                    + faceBean.mLiveBean.fakeCount + " / "
                                                    + faceBean.mLiveBean.liveCount);
                                            TimeStatistical.endAndPrint("TAG_TIME_LIVENESS");
                                            synchronized (faceList) {
                                                RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                            }
                                            if (listener != null) {
                                                LivenessBean livenessBean = new LivenessBean(
                                                        faceBean.mDetectBean, faceBean.mLiveBean);
                                                listener.onLiveness(livenessBean);
                                            }
                                            LogUtils.d(TAG, "Liveness_livenessTag="
                                                    + faceBean.mLiveBean.livenessTag);
                                            if (faceBean.mLiveBean.livenessTag != 1) {
                                                LogUtils.w(TAG, "mRecognizeFaceThread is deal old Liveness , not do Recognition , continue");
                                                continue;
                                            }
                                        }
                                    } else {
                                        // New mode is the fallback when no other sub-mode flag is
                                        // set; a mask-mode face passes through here with no check.
                                        if (!isMaskMode) {
                                            LogUtils.d(TAG, "mRecognizeFaceThread is deal Liveness new mode use mul assist = "
                                                    + ConfigLib.detectWithLivenessWithMulAssist);
                                            if (ConfigLib.detectWithLivenessWithMulAssist && !mulAssistDone) {
                                                float score = computeMulLiveness(faceInfo, faceOriginH, faceOriginW,
                                                        faceStartX, faceStartY, previewW, previewH, frameData);
                                                if (score != -1) {
                                                    if (score == 0) {
                                                        LogUtils.d(TAG, "Liveness current fake");
                                                        faceBean.mLiveBean.fakeCount++;
                                                        faceBean.mLiveBean.liveCount = 0;
                                                        livenessResetPending = true;
                                                        // judgeNewLiveness does not run on this frame, so
                                                        // the fake tag is set here once fakeCount reaches
                                                        // livenessFakeNum.
                                                        if (faceBean.mLiveBean.fakeCount >= ConfigLib.livenessFakeNum) {
                                                            faceBean.mLiveBean.livenessTag = 2;
                                                        }
                                                        DebugSaveUtils.saveFakeImage(score, previewW, previewH,
                                                                ConfigLib.degree, frameData, null, "fake");
                                                    } else {
                                                        mulAssistDone = true;
                                                        judgeNewLiveness(faceInfo, faceBean,
                                                                frameData, previewW, previewH);
                                                    }
                                                }
                                            } else {
                                                judgeNewLiveness(faceInfo, faceBean,
                                                        frameData, previewW, previewH);
                                            }
                                            LogUtils.d(TAG, "Liveness count is fake / live "
                                                    + faceBean.mLiveBean.fakeCount + " / "
                                                    + faceBean.mLiveBean.liveCount);
                                            if (listener != null) {
                                                LivenessBean livenessBean = new LivenessBean(
                                                        faceBean.mDetectBean, faceBean.mLiveBean);
                                                listener.onLiveness(livenessBean);
                                            }
                                            synchronized (faceList) {
                                                RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                            }
                                            if (faceBean.mLiveBean.livenessTag != 1) {
                                                LogUtils.d(TAG, "mRecognizeFaceThread is deal new Liveness , not do Recognition , continue");
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }

                            // 人脸识别
                            if (ConfigLib.detectWithRecognition) {
                                // Optional head-state recheck on the unrotated face copy.
                                // isNomalFacebyHeadState gets a fresh DetectBean built from
                                // pictureFaceInfo, and its faceState is read back; anything other
                                // than FaceState.OK skips recognition for this face.
                                if (ConfigLib.isRecheckRecognizeFaceState) {
                                    DetectBean recheckDetectBean =
                                            InfoUtils.faceInfo2DetectBean(pictureFaceInfo);
                                    CheckRecognizeFaceStateUtils.isNomalFacebyHeadState(recheckDetectBean);
                                    if (recheckDetectBean.faceState != FaceState.OK) {
                                        LogUtils.w(TAG, "Recheck faceState recognize check faceState = "
                                                + recheckDetectBean.faceState);
                                        continue;
                                    }
                                }
                                // The frame is scaled down so the face's shorter side is at most
                                // Nv21ToBitmapScale. With a limit of 112 and a 224×300 face, the
                                // scale is 112/224 = 0.5. A 100×120 face keeps scale 1, so small
                                // faces are never enlarged.
                                float minFaceSide = Math.min(pictureFaceInfo.getFaceWidth(),
                                        pictureFaceInfo.getFaceHeight());
                                float scale = 1f;
                                if (minFaceSide > ConfigLib.Nv21ToBitmapScale) {
                                    scale = ConfigLib.Nv21ToBitmapScale
                                            / minFaceSide;
                                }

                                TimeStatistical.start("TAG_TIME_NV21TOBITMAP");
                                // The whole frame is converted at that scale, and the same scale
                                // goes to cropFaceRegion together with the unscaled face box.
                                Bitmap nv21ToBitmap = WrapManagerHandle.getInstance()
                                        .getFaceDetectInterFace()
                                        .yuvToBitmapByScale(frameData, previewW, previewH, scale);
                                TimeStatistical.endAndPrint("TAG_TIME_NV21TOBITMAP");

                                if (nv21ToBitmap != null && !nv21ToBitmap.isRecycled()) {
                                    FaceInfo fbmpInfo = new FaceInfo(0, 0, 0, 0, 0);
                                    Bitmap savebmp = null;
                                    // The scaled bitmap is copied only when both debug flags are
                                    // on; otherwise savebmp stays null in the debug saves below.
                                    if (Constants.DEBUG && Constants.DEBUG_SAVE_SIMILARITY_SMALL) {
                                        savebmp = Bitmap.createBitmap(nv21ToBitmap); // 需要在调试开启时赋值
                                    }
                                    // fbmpInfo starts as an empty FaceInfo and is passed first to
                                    // the crop and then to the feature extractor.
                                    Bitmap featureBmp = FaceGeometryUtils.cropFaceRegion(
                                            pictureFaceInfo, fbmpInfo, nv21ToBitmap, scale);
                                    if (featureBmp != null && !featureBmp.isRecycled()) {
                                        TimeStatistical.start("TAG_TIME_RECOGNITION");
                                        ArrayList<Float> feature = new ArrayList<>();
                                        DetectResult detectResult = null;
                                        feature.clear();
                                        LogUtils.d(TAG, "mRecognizeFaceThread is deal Recognition " + featureBmp.getWidth() + " / " + featureBmp.getHeight());
                                        // A mask-mode face uses the mask extractor, and below, the
                                        // mask feature length and the mask feature tool. Any error
                                        // code other than success skips the face.
                                        if (isMaskMode) {
                                            detectResult = WrapManagerHandle.getInstance()
                                                    .getFaceInitInterFace()
                                                    .getFaceDetectCommonThread()
                                                    .extractFeatureMask(featureBmp, fbmpInfo);
                                            if (detectResult.errorCode
                                                    != ErrorCode.SUCC.getErrorCode()) {
                                                LogUtils.w(TAG, "ExtractFeatureMask fail code = "
                                                        + detectResult.errorCode + " / "
                                                        + Status.FeatureExtractFail.toString());
                                                continue;
                                            }
                                        } else {
                                            detectResult = WrapManagerHandle.getInstance()
                                                    .getFaceInitInterFace()
                                                    .getFaceDetectCommonThread()
                                                    .extractFeature(featureBmp, fbmpInfo);
                                            if (detectResult.errorCode
                                                    != ErrorCode.SUCC.getErrorCode()) {
                                                LogUtils.w(TAG, "ExtractFeature fail code = "
                                                        + detectResult.errorCode + " / "
                                                        + Status.FeatureExtractFail.toString());
                                                continue;
                                            }
                                        }
                                        feature.addAll(detectResult.features);
                                        float[] featureFloat = FeatureUtils.arrayListToFloat(feature);
                                        // The feature must have the expected length before any
                                        // lookup: FEATURE_LENGTH normally, MASK_FEATURE_LENGTH in
                                        // mask mode. A null or wrong-length array skips the face.
                                        if (featureFloat == null
                                                || !isMaskMode && featureFloat.length != Constants.FEATURE_LENGTH
                                                || isMaskMode && featureFloat.length != Constants.MASK_FEATURE_LENGTH) {
                                            LogUtils.w(TAG, String.format("ExtractFeature %s fail : %s / %s",
                                                    isMaskMode ? "" : "mask",
                                                    Status.FeatureIsNull.toString(),
                                                    featureFloat == null ? "null " : "" + featureFloat.length));
                                            continue;
                                        }
                                        // Strict dual-camera check, used only when a single face
                                        // is displayed: the RGB feature must match a feature taken
                                        // from the top infrared face before the database is
                                        // searched.
                                        if (ConfigLib.doubleCameraWithInfraredLiveness
                                                && ConfigLib.infraLiveStrictMode
                                                && ConfigLib.maxShowDetectNum == 1) {
                                            List<FaceBean> liveList =
                                                    InfraredFaceTracker.getInstance().getLastFaces();
                                            FaceListFilter.filterAndSortFaces(liveList);
                                            // After filterAndSortFaces runs on the tracker's list,
                                            // an empty list resets this face's tag and both counts
                                            // to 0. The face must then pass liveness again on a
                                            // later pass before it can be recognized.
                                            if (liveList.isEmpty()) {
                                                LogUtils.w(TAG, "liveList is empty ");
                                                faceBean.mLiveBean.livenessTag = 0;
                                                faceBean.mLiveBean.liveCount = 0;
                                                faceBean.mLiveBean.fakeCount = 0;
                                                synchronized (faceList) {
                                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                                }
                                                continue;
                                            } else {
                                                // The infrared face goes through the same steps as
                                                // the RGB one: scale its shorter side down to
                                                // Nv21ToBitmapScale, convert its own frame at its
                                                // own preview size, crop it, and extract with the
                                                // mask or normal extractor. A failure at any step
                                                // skips the RGB face without resetting its liveness.
                                                DetectBean infraBean = liveList.get(0).mDetectBean;
                                                float infraMinFaceSide = Math.min(infraBean.getFaceWidth(),
                                                        infraBean.getFaceHeight());
                                                float infrascale = 1f;
                                                if (infraMinFaceSide > ConfigLib.Nv21ToBitmapScale) {
                                                    infrascale = ConfigLib.Nv21ToBitmapScale
                                                            / infraMinFaceSide;
                                                }
                                                TimeStatistical.start("TAG_TIME_NV21TOBITMAP");
                                                Bitmap infraredBmp = WrapManagerHandle.getInstance()
                                                        .getFaceDetectInterFace()
                                                        .yuvToBitmapByScale(infraBean.faceBigPicData,
                                                                infraBean.previewWidth,
                                                                infraBean.previewHeight, infrascale);
                                                TimeStatistical.endAndPrint("TAG_TIME_NV21TOBITMAP");
                                                if (infraredBmp != null && !infraredBmp.isRecycled()) {
                                                    FaceInfo infrafaceInfo =
                                                            InfoUtils.detectBean2faceInfo(infraBean);
                                                    FaceInfo infrabmpInfo = new FaceInfo(0, 0, 0, 0, 0);
                                                    Bitmap featureInfraredBmp = FaceGeometryUtils.cropFaceRegion(
                                                            infrafaceInfo, infrabmpInfo, infraredBmp, infrascale);
                                                    if (featureInfraredBmp != null
                                                            && !featureInfraredBmp.isRecycled()) {
                                                        DetectResult infraDetectResult = null;
                                                        LogUtils.d(TAG, "mRecognizeFaceThread infra is deal Recognition " + featureInfraredBmp.getWidth() + " / " + featureInfraredBmp.getHeight());
                                                        if (isMaskMode) {
                                                            infraDetectResult = WrapManagerHandle.getInstance()
                                                                    .getFaceInitInterFace()
                                                                    .getFaceDetectCommonThread()
                                                                    .extractFeatureMask(featureInfraredBmp, infrabmpInfo);
                                                            if (infraDetectResult.errorCode
                                                                    != ErrorCode.SUCC.getErrorCode()) {
                                                                LogUtils.w(TAG, "ExtractFeatureMask infra fail code = "
                                                                        + infraDetectResult.errorCode + " / "
                                                                        + Status.FeatureExtractFail.toString());
                                                                continue;
                                                            }
                                                        } else {
                                                            infraDetectResult = WrapManagerHandle.getInstance()
                                                                    .getFaceInitInterFace()
                                                                    .getFaceDetectCommonThread()
                                                                    .extractFeature(featureInfraredBmp, infrabmpInfo);
                                                            if (infraDetectResult.errorCode
                                                                    != ErrorCode.SUCC.getErrorCode()) {
                                                                LogUtils.w(TAG, "ExtractFeature infra fail code = "
                                                                        + infraDetectResult.errorCode + " / "
                                                                        + Status.FeatureExtractFail.toString());
                                                                continue;
                                                            }
                                                        }
                                                        ArrayList<Float> featureIr =
                                                                new ArrayList<>(infraDetectResult.features);//返回list副本
                                                        float[] infraFeatureFloat =
                                                                FeatureUtils.arrayListToFloat(featureIr);
                                                        if (infraFeatureFloat == null
                                                                || isMaskMode == false && infraFeatureFloat.length != Constants.FEATURE_LENGTH
                                                                || isMaskMode == true && infraFeatureFloat.length != Constants.MASK_FEATURE_LENGTH) {
                                                            LogUtils.w(TAG, String.format("ExtractFeature %s infra fail : %s / %s",
                                                                    isMaskMode ? "" : "mask",
                                                                    Status.FeatureIsNull.toString(),
                                                                    infraFeatureFloat == null ? "null " : "" + infraFeatureFloat.length));
                                                            continue;
                                                        } else {
                                                            // compareFeature scores the RGB feature against the
                                                            // infrared one. Below infraLiveStrictThreshold the
                                                            // liveness state is reset to 0, as for an empty
                                                            // list, and the face is skipped.
                                                            float score = WrapManagerHandle.getInstance()
                                                                    .getFaceDetectInterFace()
                                                                    .compareFeature(featureFloat, infraFeatureFloat);
                                                            if (score < ConfigLib.infraLiveStrictThreshold) {
                                                                LogUtils.w(TAG, "mRecognizeFaceThread rgb infra compare " + score);
                                                                faceBean.mLiveBean.livenessTag = 0;
                                                                faceBean.mLiveBean.liveCount = 0;
                                                                faceBean.mLiveBean.fakeCount = 0;
                                                                synchronized (faceList) {
                                                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                                                }
                                                                continue;
                                                            }
                                                        }
                                                    } else {
                                                        LogUtils.e(TAG, "mRecognizeFaceThread infra featureBmp is null, continue");
                                                        continue;
                                                    }
                                                } else {
                                                    LogUtils.e(TAG, "mRecognizeFaceThread infra nv21ToBitmap is null, continue");
                                                    continue;
                                                }
                                            }
                                        }
                                        TimeStatistical.endAndPrint("TAG_TIME_RECOGNITION");
                                        TimeStatistical.start("TAG_TIME_QUERY_USER");
                                        // Mask and normal faces are searched in separate feature
                                        // stores whose names come from dbName; FeatureToolCache
                                        // gets or creates the tool for each face.
                                        FeatureInfo featureInfo = null;
                                        if (isMaskMode) {
                                            featureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureMaskName(dbName))
                                                    .findBestMatchFeature(featureFloat);
                                        } else {
                                            featureInfo = FeatureToolCache.getOrCreateTool(Constants.getFeatureName(dbName))
                                                    .findBestMatchFeature(featureFloat);
                                        }
                                        // A null match, or one with empty userData, counts as an
                                        // unregistered face: frCount grows and notifyRecognized
                                        // reports a score of 0.
                                        if (featureInfo != null && !StringUtils.isEmpty(featureInfo.userData)) {
                                            // FeatureUtils.mapScoreOld maps the raw similarity.
                                            // The mapped value is the one compared with the
                                            // thresholds and stored as compareScore; the raw value
                                            // appears only in logs and debug file names.
                                            double similarity = FeatureUtils.mapScoreOld(featureInfo.similarity);
                                            if (isMaskMode) {
                                                LogUtils.d(TAG, "findBestMatchFeature featureThreshold mask map : "
                                                        + similarity
                                                        + " / t " + ConfigLib.featureMaskThreshold
                                                        + " / b " + featureInfo.similarity);
                                            } else {
                                                LogUtils.d(TAG, "findBestMatchFeature featureThreshold map : "
                                                        + similarity
                                                        + " / t " + ConfigLib.featureMaskThreshold
                                                        + " / b " + featureInfo.similarity);
                                            }
                                            // The double is turned into a float by way of its
                                            // decimal string; for example 0.8123 stays 0.8123.
                                            float fscore = Float.parseFloat(String.valueOf(similarity));
                                            faceBean.mUserBean.compareScore = fscore;
                                            if (isMaskMode) {
                                                // Below the mask threshold the face is reported as
                                                // unmatched with its mapped score and skipped.
                                                // frCount grows only when the score is also below
                                                // noRegisterThreshold. With noRegisterThreshold 0.4
                                                // and featureMaskThreshold 0.7, a score of 0.55 is
                                                // reported without counting, and 0.3 is reported and
                                                // counted.
                                                if (similarity < ConfigLib.featureMaskThreshold) {
                                                    // 相似度低于阈值：按未识别回调，不再查询用户
                                                    if (similarity < ConfigLib.noRegisterThreshold) {
                                                        faceBean.mDetectBean.frCount++;
                                                    }
                                                    notifyRecognized(fscore, feature, faceBean.mDetectBean, featureBmp);
                                                    DebugSaveUtils.saveSmallSimilarityImage(frameData, previewW, previewH,
                                                            similarity + "_small_mask_" + ConfigLib.featureMaskThreshold + "_" + featureInfo.similarity,
                                                            savebmp);
                                                    continue;
                                                } else {
                                                    DebugSaveUtils.saveSmallSimilarityImage(frameData, previewW, previewH,
                                                            similarity + "_big_mask_" + ConfigLib.featureMaskThreshold + "_" + featureInfo.similarity,
                                                            savebmp);
                                                }
                                            } else {
                                                // The same rule applies outside mask mode, using
                                                // featureThreshold.
                                                if (similarity < ConfigLib.featureThreshold) {
                                                    // 相似度低于阈值：按未识别回调，不再查询用户
                                                    if (similarity < ConfigLib.noRegisterThreshold) {
                                                        faceBean.mDetectBean.frCount++;
                                                    }
                                                    notifyRecognized(fscore, feature, faceBean.mDetectBean, featureBmp);
                                                    DebugSaveUtils.saveSmallSimilarityImage(frameData, previewW, previewH,
                                                            similarity + "_small_" + ConfigLib.featureThreshold + "_" + featureInfo.similarity,
                                                            savebmp);
                                                    continue;
                                                } else {
                                                    DebugSaveUtils.saveSmallSimilarityImage(frameData, previewW, previewH,
                                                            similarity + "_big_" + ConfigLib.featureThreshold + "_" + featureInfo.similarity,
                                                            savebmp);
                                                }
                                            }
                                            // Only a score at or above the threshold reaches the
                                            // database. The match id is looked up in dbName, and
                                            // the first user returned fills the face's user
                                            // fields, refreshes the recorded faces and is reported
                                            // with its id, image paths, score, feature and crop.
                                            ArrayList<User> users = DbManager.queryById(
                                                    String.valueOf(featureInfo.id), dbName);
                                            if (users != null && users.size() != 0) {
                                                User bestUser = users.get(0);
                                                LogUtils.d(TAG, "enter recognition query UserName : "
                                                        + bestUser.getUserName());
                                                TimeStatistical.endAndPrint("TAG_TIME_QUERY_USER");
                                                TimeStatistical.endAndPrint("TAG_TIME_RECOGNITION_ALL");
                                                faceBean.mUserBean.name = bestUser.getUserName();
                                                faceBean.mUserBean.localImagePath = bestUser.getImagePathLocal();
                                                faceBean.mUserBean.urlImagePath = bestUser.getImagePathUrl();
                                                faceBean.mUserBean.userId = bestUser.getUserId();
                                                faceBean.mUserBean.id = bestUser.getId();
                                                synchronized (faceList) {
                                                    RecordingFaceManager.getInstance().updateRecordedFaces(faceList);
                                                }
                                                if (listener != null) {
                                                    UserBean userBean = new UserBean(
                                                            faceBean.mUserBean.name,
                                                            faceBean.mUserBean.userId,
                                                            faceBean.mUserBean.localImagePath,
                                                            faceBean.mUserBean.urlImagePath,
                                                            faceBean.mUserBean.compareScore,
                                                            feature);
                                                    userBean.id = bestUser.getId();
                                                    userBean.headImage = featureBmp;
                                                    listener.onRecognize(userBean, faceBean.mDetectBean);
                                                }
                                            } else {
                                                // A match id with no user in the database is only
                                                // logged: no callback fires and frCount is
                                                // unchanged.
                                                LogUtils.d(TAG, "queryByUserId fail : "
                                                        + Status.QueryFromDbFail.toString());
                                            }
                                        } else {
                                            LogUtils.d(TAG, "findBestMatchFeature fail : "
                                                    + Status.NoRegisterInDB.toString()
                                                    + (isMaskMode ? Constants.getFeatureMaskName(dbName)
                                                    : Constants.getFeatureName(dbName)));
                                            faceBean.mDetectBean.frCount++;
                                            notifyRecognized(0.0f, feature, faceBean.mDetectBean, featureBmp);
                                        }
                                    } else {
                                        LogUtils.e(TAG, "mRecognizeFaceThread featureBmp is null, continue");
                                    }
                                } else {
                                    // A failed conversion ends this face's turn with only a log
                                    // line.
                                    LogUtils.e(TAG, "mRecognizeFaceThread nv21ToBitmap is null, continue");
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, as sent by stopRecognizeThread, lands here. wait() clears
                        // the interrupt flag when it throws, so the flag is set again before the
                        // break ends run().
                        LogUtils.e(TAG, "mRecognizeFaceThread InterruptedException and break");
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        // Any other exception thrown during a pass, for example by an extractor or
                        // a lookup, is printed and ends the pass; faces not yet reached wait for
                        // the next pass.
                        e.printStackTrace();
                    }
                    // Each pass runs once: recognition is turned off when the pass ends or fails,
                    // so the loop waits again until it is both enabled and notified.
                    enabled = false;
                }
            }
        }
    }
}
