/*
 * Runs face detection, liveness scoring and feature extraction on one worker thread, so the native
 * calls never overlap. Every public entry packs its inputs and a numeric type into a DetectTask
 * and hands it to enqueue, which adds it to taskQueue and wakes DetectWorker through the monitor
 * of workerThread. The worker takes one task per pass, preferring async ones, runs the helper for
 * that type, builds a new DetectResult and passes it to the task's callback before removing the
 * task. Sync calls share the fields result, waitLock and startTime, and each blocks on its own
 * lock until that callback, or a later caller's handleTimeout, releases it. The constructor starts
 * the worker, so tasks can be enqueued as soon as an instance exists.
 */
package com.dorteto.facedetectsdk.result;

import android.graphics.Bitmap;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.Utils.FaceDetectUtils;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FlagHolder;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Runs all face work on one worker thread fed through taskQueue. Async calls return at once and
 * report through a callback. Sync calls block the caller until the worker answers, or until a
 * later sync call finds the wait older than 6000 ms.
 */
public class FaceDetectCommonThread {
    /**
     * One log tag for both caller-side and worker-side messages, so a single filter shows both
     * sides of each task.
     */
    final String tag = "FaceDetectManager";
    /**
     * Guarded by workerThread's monitor. It stays true from the first enqueue until the worker
     * finds the queue empty, so producers notify once per idle period.
     */
    private boolean taskPending;
    /**
     * Holds each task from enqueue until the worker has called its callback. Both enqueue and the
     * worker lock it for compound steps, always after taking workerThread's monitor, so the two
     * sides take the locks in the same order.
     */
    Vector<DetectTask> taskQueue = new Vector<>();
    /**
     * Lock and flag of the single sync call in flight; each submitAndWait replaces it.
     */
    FlagHolder waitLock = null;
    /**
     * Its monitor guards taskPending and carries the wait and notify between enqueue and
     * DetectWorker; startWorker creates it once per instance.
     */
    private Thread workerThread;
    /**
     * Set true by markStart and never set back to false in this class, so after the first sync
     * call only isTimedOut decides whether handleTimeout acts.
     */
    boolean waiting = false;
    /**
     * Wall-clock milliseconds at which the latest sync call began; isTimedOut measures from here.
     */
    long startTime = 0;

    /**
     * startTime stays 0 until the first sync call, which keeps isTimedOut false before then.
     */
    void markStart() {
        // Called before the task is enqueued, so the measured time includes waiting behind queued
        // tasks, not just the run itself.
        waiting = true;
        startTime = System.currentTimeMillis();
    }

    //同步等待超时后唤醒等待线程并返回异常结果
    void handleTimeout() {
        // Nothing frees a stalled sync call by itself. This check runs only when the next sync
        // call arrives, before that call blocks on the monitor of this. result is set before
        // notify so the woken caller returns DEAL_EXCEPTION.
        if (!waiting || !isTimedOut()) {
            return;
        }
        // flag true means the callback or an earlier timeout has already released the waiter.
        if (waitLock != null && !waitLock.flag) {
            synchronized (waitLock) {
                LogUtils.d("TIMEOUT", "lock notify");
                result = new DetectResult();
                result.errorCode = ErrorCode.DEAL_EXCEPTION.getErrorCode();
                waitLock.notify();
                // Setting flag also keeps a second handleTimeout from notifying this lock again,
                // and a waiter that has not yet reached its wait skips it on seeing flag true.
                waitLock.flag = true;
            }
        }
    }

    /**
     * Example: startTime 10000 and now 16500 give 6500 ms, which isTimedOut counts as timed out.
     */
    long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Measured from the start of the latest sync call.
     */
    boolean isTimedOut() {
        final long TIMEOUT_MS = 6000;
        // The test is strictly greater: 6000 ms elapsed is not yet a timeout, 6001 ms is.
        return startTime != 0 && elapsedMillis() > TIMEOUT_MS;

    }

    /**
     * Type 1: the worker runs runDetectNv21 on data with width w and height h and returns the
     * faces, or only errorCode on failure.
     */
    public DetectResult detectFaceNv21(byte[] data, int w, int h) {
        LogUtils.d(tag, "deal sync nv21 detect");
        handleTimeout();
        return submitAndWait(1, false, data, w, h, null, null);
    }

    /**
     * Type 2: the result holds livenessScore for the face in info, computed against the ConfigLib
     * thresholds read when the task runs.
     */
    public DetectResult detectLiveness(byte[] data, int w, int h, FaceInfo info) {
        LogUtils.d(tag, "deal sync nv21 liveness");
        handleTimeout();
        return submitAndWait(2, false, data, w, h, null, info);
    }

    /**
     * Type 4: the result's livenessValues holds the first three scores from
     * tanLivenessScoreByNv21.
     */
    public DetectResult detectLivenessScores(byte[] data, int w, int h, FaceInfo info) {
        LogUtils.d(tag, "deal sync tan nv21 liveness");
        handleTimeout();
        return submitAndWait(4, false, data, w, h, null, info);
    }

    /**
     * Type 6: the NV21 fields are passed as null and 0 because the bitmap path reads only
     * task.bitmap.
     */
    public DetectResult detectFace(Bitmap bitmap) {
        LogUtils.d(tag, "deal sync bitmap detect");
        handleTimeout();
        return submitAndWait(6, false, null, 0, 0, bitmap, null);
    }

    /**
     * Type 8: fills features with the feature of the face in info, or sets only errorCode on
     * failure.
     */
    public DetectResult extractFeature(Bitmap bitmap, FaceInfo info) {
        LogUtils.d(tag, "deal sync bitmap feature");
        handleTimeout();
        return submitAndWait(8, false, null, 0, 0, bitmap, info);
    }

    /**
     * Type 9: same shape as type 8, using the mask extractor.
     */
    public DetectResult extractFeatureMask(Bitmap bitmap, FaceInfo info) {
        LogUtils.d(tag, "deal sync bitmap feature mask");
        handleTimeout();
        return submitAndWait(9, false, null, 0, 0, bitmap, info);
    }

    /**
     * Type 10: runs both extractors in one task, so a single wait returns both feature lists.
     */
    public DetectResult extractFeatureAndFeatureMask(Bitmap bitmap, FaceInfo info) {
        LogUtils.d(tag, "deal sync bitmap feature mask");
        handleTimeout();
        return submitAndWait(10, false, null, 0, 0, bitmap, info);
    }

    /**
     * Async entries pass async true, so the worker takes these ahead of any queued sync task;
     * callback runs on the worker thread named CommonThread.
     */
    public void detectFaceAsync(Bitmap bitmap, DetectCallback callback) {
        LogUtils.d(tag, "deal Async bitmap detect");
        submit(6, true, null, 0, 0, bitmap, null, callback);
    }

    public void extractFeatureAsync(Bitmap bitmap, FaceInfo info, DetectCallback callback) {
        LogUtils.d(tag, "deal Async bitmap feature");
        submit(8, true, null, 0, 0, bitmap, info, callback);
    }

    public void extractFeatureMaskAsync(Bitmap bitmap, FaceInfo info, DetectCallback callback) {
        LogUtils.d(tag, "deal Async bitmap feature Mask");
        submit(9, true, null, 0, 0, bitmap, info, callback);
    }
    public void extractFeatureAndFeatureMaskAsync(Bitmap bitmap, FaceInfo info, DetectCallback callback) {
        LogUtils.d(tag, "deal Async bitmap feature Mask");
        submit(10, true, null, 0, 0, bitmap, info, callback);
    }

    /**
     * The wrapper forwards to callback on the worker thread, so callback must not be null.
     */
    public void submit(int type, boolean async, byte[] data, int w, int h, Bitmap bitmap, FaceInfo info, DetectCallback callback) {
        // submit is public, so it also reaches types 3 and 7, which have no named entry method
        // here.
        enqueue(new DetectTask(type, async, data, w, h, bitmap, info, new DetectCallback() {
            @Override
            public void onResult(DetectResult detectResult) {
                callback.onResult(detectResult);
            }
        }));
    }

    /**
     * Shared by every sync call: written by the task callback or by handleTimeout and read by
     * submitAndWait after the wait ends.
     */
    DetectResult result;

    /**
     * Synchronized on this, so only one sync call waits at a time. Later callers run handleTimeout
     * and then block here. With async false the task queues behind every async task.
     */
    public synchronized DetectResult submitAndWait(int type, boolean async, byte[] data, int w, int h, Bitmap bitmap, FaceInfo info) {
        markStart();
        // A fresh lock per call. flag records a notify that happened before wait began.
        final FlagHolder lock = waitLock = new FlagHolder(false);
        // Cleared before enqueue so the value from the previous call is not carried into this one.
        result = null;
        enqueue(new DetectTask(type, async, data, w, h, bitmap, info, new DetectCallback() {
            @Override
            public void onResult(DetectResult detectResult) {
                // Written before the notify, inside the same callback, so the waiter can read it
                // as soon as it wakes.
                result = detectResult;
                // Its own call's lock: a late result of a call that handleTimeout freed must not
                // release the call after it.
                synchronized (lock) {
                    LogUtils.d(tag, "deal sync call back and notify");
                    lock.notify();
                    // notify and the flag write share one synchronized block, and the waiter
                    // resumes only after that block exits, so it sees flag true either way.
                    lock.flag = true;
                }
            }
        }));
        // Checking flag under the lock covers a worker that finished before this thread got here.
        // Without the check that wait would never be notified.
        synchronized (waitLock) {
            if (!waitLock.flag) {
                try {
                    LogUtils.d(tag, "deal sync begin wait");
                    // Released by the task callback, or by handleTimeout from another sync caller.
                    waitLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.w(tag, "deal sync begin wait catch exception \uff1a" + e.toString());
                    // On interrupt the caller gets DEAL_EXCEPTION, but the task stays queued and
                    // its callback still runs later.
                    result = new DetectResult();
                    result.errorCode = ErrorCode.DEAL_EXCEPTION.getErrorCode();
                }
            }
        }
        LogUtils.d(tag, "deal sync return result");
        return result;
    }

    /**
     * Taking workerThread's monitor also waits out any task in progress, because the worker holds
     * that monitor while it runs a task.
     */
    void enqueue(DetectTask task) {
        // Lock order is workerThread, then taskQueue, the same order the worker uses, so neither
        // side can hold one of these locks while the other holds the second one.
        synchronized (workerThread) {
            synchronized (taskQueue) {
                taskQueue.add(task);
                LogUtils.d(tag, "add in bean list type is " + task.type + " size is " + taskQueue.size());
            }
            // A worker thread that has ended is never notified, and the task stays in the queue.
            if (!taskPending && workerThread.isAlive()) {
                LogUtils.d(tag, "deep Thread notify");
                // Set here rather than by the worker, so a second enqueue before the worker wakes
                // sends no extra notify.
                taskPending = true;
                workerThread.notify();
            } else {
                LogUtils.d(tag, "deep Thread doing : " + taskPending);
            }
        }
    }

    public void stopWorker() {
        // The worker stops the next time it would wait for work. A task that is running, and any
        // tasks queued behind it, are finished first, because the interrupt flag makes that later
        // wait throw at once.
        workerThread.interrupt();
    }

    /**
     * workerThread is assigned before start, so run() and enqueue always see a non-null thread.
     * The priority is MAX_PRIORITY - 1, which is 9.
     */
    private void startWorker() {
        Runnable r = new DetectWorker();
        workerThread = new Thread(r, "CommonThread");
        workerThread.setPriority(Thread.MAX_PRIORITY - 1);
        workerThread.start();
    }

    /**
     * Each instance owns its own worker thread, so tasks of separate instances are not serialized
     * against each other.
     */
    public FaceDetectCommonThread() {
        startWorker();
    }

    /**
     * These helpers read ConfigLib settings when the task runs, not when it was submitted.
     */
    int runDetectNv21(DetectTask task, ArrayList<FaceInfo> faceInfo) {
        // Returns an error code and appends the faces found to faceInfo; the worker compares the
        // code with ErrorCode.SUCC.
        return FaceDetectUtils.detectFacesNv21(task.data, task.width, task.height, ConfigLib.degree, faceInfo);
    }

    int runDetectBitmap(DetectTask task, ArrayList<FaceInfo> faceInfo) {
        return FaceDetectUtils.detectFacesBitmap(task.bitmap, faceInfo);
    }

    float runLivenessNv21(DetectTask task) {
        return FaceManager.init().getLivenessScoreByNv21(task.faceInfo, task.data, task.width, task.height, ConfigLib.degree,
                false, ConfigLib.minLivenessBrightness, ConfigLib.maxRecognizeBrightness, ConfigLib.blurRecognizeThreshold,
                ConfigLib.livenessMoveFilter);
    }

    /**
     * Returns an array whose first three entries case 4 copies into livenessValues.
     */
    float[] runTanLivenessNv21(DetectTask task) {
        return FaceManager.init().tanLivenessScoreByNv21(task.faceInfo, task.data, task.width, task.height, ConfigLib.degree, Constants.DEBUG_SAVE_LIVEPIC_SDK);
    }

    float runLivenessBitmap(DetectTask task) {
        return FaceManager.init().getLivenessScoreByBmp(task.bitmap, task.faceInfo);
    }

    /**
     * Used only by case 3.
     */
    int runFeatureNv21(DetectTask task, ArrayList<Float> featureInfo) {
        return FaceManager.init().ExtractFeatureByNv21(task.data, task.width, task.height, ConfigLib.degree, task.faceInfo, featureInfo);
    }

    /**
     * Case 10 calls this and runFeatureMaskBitmap on the same task, the plain feature first.
     */
    int runFeatureBitmap(DetectTask task, ArrayList<Float> featureInfo) {
        return FaceDetectUtils.extractFeatureBitmap(task.bitmap, task.faceInfo, featureInfo);
    }

    int runFeatureMaskBitmap(DetectTask task, ArrayList<Float> featureInfo) {
        return FaceDetectUtils.extractFeatureMaskBitmap(task.bitmap, task.faceInfo, featureInfo);
    }

    /**
     * Loops on workerThread: wait until taskPending is true, take one task, run it, remove it, and
     * clear taskPending once the queue is empty.
     */
    class DetectWorker implements Runnable {
        @Override
        public void run() {
            // Each pass handles at most one task.
            while (workerThread.isAlive()) {
                synchronized (workerThread) {
                    try {
                        // taskPending is re-checked after every wakeup.
                        while (!taskPending) {
                            LogUtils.d(tag, "deep Thread is wait");
                            workerThread.wait();
                        }
                    } catch (InterruptedException e) {
                        // stopWorker interrupts the thread: the worker ends here.
                        e.printStackTrace();
                        return;
                    }
                    DetectTask task = null;
                    // If the queue is empty here, task stays null, nothing is removed and
                    // taskPending is cleared below.
                    if (taskQueue.size() > 0) {
                        int position = 0;
                        //优先取异步任务，没有则取第一个
                        synchronized (taskQueue) {
                            // Takes the first async task, so sync tasks wait behind every queued
                            // async task. If there is none, index 0, the oldest task, is taken.
                            for (int i = 0; i < taskQueue.size(); i++) {
                                if (taskQueue.get(i) != null && taskQueue.get(i).async) {
                                    position = i;
                                    break;
                                }
                            }
                            // Example: queue [sync A, async B, sync C] gives position 1, so B runs
                            // first; queue [sync A, sync C] gives position 0, so A runs.
                            task = taskQueue.get(position);
                        }
                        // Each case builds a new DetectResult and calls the callback exactly once.
                        // A type with no case, such as 5, is removed with no callback, and a sync
                        // caller waiting on it is freed only by timeout.
                        if (task != null) {
                            int type = task.type;
                            DetectCallback callback = task.callback;
                            // Each case times its own work with TimeStatistical under its own tag,
                            // started before the helper and ended before the callback.
                            switch (type) {
                                case 1:
                                    LogUtils.d(tag, "run nv21 detect");
                                    TimeStatistical.start("TAG_TIME_NV21_DETECT");
                                    DetectResult detectData = new DetectResult();
                                    ArrayList<FaceInfo> faceInfos = new ArrayList<>();
                                    faceInfos.clear();
                                    // The helper fills the local list, which is copied into faces
                                    // only on success.
                                    detectData.errorCode = runDetectNv21(task, faceInfos);
                                    // On failure faces stays empty and only errorCode is set.
                                    if (detectData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_NV21_DETECT");
                                        callback.onResult(detectData);
                                        break;
                                    }
                                    detectData.faces.clear();
                                    detectData.faces.addAll(faceInfos);
                                    TimeStatistical.endAndPrint("TAG_TIME_NV21_DETECT");
                                    callback.onResult(detectData);
                                    break;
                                case 2:
                                    LogUtils.d(tag, "run nv21 liveness");
                                    TimeStatistical.start("TAG_TIME_NV21_LIVE");
                                    DetectResult liveData = new DetectResult();
                                    // Liveness results carry only the score, and errorCode keeps
                                    // its default 0.
                                    liveData.livenessScore = runLivenessNv21(task);
                                    TimeStatistical.endAndPrint("TAG_TIME_NV21_LIVE");
                                    callback.onResult(liveData);
                                    break;
                                case 3:
                                    LogUtils.d(tag, "run nv21 feature");
                                    TimeStatistical.start("TAG_TIME_NV21_FEATURE");
                                    DetectResult featureData = new DetectResult();
                                    ArrayList<Float> featureInfo = new ArrayList<>();
                                    featureInfo.clear();
                                    // Same success and failure shape as case 1, with features in
                                    // place of faces.
                                    featureData.errorCode = runFeatureNv21(task, featureInfo);
                                    if (featureData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_NV21_FEATURE");
                                        callback.onResult(featureData);
                                        break;
                                    }
                                    featureData.features.clear();
                                    featureData.features.addAll(featureInfo);
                                    TimeStatistical.endAndPrint("TAG_TIME_NV21_FEATURE");
                                    callback.onResult(featureData);
                                    break;
                                case 4:
                                    LogUtils.d(tag, "run nv21 liveness tan");
                                    TimeStatistical.start("TAG_TIME_NV21_LIVE_TAN");
                                    DetectResult tanLiveData = new DetectResult();
                                    // Expects at least three scores and copies the first three in
                                    // order.
                                    float[] scores = runTanLivenessNv21(task);
                                    // livenessValues is created when the new result has none, then
                                    // filled with exactly three values.
                                    if (tanLiveData.livenessValues == null) {
                                        tanLiveData.livenessValues = new ArrayList<>();
                                    }
                                    tanLiveData.livenessValues.clear();
                                    // Example: scores {0.9, 0.1, 0.4, 0.7} give livenessValues
                                    // [0.9, 0.1, 0.4]; any entry after the third is dropped.
                                    tanLiveData.livenessValues.add(scores[0]);
                                    tanLiveData.livenessValues.add(scores[1]);
                                    tanLiveData.livenessValues.add(scores[2]);
                                    TimeStatistical.endAndPrint("TAG_TIME_NV21_LIVE_TAN");
                                    callback.onResult(tanLiveData);
                                    break;
                                case 6:
                                    LogUtils.d(tag, "run bitmap detect");
                                    TimeStatistical.start("TAG_TIME_BMP_DETECT");
                                    DetectResult bmpDetectData = new DetectResult();
                                    ArrayList<FaceInfo> bmpFaceInfos = new ArrayList<>();
                                    bmpFaceInfos.clear();
                                    bmpDetectData.errorCode = runDetectBitmap(task, bmpFaceInfos);
                                    if (bmpDetectData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_BMP_DETECT");
                                        callback.onResult(bmpDetectData);
                                        break;
                                    }
                                    bmpDetectData.faces.clear();
                                    bmpDetectData.faces.addAll(bmpFaceInfos);
                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_DETECT");
                                    callback.onResult(bmpDetectData);
                                    break;
                                case 7:
                                    LogUtils.d(tag, "run bitmap liveness");
                                    TimeStatistical.start("TAG_TIME_BMP_LIVE");
                                    DetectResult bmpLiveData = new DetectResult();
                                    // Like case 2, but scored from the bitmap; errorCode is not
                                    // set.
                                    bmpLiveData.livenessScore = runLivenessBitmap(task);
                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_LIVE");
                                    callback.onResult(bmpLiveData);
                                    break;
                                case 8:
                                    LogUtils.d(tag, "run bitmap feature");
                                    TimeStatistical.start("TAG_TIME_BMP_FEATURE");
                                    DetectResult bmpFeatureData = new DetectResult();
                                    ArrayList<Float> bmpFeatureInfo = new ArrayList<>();
                                    bmpFeatureInfo.clear();
                                    // Same shape as case 3, taking its input from the bitmap.
                                    bmpFeatureData.errorCode = runFeatureBitmap(task, bmpFeatureInfo);
                                    if (bmpFeatureData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE");
                                        callback.onResult(bmpFeatureData);
                                        break;
                                    }
                                    bmpFeatureData.features.clear();
                                    bmpFeatureData.features.addAll(bmpFeatureInfo);
                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE");
                                    callback.onResult(bmpFeatureData);
                                    break;
                                case 9:
                                    LogUtils.d(tag, "run bitmap feature Mask");
                                    TimeStatistical.start("TAG_TIME_BMP_FEATURE_MASK");
                                    DetectResult maskData = new DetectResult();
                                    ArrayList<Float> maskFeatureInfo = new ArrayList<>();
                                    maskFeatureInfo.clear();
                                    maskData.errorCode = runFeatureMaskBitmap(task, maskFeatureInfo);
                                    if (maskData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE_MASK");
                                        callback.onResult(maskData);
                                        break;
                                    }
                                    maskData.features.clear();
                                    maskData.features.addAll(maskFeatureInfo);
                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE_MASK");
                                    callback.onResult(maskData);
                                    break;
                                case 10:
                                    LogUtils.d(tag, "run bitmap feature and feature mask");
                                    TimeStatistical.start("TAG_TIME_BMP_FEATURE_AND_FEATURE_MASK");
                                    // Two timers run at once here: an outer one for the whole type
                                    // and an inner one for each step.
                                    TimeStatistical.start("TAG_TIME_BMP_FEATURE");
                                    DetectResult allData = new DetectResult();
                                    ArrayList<Float> allfeatureInfo = new ArrayList<>();
                                    allfeatureInfo.clear();
                                    // features ends up holding the plain feature followed by the
                                    // mask feature.
                                    allData.errorCode = runFeatureBitmap(task, allfeatureInfo);
                                    if (allData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE");
                                        callback.onResult(allData);
                                        break;
                                    }
                                    allData.features.clear();
                                    allData.features.addAll(allfeatureInfo);

                                    TimeStatistical.start("TAG_TIME_BMP_FEATURE_MASK");
                                    ArrayList<Float> allMaskFeatureInfo = new ArrayList<>();
                                    allMaskFeatureInfo.clear();
                                    // If the mask step fails, errorCode is the mask error while
                                    // features already holds the plain feature.
                                    allData.errorCode = runFeatureMaskBitmap(task, allMaskFeatureInfo);
                                    if (allData.errorCode != ErrorCode.SUCC.getErrorCode()) {
                                        TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE_MASK");
                                        callback.onResult(allData);
                                        break;
                                    }
                                    // Example: a plain feature of 4 floats and a mask feature of 3
                                    // floats give 7 entries, with the mask values at indices 4 to
                                    // 6.
                                    allData.features.addAll(allMaskFeatureInfo);
                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE_MASK");

                                    TimeStatistical.endAndPrint("TAG_TIME_BMP_FEATURE_AND_FEATURE_MASK");
                                    callback.onResult(allData);
                                    break;
                            }
                        }
                    }
                    // The task is removed only after its callback, so it counts as queued while it
                    // runs. remove matches by identity, and each enqueue adds a new object.
                    synchronized (taskQueue) {
                        // contains and remove run under one lock, so no other thread changes the
                        // queue between them.
                        if (taskQueue.contains(task)) {
                            taskQueue.remove(task);
                        }
                    }
                    // Cleared only when the queue is empty; otherwise the next pass skips the wait
                    // and takes the next task.
                    if (taskQueue.size() <= 0) {
                        taskPending = false;
                    }
                }
            }
        }
    }
}
