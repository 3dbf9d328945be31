/*
 * Keeps face identities stable across infrared detection frames by matching each new face to the
 * nearest unclaimed face from the previous frame. trackFaces is the entry point: it loads the
 * frame into lastFaces and refreshes stored liveness data for faces whose ids already agree. It
 * then matches faces by center distance and area, and gives unmatched faces fresh ids with reset
 * liveness values. Finally it makes the frame the new tracked set. All state is static and shared
 * through one lazily created instance, and ConfigLib.detectionInfraredFirstInitFlag, set by reset,
 * makes the next call start with no history.
 */
package com.dorteto.facedetectsdk;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.ArrayList;
import java.util.List;

public class InfraredFaceTracker {

    /**
     * Faces of the frame passed to the latest trackFaces call; this same list object is returned
     * to callers, so its contents change on the next call or on reset.
     */
    private static List<FaceBean> lastFaces = new ArrayList<>();
    /**
     * Faces of the previous frame that new detections are matched against; after trackFaces it
     * holds the same FaceBean objects as lastFaces, not copies.
     */
    private static List<FaceBean> trackedFaces = new ArrayList<>();
    /**
     * Last id handed out; generateId increments before returning, so the first id issued is 2.
     */
    private static long nextId = 1L;

    private static InfraredFaceTracker instance;

    public static InfraredFaceTracker getInstance() {
        if (instance == null) {
            instance = new InfraredFaceTracker();
        }
        return instance;
    }

    /**
     * For each tracked bean whose id equals a bean in faceBeans, copies the liveness scores, tag,
     * counts, area, blur and coverStatus across, in a nested scan over both lists. The tracked
     * beans are the objects returned by the last trackFaces call, so the update also shows through
     * getLastFaces; beans with no matching id are ignored.
     */
    public void copyLiveness(List<FaceBean> faceBeans) {
        for (int i = 0; i < trackedFaces.size(); i++){
            for (int j = 0; j < faceBeans.size(); j++){
                if (trackedFaces.get(i).mDetectBean.id == faceBeans.get(j).mDetectBean.id){
                    trackedFaces.get(i).mLiveBean.livenessScore = faceBeans.get(j).mLiveBean.livenessScore;
                    trackedFaces.get(i).mLiveBean.livenessScore1 = faceBeans.get(j).mLiveBean.livenessScore1;
                    trackedFaces.get(i).mLiveBean.livenessScore2 = faceBeans.get(j).mLiveBean.livenessScore2;
                    trackedFaces.get(i).mLiveBean.livenessTag = faceBeans.get(j).mLiveBean.livenessTag;
                    trackedFaces.get(i).mLiveBean.liveCount = faceBeans.get(j).mLiveBean.liveCount;
                    trackedFaces.get(i).mLiveBean.fakeCount = faceBeans.get(j).mLiveBean.fakeCount;
                    trackedFaces.get(i).mDetectBean.oldArea = faceBeans.get(j).mDetectBean.oldArea;
                    trackedFaces.get(i).mDetectBean.netBlur = faceBeans.get(j).mDetectBean.netBlur;
                    trackedFaces.get(i).mDetectBean.coverStatus = faceBeans.get(j).mDetectBean.coverStatus;
                }
            }
        }
    }

    /**
     * Returns lastFaces itself, holding the caller's own FaceBean objects changed in place: each
     * gets an id and a flag of 1 (new, liveness values reset) or 2 (matched, values inherited).
     */
    public synchronized List<FaceBean> trackFaces(List<FaceBean> faces) {
        synchronized (instance) {
            if (lastFaces == null) {
                lastFaces = new ArrayList<>();
            }
            if (trackedFaces == null) {
                trackedFaces = new ArrayList<>();
            }
            lastFaces.clear();
            // addAll copies references, so the ids, flags and values set below land in the beans
            // the caller passed in.
            lastFaces.addAll(faces);

            // After reset, history is dropped so every face in this frame takes the new-id path
            // below.
            if (ConfigLib.detectionInfraredFirstInitFlag) {
                trackedFaces.clear();
            }

            // Before matching, a tracked face whose id equals an incoming id takes that incoming
            // face's current liveness values, so the record that matching later copies from is up
            // to date.
            for (int i = 0; i < trackedFaces.size(); i++){
                for (int j = 0; j < lastFaces.size(); j++){
                    if (trackedFaces.get(i).mDetectBean.id == lastFaces.get(j).mDetectBean.id){
                        trackedFaces.get(i).mLiveBean.livenessScore = lastFaces.get(j).mLiveBean.livenessScore;
                        trackedFaces.get(i).mLiveBean.livenessScore1 = lastFaces.get(j).mLiveBean.livenessScore1;
                        trackedFaces.get(i).mLiveBean.livenessScore2 = lastFaces.get(j).mLiveBean.livenessScore2;
                        trackedFaces.get(i).mLiveBean.livenessTag = lastFaces.get(j).mLiveBean.livenessTag;
                        trackedFaces.get(i).mLiveBean.liveCount = lastFaces.get(j).mLiveBean.liveCount;
                        trackedFaces.get(i).mLiveBean.fakeCount = lastFaces.get(j).mLiveBean.fakeCount;
                        trackedFaces.get(i).mDetectBean.oldArea = lastFaces.get(j).mDetectBean.oldArea;
                        trackedFaces.get(i).mDetectBean.netBlur = lastFaces.get(j).mDetectBean.netBlur;
                    }
                }
            }

            // A tracked face hands its id to one detected face only.
            boolean[] taken = new boolean[trackedFaces.size()];
            for (int i = 0; i < lastFaces.size(); i++) {
                if (trackedFaces.size() > 0) {
                    float lastFaceWidth = lastFaces.get(i).mDetectBean.getFaceWidth();
                    float lastFaceHeight = lastFaces.get(i).mDetectBean.getFaceHeight();
                    // The search radius scales with the new face's width: with a factor of 0.5 and
                    // a width of 100 the radius is 50, and only tracked centers strictly closer
                    // than that can match.
                    float selectTrackDistance = ConfigLib.recordLeftRightFaceDistance * lastFaceWidth;//跟踪人脸距离
                    float lastFaceCenterX = (lastFaces.get(i).mDetectBean.x1 + lastFaces.get(i).mDetectBean.x0) / 2;
                    float lastFaceCenterY = (lastFaces.get(i).mDetectBean.y1 + lastFaces.get(i).mDetectBean.y0) / 2;
                    // minDistance starts at the radius and drops below it only if some unclaimed
                    // tracked face lies inside, so the default index 0 is acted on only when a
                    // real match set it.
                    float minDistance = selectTrackDistance;
                    int selectDistanceFaceNum = 0;
                    for (int j = 0; j < trackedFaces.size(); j++) {
                        float oldFaceCenterX = (trackedFaces.get(j).mDetectBean.x1 + trackedFaces.get(j).mDetectBean.x0) / 2;
                        float oldFaceCenterY = (trackedFaces.get(j).mDetectBean.y1 + trackedFaces.get(j).mDetectBean.y0) / 2;
                        double result = Math.sqrt(Math.pow(lastFaceCenterX - oldFaceCenterX, 2) + Math.pow(lastFaceCenterY - oldFaceCenterY, 2));
                        // Claimed tracked faces are skipped, so two detections near one old face
                        // cannot share its id; the earlier detection in list order claims it.
                        if (result < minDistance && !taken[j]) {
                            LogUtils.d("RecordingInfrared", "Find old face small than distance is " + result + ", minDistance" + minDistance);
                            minDistance = (float) result;
                            selectDistanceFaceNum = j;
                        }
                    }
                    if (minDistance < selectTrackDistance && selectDistanceFaceNum < trackedFaces.size()) {
                        float oldFaceWidth = trackedFaces.get(selectDistanceFaceNum).mDetectBean.getFaceWidth();
                        float oldFaceHeight = trackedFaces.get(selectDistanceFaceNum).mDetectBean.getFaceHeight();
                        float newFaceArea = lastFaceWidth * lastFaceHeight;
                        float oldFaceArea = oldFaceWidth * oldFaceHeight;
                        float areaDifference = Math.abs(oldFaceArea - newFaceArea);
                        // The tolerance is taken from the larger area. Example: old 100x100 =
                        // 10000, new 90x90 = 8100, difference 1900; with a factor of 0.3 the limit
                        // is 3000, so the face is accepted.
                        if (newFaceArea < oldFaceArea) {
                            newFaceArea = oldFaceArea;
                        }
                        // A close center with too large a size change is treated as a different
                        // face and gets a new id.
                        if (areaDifference < (newFaceArea * ConfigLib.recordFrontBackFaceDistance)) {
                            taken[selectDistanceFaceNum] = true;
                            // Inheriting the id and liveness values carries the old face's history
                            // to this detection; flag 2 keeps the reset below from wiping it.
                            lastFaces.get(i).mDetectBean.id = trackedFaces.get(selectDistanceFaceNum).mDetectBean.id;

                            lastFaces.get(i).mLiveBean.livenessScore = trackedFaces.get(selectDistanceFaceNum).mLiveBean.livenessScore;
                            lastFaces.get(i).mLiveBean.livenessScore1 = trackedFaces.get(selectDistanceFaceNum).mLiveBean.livenessScore1;
                            lastFaces.get(i).mLiveBean.livenessScore2 = trackedFaces.get(selectDistanceFaceNum).mLiveBean.livenessScore2;
                            lastFaces.get(i).mLiveBean.livenessTag = trackedFaces.get(selectDistanceFaceNum).mLiveBean.livenessTag;
                            lastFaces.get(i).mLiveBean.liveCount = trackedFaces.get(selectDistanceFaceNum).mLiveBean.liveCount;
                            lastFaces.get(i).mLiveBean.fakeCount = trackedFaces.get(selectDistanceFaceNum).mLiveBean.fakeCount;
                            lastFaces.get(i).mDetectBean.oldArea = trackedFaces.get(selectDistanceFaceNum).mDetectBean.oldArea;
                            lastFaces.get(i).mDetectBean.netBlur = trackedFaces.get(selectDistanceFaceNum).mDetectBean.netBlur;

                            lastFaces.get(i).mDetectBean.flag = 2;
                        } else {
                            long id = generateId();
                            lastFaces.get(i).mDetectBean.id = id;
                            lastFaces.get(i).mDetectBean.flag = 1;
                            LogUtils.d("RecordingInfrared", "" + i + "，Add_IDNum_2 = " + id);
                        }
                    } else {
                        long id = generateId();
                        lastFaces.get(i).mDetectBean.id = id;
                        lastFaces.get(i).mDetectBean.flag = 1;
                        LogUtils.d("RecordingInfrared", "" + i + "，Add_IDNum_3 = " + id);
                    }
                }
                // Covers the case with no history, including right after reset, since the tracked
                // list was cleared above and the matching block was skipped.
                if (trackedFaces.size() <= 0 || ConfigLib.detectionInfraredFirstInitFlag) {
                    long id = generateId();
                    lastFaces.get(i).mDetectBean.id = id;
                    lastFaces.get(i).mDetectBean.flag = 1;
                    LogUtils.d("RecordingInfrared", "" + i + "，Add_IDNum_4 = " + id);
                }

                // Every face was given flag 1 or 2 in this pass, so this resets exactly the new
                // faces to starting values.
                if (lastFaces.get(i).mDetectBean.flag == 1) {
                    lastFaces.get(i).mLiveBean.livenessScore = 1f;
                    lastFaces.get(i).mLiveBean.livenessScore1 = 1f;
                    lastFaces.get(i).mLiveBean.livenessScore2 = 1f;
                    lastFaces.get(i).mLiveBean.livenessTag = 0;
                    lastFaces.get(i).mLiveBean.fakeCount = 0;
                    lastFaces.get(i).mLiveBean.liveCount = 0;
                    lastFaces.get(i).mDetectBean.oldArea = 0;
                    lastFaces.get(i).mDetectBean.netBlur = 0;
                    lastFaces.get(i).mDetectBean.coverStatus = -1.0f;
                    LogUtils.d("RecordingInfrared", "" + i + "，Flag is need reset param id = " + lastFaces.get(i).mDetectBean.id);
                }
            }

            // Cleared only after the loop, because the loop reads it for every face.
            if (ConfigLib.detectionInfraredFirstInitFlag) {
                ConfigLib.detectionInfraredFirstInitFlag = false;
            }

            // The current frame becomes the reference for the next call; both lists now share the
            // same bean objects.
            trackedFaces.clear();
            trackedFaces.addAll(lastFaces);
            return lastFaces;
        }
    }

    /**
     * Returns the live list, not a snapshot; a later trackFaces or reset changes what the caller
     * holds.
     */
    public synchronized List<FaceBean> getLastFaces() {
        synchronized (instance) {
            return lastFaces;
        }
    }

    /**
     * Takes effect on the next trackFaces call, which clears the tracked faces and issues fresh
     * ids; the flag is written before the lock is taken.
     */
    public void reset() {
        LogUtils.d("RecordingInfrared", "resetFlag detectionInfraredFirstInitFlag = true");
        ConfigLib.detectionInfraredFirstInitFlag = true;
        synchronized (instance) {
            if (lastFaces != null) {
                lastFaces.clear();
            }
        }
    }

    /**
     * In this class it is called only from trackFaces while that lock is held. At Long.MAX_VALUE
     * the counter goes to 0 and the next id returned is 1, so ids stay positive.
     */
    long generateId() {
        if (nextId == Long.MAX_VALUE) {
            nextId = 0;
        }

        nextId++;
        return nextId;
    }
}
