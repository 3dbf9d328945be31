/*
 * Base for camera classes: keeps the CameraConfig and owns a HandlerThread with a Handler on its
 * Looper, where subclasses post camera work. startBackgroundThread must run before
 * mBackgroundHandler is used. stopBackgroundThread nulls both, so each start pairs with one stop.
 */
package com.dorteto.base.camera;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A camera driven by a CameraConfig; opening and frames run on a background HandlerThread.
 */
public abstract class BaseCamera implements ICamera {

    protected CameraConfig mConfig;

    private HandlerThread mBackgroundThread;
    protected Handler mBackgroundHandler;

    public BaseCamera(CameraConfig config) {
        mConfig = config;
    }

    protected void startBackgroundThread() {
        // The camera id in the thread name tells two cameras' threads apart.
        mBackgroundThread = new HandlerThread("CameraBackground-" + mConfig.getCameraId());
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Waits for the thread to end, unless called on that thread itself (a failed open releases
     * the camera there).
     */
    protected void stopBackgroundThread() {
        if (mBackgroundThread == null) return;
        // quitSafely still runs messages that are already due before the looper stops. A thread
        // that joined itself would wait forever, hence the check before join.
        mBackgroundThread.quitSafely();
        if (Thread.currentThread() != mBackgroundThread) {
            try {
                mBackgroundThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }
}
