/*
 * Runs face detection on each frame and hands faces to a background recognizer. recognizeFaceKcf
 * refuses to re-enter while busy, calls detectFaces to turn the native detector's results into
 * FaceInfo records, and converts those into FaceBean objects. It then filters and tracks the beans
 * and decides, face by face, whether each joins the recognizer's list. An idle recognizer receives
 * the kept faces, each with its own copy of the frame, and its thread is woken. The
 * RecognizeListener is given every tracked face. State is shared through the FaceRecognizer and
 * RecordingFaceManager singletons, the static ConfigLib and Constants settings, and this
 * instance's busy flag.
 */
package com.dorteto.facedetectsdk;

import android.graphics.Rect;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.base.module.utils.StringUtils;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.Utils.CheckFaceStateUtils;
import com.dorteto.facedetectsdk.Utils.DebugSaveUtils;
import com.dorteto.facedetectsdk.Utils.FaceListFilter;
import com.dorteto.facedetectsdk.Utils.InfoUtils;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FaceState;
import com.dorteto.facedetectsdk.detection.FaceRecognizer;
import com.dorteto.facedetectsdk.listener.DebugRecognizeListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 新检测逻辑
 */
public class FaceRecognizeManager implements FaceRecognizeInterFace
{
    /**
     * Set at the start of recognizeFaceKcf and cleared on the way out, so a call that overlaps a
     * running one returns at once.
     */
    private boolean detectFaceDoing = false;
    /**
     * Replaced on every accepted call with the listener that was passed in. The same listener is
     * also handed to FaceRecognizer.configure.
     */
    private RecognizeListener recognizeListener;
    private DebugRecognizeListener debugRecognizeListener;
    private final WrapManagerHandle wrapManagerHandle;
    /**
     * Set back to 0 whenever a frame yields at least one face.
     */
    private int noFaceCount = 0;

    public FaceRecognizeManager(WrapManagerHandle wrapManagerHandle)
    {
        // The handle is used after each frame to reach the detect interface and set infrared frame
        // throwing.
        this.wrapManagerHandle = wrapManagerHandle;
    }

    /**
     * The only place that clears the busy flag. Both the normal path and the finally block call
     * it.
     */
    private void resetDetectFlag()
    {
        detectFaceDoing = false;
    }

    /**
     * 人脸识别算法,需要传入RecognizeListener
     * 可以实现人脸检测
     * 可以获取各种信息
     * listener需要集成到wrap中
     */
    @Override
    public void recognizeFaceKcf(String dbName, String featureName, byte[] nv21Data, int w, int h, final RecognizeListener listener, DebugRecognizeListener mDebugRecognizeListener)
    {
        // Frames that arrive while a previous call is still running are dropped, not queued. The
        // listener gets nothing for them.
        if (detectFaceDoing)
        {
            LogUtils.d("FaceDetectManager", "isDetectFaceDoing");
            return;
        }

        try
        {
            detectFaceDoing = true;
            // The listeners are stored before configure, so the recognizer and this method's own
            // callbacks use the same pair for this frame.
            recognizeListener = listener;
            debugRecognizeListener = mDebugRecognizeListener;

            // Runs for every call that gets past the busy check, even when the frame is then
            // skipped, so the recognizer holds the latest database, feature name and listeners.
            FaceRecognizer.getInstance().configure(dbName, featureName, recognizeListener, debugRecognizeListener);

            // A null frame or a zero width or height skips detection, and the listener is not
            // called. RECOGNITION_MODE values other than 0, 1 or 2 also skip it.
            if (nv21Data != null && w != 0 && h != 0)
            {
                // Holding the frame array's monitor keeps out other code that locks the same array
                // while the frame is read and cloned.
                synchronized (nv21Data)
                {
                    // Made fresh for each frame. It first holds the raw beans and is later
                    // refilled with the tracked ones.
                    List<FaceBean> faceBeans = new ArrayList<>();
                    faceBeans.clear();

                    if (Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_TRACKER1 || Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_TRACKER2 || Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_RECOGNITION)
                    {
                        TimeStatistical.start("TAG_TIME_KCF_DETECT");
                        ArrayList<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
                        faceInfoList.clear();
                        //检测位置信息，关键点信息
                        detectFaces(nv21Data, w, h, ConfigLib.degree, faceInfoList);
                        TimeStatistical.endAndPrint("TAG_TIME_KCF_DETECT");
                        // At least one face: the counter is reset and every detected face becomes
                        // a bean with default blur and light.
                        if (faceInfoList.size() > 0)
                        {
                            noFaceCount = 0;

                            for (int i = 0; i < faceInfoList.size(); i++)
                            {
                                FaceBean faceBean = new FaceBean();

                                //赋值到DetectBean
                                faceBean.mDetectBean = InfoUtils.faceInfo2DetectBean(nv21Data, w, h, faceInfoList.get(i));

                                //初始默认值
                                faceBean.mDetectBean.blur = 100.0F;
                                faceBean.mDetectBean.light = 100.0F;

                                // Faces with coverStatus -1 (unknown) are left alone here, so the
                                // mask-mode check further down still sees them as unknown. A
                                // detected mask or the mouth bit 0x40 in headState forces
                                // coverStatus to 0.
                                if (ConfigLib.maskStrict && faceBean.mDetectBean.coverStatus != -1)
                                {
                                    // 0x40: 嘴部被遮挡
                                    if (faceBean.mDetectBean.isMask() || ((faceBean.mDetectBean.headState & Constants.AW_HEAD_STATE_MOUTH_COVERED) == Constants.AW_HEAD_STATE_MOUTH_COVERED))
                                    {
                                        // Logs only the case where the mouth bit, and not the mask
                                        // flag, caused coverStatus 0.
                                        if (!faceBean.mDetectBean.isMask())
                                        {
                                            LogUtils.d("FaceDetectManager", "detect face isMask false, mouth covered true");
                                        }
                                        faceBean.mDetectBean.coverStatus = 0;
                                    }
                                }
                                // It receives the bean after the cover adjustment above, so it
                                // sees the updated coverStatus.
                                CheckFaceStateUtils.isNomalFacebyHeadState(faceBean.mDetectBean);

                                faceBeans.add(faceBean);
                            }

                            //可以在此处过滤其他的状态(模糊，不完整)的人脸
                            if (faceBeans.size() > 0)
                            {
                                // Faces are filtered and sorted in place, then replaced by the
                                // tracked beans. Those carry state across frames, such as oldArea,
                                // frCount and liveness counters.
                                FaceListFilter.filterAndSortFaces(faceBeans);
                                List<FaceBean> mFaceBeanList_Track = new ArrayList<>();
                                mFaceBeanList_Track.clear();
                                mFaceBeanList_Track.addAll(RecordingFaceManager.getInstance().trackFaces(faceBeans));
                                //mFaceBeanList更新
                                faceBeans.clear();
                                faceBeans.addAll(mFaceBeanList_Track);

                                // Faces go to the recognizer only when liveness, recognition or
                                // infrared liveness is switched on. Otherwise they are just
                                // reported to the listener below.
                                if ((ConfigLib.detectWithLiveness || ConfigLib.detectWithRecognition || ConfigLib.detectWithInfraredLiveness))
                                {
                                    // A new face list is handed over only while the recognizer is
                                    // idle. Frames that arrive while it is busy skip recognition
                                    // but are still reported through onDetectFace.
                                    if (!FaceRecognizer.getInstance().isEnabled())
                                    {
                                        // The recognizer list starts as every tracked face, in the
                                        // same order. Faces that fail the checks below are then
                                        // removed one at a time.
                                        FaceRecognizer.getInstance().getFaceList().clear();
                                        FaceRecognizer.getInstance().getFaceList().addAll(faceBeans);

                                        // Starts at the number of faces. Only the dual-camera
                                        // branch below lowers it.
                                        int true_count = faceBeans.size();
                                        // 在识别列表中的下标，仅在人脸未被移除时递增
                                        int listIndex = 0;
                                        for (FaceBean faceBean : faceBeans)
                                        {
                                            // Runs for every face before any check can remove it
                                            // from the recognizer list.
                                            DebugSaveUtils.saveLightBlurZeroImage(faceBean);
                                            //判断此次捕获人脸和上一次捕获的人脸的LIVE的值
                                            if ((ConfigLib.detectWithLiveness || ConfigLib.detectWithInfraredLiveness || ConfigLib.doubleCameraWithInfraredLiveness))
                                            {
                                                // Box area in pixels from the detect bean's corners.
                                                // Example: x0 20, x1 120, y0 40, y1 160 give 100 *
                                                // 120 = 12000.
                                                float newArea = (faceBean.mDetectBean.x1 - faceBean.mDetectBean.x0) * (faceBean.mDetectBean.y1 - faceBean.mDetectBean.y0);
                                                LogUtils.d("FaceDetectManager", "LivenessfaceResult_newArea=" + newArea + ", oldArea=" + faceBean.mDetectBean.oldArea);
                                                // A face whose box grew by more than 3 square pixels
                                                // since the last frame gets its fake verdict
                                                // cleared. For example, a 100x100 box (area 10000)
                                                // against an oldArea of 9990 passes, because 10000 >
                                                // 9993. This runs before the fake check below, so a
                                                // growing face is not marked FAKE on this frame.
                                                if (newArea > faceBean.mDetectBean.oldArea + 3)
                                                {
                                                    // Only a face already tagged 2 is reset. Any other
                                                    // tag keeps its counters.
                                                    if (faceBean.mLiveBean.livenessTag == 2)
                                                    {
                                                        faceBean.mLiveBean.liveCount = 0;
                                                        faceBean.mLiveBean.fakeCount = 0;
                                                        faceBean.mLiveBean.livenessTag = 0;
                                                        // listIndex is this face's position in the
                                                        // recognizer list, because it counts only the faces
                                                        // kept so far. set writes the same object back into
                                                        // that slot.
                                                        FaceRecognizer.getInstance().getFaceList().set(listIndex, faceBean);
                                                    }
                                                }
                                                LogUtils.d("FaceDetectManager", "t=" + listIndex + ", mFaceBeanList_liveCount=" + FaceRecognizer.getInstance().getFaceList().get(listIndex).mLiveBean.liveCount + ", fakeCount=" + FaceRecognizer.getInstance().getFaceList().get(listIndex).mLiveBean.fakeCount + ", livenessTag=" + faceBean.mLiveBean.livenessTag);
                                                // Stored after the comparison so the next frame
                                                // compares against this frame's area. This relies on
                                                // the tracked bean carrying oldArea across frames.
                                                faceBean.mDetectBean.oldArea = newArea;
                                            }

                                            //仅在活体接口成功初始化的情况下，进行判定
                                            boolean isFake = false;
                                            // This method never sets livenessTag to 2. It only
                                            // reads 2 as fake, or puts the tag back to 0.
                                            if ((ConfigLib.detectWithLiveness || ConfigLib.detectWithInfraredLiveness || ConfigLib.doubleCameraWithInfraredLiveness) && faceBean.mLiveBean != null) {

                                                if (faceBean.mLiveBean.livenessTag == 2) {
                                                    //重检假帧开启,重置假帧的判断
                                                    if (!Constants.isRecheckFakeFrame)
                                                    {
                                                        // With fake-frame rechecking off, a tag of 2 marks
                                                        // the face FAKE, and it is removed from the
                                                        // recognizer list below. With rechecking on, the
                                                        // counters are reset and the face is judged again.
                                                        faceBean.mDetectBean.faceState = FaceState.FAKE;
                                                        isFake = true;
                                                        LogUtils.w("FaceDetectManager","mRecognizeFaceThread face is fake");
                                                    }
                                                    else
                                                    {
                                                        faceBean.mLiveBean.livenessTag = 0;
                                                        faceBean.mLiveBean.liveCount = 0;
                                                        faceBean.mLiveBean.fakeCount = 0;
                                                        LogUtils.d("FaceDetectManager","mRecognizeFaceThread reset the fakeFrame");
                                                    }
                                                }
                                            }

                                            //活体不通过，则不进行识别操作
                                            boolean isUnnormal = false;
                                            // This reads faceState before the blur and light
                                            // checks overwrite it. A face is then removed for its
                                            // earlier state even if a later check replaces the
                                            // state.
                                            if (faceBean.mDetectBean.faceState != FaceState.OK && ConfigLib.isRemoveUnnormalFace)
                                            {
                                                isUnnormal = true;
                                                LogUtils.w("FaceDetectManager","mRecognizeFaceThread isUnnormal " + faceBean.mDetectBean.faceState);
                                            }
                                            // Set by the two track checks below. With
                                            // detectWithAgeAndGenderStatus on, an already
                                            // recognized face is still kept in the list.
                                            boolean hasRecognize = false;

                                            if (Constants.isDectectByTrack)
                                            {
                                                //这个人脸已经多次识别，并没有识别通过，不对其进行识别
                                                if (faceBean.mDetectBean.frCount >= ConfigLib.noRegisterRecognizeNum)
                                                {
                                                    // Example: with noRegisterRecognizeNum 3, a face
                                                    // whose frCount has reached 3 is marked and no
                                                    // longer sent for recognition.
                                                    faceBean.mDetectBean.faceState = FaceState.HADRECOGNIZE_NOREGISTER;
                                                    hasRecognize = true;
                                                    LogUtils.d("FaceDetectManager","mRecognizeFaceThread face has recognize no register : " + faceBean.mDetectBean.frCount);
                                                }
                                                //人脸已通过识别
                                                if (faceBean.mUserBean != null && !StringUtils.isEmpty(faceBean.mUserBean.name))
                                                {
                                                    // Checked after the frCount test, so a face that has
                                                    // a user name ends as HADRECOGNIZE even when both
                                                    // tests match.
                                                    faceBean.mDetectBean.faceState = FaceState.HADRECOGNIZE;
                                                    hasRecognize = true;
                                                    LogUtils.d("FaceDetectManager","mRecognizeFaceThread face has recognize : " + faceBean.mUserBean.name);
                                                }
                                            }


                                            // Only dual-camera liveness lowers true_count. The tag
                                            // is read after the steps above, which may already
                                            // have reset it to 0, so a reset face counts as
                                            // undecided.
                                            if (ConfigLib.doubleCameraWithInfraredLiveness && faceBean.mLiveBean != null) {
                                                if (faceBean.mLiveBean.livenessTag != 0) {
                                                    // In dual-camera liveness mode, true_count ends as
                                                    // the number of faces whose livenessTag is still 0.
                                                    // For example, with 3 faces and 2 of them tagged,
                                                    // the count is 1, so the infrared frame is kept.
                                                    true_count--;
                                                }
                                            }

                                            // A blur of 0 is treated as unset and raised to 100,
                                            // so it never falls under the blur threshold.
                                            if (faceBean.mDetectBean.blur == 0) {
                                                faceBean.mDetectBean.blur = 100.0F;
                                            }
                                            boolean isBlur = false;
                                            // Example: with a threshold of 60, a blur of 45 sets
                                            // TOOBLUR, while the default of 100 set above never
                                            // falls below it.
                                            if (faceBean.mDetectBean.blur < ConfigLib.blurRecognizeThreshold && ConfigLib.isRemoveUnnormalFace) {
                                                faceBean.mDetectBean.faceState = FaceState.TOOBLUR;
                                                isBlur = true;
                                                LogUtils.w("FaceDetectManager","mRecognizeFaceThread too blur  = " + FaceState.TOOBLUR);
                                                DebugSaveUtils.saveBlurImage(faceBean.mDetectBean.faceData, faceBean.mDetectBean.faceWidth, faceBean.mDetectBean.faceHeight, faceBean.mDetectBean.blur, "kcfblur", ConfigLib.blurRecognizeThreshold);

                                            }

                                            // 如果发现光线值为默认值，则设置为100
                                            if (faceBean.mDetectBean.light == 0) {
                                                faceBean.mDetectBean.light = 100.0F;
                                            }


                                            boolean isTooDark = false;
                                            // Example: with bounds of 40 and 200, a light of 30
                                            // gives TOODARK, 250 gives TOOLIGHT, and the default
                                            // of 100 passes both checks.
                                            if (faceBean.mDetectBean.light < ConfigLib.minRecognizeBrightness && ConfigLib.isRemoveUnnormalFace) {
                                                faceBean.mDetectBean.faceState = FaceState.TOODARK;
                                                isTooDark = true;
                                                LogUtils.w("FaceDetectManager","mRecognizeFaceThread tooDark : light = " + faceBean.mDetectBean.light);
                                            }
                                            boolean isTooLight = false;
                                            // If both light checks pass, TOOLIGHT overwrites
                                            // TOODARK because it is checked last.
                                            if (faceBean.mDetectBean.light > ConfigLib.maxRecognizeBrightness && ConfigLib.isRemoveUnnormalFace) {
                                                faceBean.mDetectBean.faceState = FaceState.TOOLIGHT;
                                                isTooLight = true;
                                                LogUtils.w("FaceDetectManager","mRecognizeFaceThread tooLight : light = " + faceBean.mDetectBean.light);
                                            }

                                            boolean isHasCover = false;
                                            // In mask mode, a face whose cover status is unknown
                                            // is removed from the recognizer list.
                                            if (ConfigLib.isMaskMode && faceBean.mDetectBean.coverStatus == -1) {
                                                isHasCover = true;
                                                LogUtils.w("FaceDetectManager","mRecognizeFaceThread coverStatus unknown");
                                            }
                                            //人脸模糊，不进行识别操作
                                            //人脸太亮或太暗，不进行识别操作
                                            if (!faceBean.mDetectBean.trackFD &&
                                                    !isBlur &&
                                                    !isTooDark &&
                                                    !isTooLight &&
                                                    !isUnnormal &&
                                                    !isFake &&
                                                    (!hasRecognize || ConfigLib.detectWithAgeAndGenderStatus) &&
                                                    !isHasCover)
                                            {
                                                // A kept face stays at index listIndex in the
                                                // recognizer list, so the index moves on only here.
                                                // A face whose trackFD is true is removed just like
                                                // a face that failed a check.
                                                listIndex++;
                                            }
                                            else
                                            {
                                                LogUtils.d("FaceDetectManager","mRecognizeFaceThread face list remove : " +
                                                        faceBean.mDetectBean.id + " face state = " + faceBean.mDetectBean.faceState +
                                                        " blur = " + faceBean.mDetectBean.blur + " light = " + faceBean.mDetectBean.light +
                                                        " coverStatus = " + faceBean.mDetectBean.coverStatus + " t b = " + ConfigLib.blurRecognizeThreshold
                                                        + " t l = " + ConfigLib.minRecognizeBrightness + " | " + ConfigLib.maxRecognizeBrightness);
                                                // The face is removed by object from the recognizer
                                                // list only. It stays in mFaceBeanList_Track and is
                                                // still reported to the listener.
                                                FaceRecognizer.getInstance().getFaceList().remove(faceBean);

                                                if (debugRecognizeListener != null)
                                                {
                                                    // onRemove is called only for faces taken out of the
                                                    // recognizer list, and only when a debug listener
                                                    // was passed in.
                                                    debugRecognizeListener.onRemove(faceBean);
                                                }
                                            }
                                        }

                                        // The infrared frame is thrown only when no face is left
                                        // with an undecided liveness tag. Without dual-camera
                                        // mode, true_count stays at the face count, so frames are
                                        // thrown only when there are no faces.
                                        wrapManagerHandle.getFaceDetectInterFace().setThrowInfraredFrame(true_count <= 0);

                                        // Checked after the loop, so it counts only the faces that
                                        // passed every check.
                                        if (FaceRecognizer.getInstance().getFaceList().size() > 0)
                                        {
                                            // Only faces still in the recognizer list get a copy
                                            // of the frame. Removed faces are given none for this
                                            // frame.
                                            for (FaceBean faceBean : FaceRecognizer.getInstance().getFaceList())
                                            {
                                                // Each kept face gets its own copy of the whole NV21
                                                // frame, which is w*h*3/2 bytes. For example, a
                                                // 640x480 frame costs 460800 bytes per face.
                                                faceBean.mDetectBean.faceBigPicData = nv21Data.clone();
                                            }

                                            // The recognizer is enabled before the notify so the
                                            // woken thread sees it enabled. notify must be called
                                            // while holding that thread object's monitor, or Java
                                            // throws IllegalMonitorStateException.
                                            FaceRecognizer.getInstance().setEnabled(true);
                                            synchronized (FaceRecognizer.getInstance().getRecognizeThread())
                                            {
                                                FaceRecognizer.getInstance().getRecognizeThread().notify();
                                            }
                                            LogUtils.d("FaceDetectManager","mRecognizeFaceThread is notify");
                                        }
                                        else
                                        {
                                            LogUtils.d("FaceDetectManager","mRecognizeFaceThread mFaceBeanList size is zero");
                                            // With no face left to recognize, the recognizer stays
                                            // disabled, so the next frame can hand over a new
                                            // list.
                                            FaceRecognizer.getInstance().setEnabled(false);
                                        }
                                    }
                                    else
                                    {
                                        // A dead recognize thread is only logged here. Nothing in
                                        // this method starts it again.
                                        if (!FaceRecognizer.getInstance().getRecognizeThread().isAlive())
                                        {
                                            LogUtils.e("FaceDetectManager","mRecognizeFaceThread isAlive - Dead and try restart! ");
                                        }
                                        if (FaceRecognizer.getInstance().isEnabled())
                                        {
                                            LogUtils.d("FaceDetectManager","mRecognizeFaceDoing is doing");
                                        }
                                    }
                                }

                                // The listener gets every tracked face, including those removed
                                // from the recognizer list above.
                                recognizeListener.onDetectFace(mFaceBeanList_Track);
                            }
                        }
                        else
                        {
                            noFaceCount++;
                            // This is always true right after the increment. So every empty frame
                            // resets the count to 0 and sets detectionFirstInitFlag.
                            if (noFaceCount > 0)
                            {
                                noFaceCount = 0;
                                ConfigLib.detectionFirstInitFlag = true;
                            }

                            // faceBeans is empty here, so the listener receives an empty list for
                            // a frame without faces.
                            recognizeListener.onDetectFace(faceBeans);

                            // Saved after the listener call, using ConfigLib.degree, the same
                            // rotation that was passed to detectFaces.
                            DebugSaveUtils.saveNoFaceImage(w, h, nv21Data, ConfigLib.degree, "NOFACEINKCF");
                        }
                    }
                }
            }
            // The flag is cleared here on the normal path and again in finally, so it is false
            // whenever the call returns.
            resetDetectFlag();
        }
        catch (Exception e)
        {
            // An exception from detection, tracking or a listener ends the frame here. It is
            // printed and not rethrown, so the caller never sees it.
            e.printStackTrace();
        }
        finally
        {
            // The finally block clears the flag even after an exception. Otherwise every later
            // frame would be dropped by the guard above.
            resetDetectFlag();
        }
    }


    private final int faceLimit = 64;

    private Rect detectRect = new Rect(0, 0, 0, 0);

    /**
     * 调用c++算法库进行人脸检测
     *
     * @param nv21           - 源图像
     * @param w              - 源图像的宽度
     * @param h              - 源图像的高度
     * @param orientate      - 源图像的方向
     * @param mFaceInfoList: 参数回传，主要是检测到的人数信息
     */
    public void detectFaces(byte[] nv21, int w, int h, int orientate, ArrayList<FaceInfo> mFaceInfoList)
    {
        // When DETECTE_BY_GAA is off, the list is left empty and the caller treats the frame as
        // having no face.
        if (Constants.DETECTE_BY_GAA)
        {
            // A scale of 1.0 passes the frame to the detector at its own size.
            float scale = 1.0f;

            // GAA
            // 图片缩放
            if (Math.max(w, h) > ConfigLib.picScaleSize)
            {
                // The longer side is scaled down to picScaleSize. For example, with picScaleSize
                // 640, a 1280x720 frame gives a scale of 0.5. Frames already within the limit keep
                // a scale of 1.0.
                scale = ConfigLib.picScaleSize / ((float) ((w > h) ? w : h));
            }
            // 设置人脸大小过滤
            SDKManager.getInstance().SetFaceMinSide(ConfigLib.minFaceSize);
            // 进行人脸检测
            com.dorteto.faceSDK.FaceInfo[] gaaFaceInfoList;
            // closeTracker picks plain per-frame detection over detection by tracking.
            if (ConfigLib.closeTracker)
            {
                gaaFaceInfoList = SDKManager.getInstance().detectFace(nv21, null, orientate, scale, w, h);
            }
            else
            {
                gaaFaceInfoList = SDKManager.getInstance().detectFaceByTrack(nv21, null, orientate, scale, w, h, 0);
            }

            // A null or empty result leaves mFaceInfoList as the caller passed it.
            if (gaaFaceInfoList != null && gaaFaceInfoList.length > 0)
            {
                LogUtils.d("FaceDetectManager","detectNv21 gaa face length = " + gaaFaceInfoList.length);
                for (int i = 0; i < gaaFaceInfoList.length; i++)
                {
                    int left = gaaFaceInfoList[i].rect.left;
                    int top = gaaFaceInfoList[i].rect.top;
                    int right = gaaFaceInfoList[i].rect.right;
                    int bottom = gaaFaceInfoList[i].rect.bottom;
                    // The five landmark points are read in order, so Landmark must hold at least
                    // five entries.
                    int lmX0 = gaaFaceInfoList[i].Landmark[0].x;
                    int lmY0 = gaaFaceInfoList[i].Landmark[0].y;
                    int lmX1 = gaaFaceInfoList[i].Landmark[1].x;
                    int lmY1 = gaaFaceInfoList[i].Landmark[1].y;
                    int lmX2 = gaaFaceInfoList[i].Landmark[2].x;
                    int lmY2 = gaaFaceInfoList[i].Landmark[2].y;
                    int lmX3 = gaaFaceInfoList[i].Landmark[3].x;
                    int lmY3 = gaaFaceInfoList[i].Landmark[3].y;
                    int lmX4 = gaaFaceInfoList[i].Landmark[4].x;
                    int lmY4 = gaaFaceInfoList[i].Landmark[4].y;

                    // The score of 0 given to the constructor is replaced a few lines below by the
                    // detector's own score.
                    FaceInfo faceInfo = new FaceInfo(left, top, right, bottom, 0);
                    // Landmarks are flattened as x,y pairs in point order, giving ten values per
                    // face.
                    faceInfo.landmarks.add((float) lmX0);
                    faceInfo.landmarks.add((float) lmY0);
                    faceInfo.landmarks.add((float) lmX1);
                    faceInfo.landmarks.add((float) lmY1);
                    faceInfo.landmarks.add((float) lmX2);
                    faceInfo.landmarks.add((float) lmY2);
                    faceInfo.landmarks.add((float) lmX3);
                    faceInfo.landmarks.add((float) lmY3);
                    faceInfo.landmarks.add((float) lmX4);
                    faceInfo.landmarks.add((float) lmY4);
                    faceInfo.score = gaaFaceInfoList[i].score;
                    faceInfo.mask = gaaFaceInfoList[i].mask;
                    faceInfo.helmet = gaaFaceInfoList[i].helmet;
                    faceInfo.eyeStatus = gaaFaceInfoList[i].eyeStatus;
                    // This path does not measure blur or light, so both are fixed at 100 and pass
                    // the later thresholds.
                    faceInfo.blur = 100.0F;
                    faceInfo.light = 100.0F;
                    faceInfo.track = gaaFaceInfoList[i].trackStatus;
                    faceInfo.lmExScore = gaaFaceInfoList[i].lmExScore;
                    faceInfo.yaw = gaaFaceInfoList[i].yaw;
                    faceInfo.roll = gaaFaceInfoList[i].roll;
                    faceInfo.pitch = gaaFaceInfoList[i].pitch;
                    faceInfo.headState = gaaFaceInfoList[i].headState;

                    // Faces are appended in the order the detector returned them. recognizeFaceKcf
                    // sorts them later through FaceListFilter.
                    mFaceInfoList.add(faceInfo);
                }
            }
            else
            {
                LogUtils.d("FaceDetectManager","detectNv21 gaa face info is null or length is zero");
            }
        }

    }

}
