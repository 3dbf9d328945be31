/*
 * Wraps one android.hardware.Camera shared by the whole process and reports its life through a
 * CameraStateCallBack. doOpenCamera opens and rotates the camera; doStartPreview binds a
 * SurfaceHolder, sets the preview size and focus, and starts frames; doStopCamera detaches and
 * releases it. The preview size comes either from setPreViewSize or from the screen via
 * CameraParametersUtils. The expected order is open, start preview, stop, and only getInstance is
 * synchronized.
 */
package com.dorteto.base.widget;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.util.ScreenUtils;
import com.dorteto.base.utils.CameraParametersUtils;

import java.io.IOException;

/**
 * Holds one Camera for the whole process. Set the state callback before doOpenCamera, because that
 * method calls it whether or not the open succeeded.
 */
public class CameraInterface {

    boolean exception = false;
    public static final String HEAD = "CameraInterfaceBak";
    private CameraStateCallBack mCameraStateCallBack;
    /**
     * Created lazily by getInstance and never reset, so its fields carry over between camera
     * sessions.
     */
    private static CameraInterface mCameraInterface;
    public Camera mCamera;
    public Camera.Parameters mParams;
    public int mCameraId;
    public int mDegree = 0;
    /**
     * True only after setPreViewSize with two non-zero sides; initCameraParameters then uses
     * mPreviewWidth and mPreviewHeight as given.
     */
    public boolean custom;
    public int mPreviewWidth;
    public int mPreviewHeight;
    int initCameraParametersFailCount = 0;
    /**
     * Forwards every preview frame and its camera unchanged to the state callback.
     */
    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // The state callback must be set before doStartPreview, or the first frame throws a
            // NullPointerException here.
            mCameraStateCallBack.cameraHasPreview(bytes,camera);
        }
    };

    private CameraInterface() {
    }

    public synchronized static CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    private void initCameraParameters() {
        try {
            // Each failure bumps the count and calls this method again, so there are at most four
            // attempts. The count goes back to zero after a full success or at the next preview
            // start.
            if (initCameraParametersFailCount > 3) {
                return;
            }
            // Read afresh on each attempt, so a retry starts from the camera's current parameters
            // rather than a half-edited copy.
            mParams = mCamera.getParameters();
            // When custom is set, the size from setPreViewSize is used as is.
            if (!custom) {
                boolean landscape = ScreenUtils.isLandscape();
                // In landscape the requested width and height are the screen's height and width,
                // swapped.
                if (landscape) {
                    mPreviewWidth = ScreenUtils.getScreenHeight();
                    mPreviewHeight = ScreenUtils.getScreenWidth();
                } else {
                    mPreviewWidth = ScreenUtils.getScreenWidth();
                    mPreviewHeight = ScreenUtils.getScreenHeight();
                }
                // Example: a portrait 1080x1920 screen asks for the ratio 1920/1080, which a
                // 1920x1080 camera size matches exactly; that size then replaces both fields.
                boolean bestPreviewSize = CameraParametersUtils.getBestPreviewSize(mParams, landscape, mPreviewWidth, mPreviewHeight);
                if (bestPreviewSize) {
                    mPreviewWidth = CameraParametersUtils.bestPreviewWidth;
                    mPreviewHeight = CameraParametersUtils.bestPreviewHeight;
                    LogUtils.d(HEAD, "Best Preview mPreviewWidth = " + mPreviewWidth + " ; mPreviewHeight = " + mPreviewHeight);
                } else {
                    LogUtils.d(HEAD, "Best Preview Fail");
                    // If no best size is found, the opposite pairing of the screen dimensions is
                    // requested instead.
                    if (landscape) {
                        mPreviewWidth = ScreenUtils.getScreenWidth();
                        mPreviewHeight = ScreenUtils.getScreenHeight();
                    } else {
                        mPreviewWidth = ScreenUtils.getScreenHeight();
                        mPreviewHeight = ScreenUtils.getScreenWidth();
                    }
                }
            }
            LogUtils.i(HEAD, "final set camera preview size w = " + mPreviewWidth + " ; h = " + mPreviewHeight);
            // setPreviewSize only stores the value; a size the camera rejects surfaces as an
            // exception from setParameters below, which sends control to the catch.
            mParams.setPreviewSize(mPreviewWidth, mPreviewHeight);
            // Once any attempt has failed, exception stays true for the singleton's lifetime.
            // After that, continuous focus is never requested again.
            if (!exception){
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//连续对焦
            }
            // This runs after mParams is built and before it is applied, so a listener can still
            // change the public mParams.
            mCameraStateCallBack.cameraHasParameters();
            mCamera.setParameters(mParams);
            // The frame callback is registered before startPreview, so it is in place when the
            // first frame arrives.
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            initCameraParametersFailCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(HEAD,"initCameraParameters exception : " + e.toString());
            exception = true;
            initCameraParametersFailCount ++;
            // On the retry, with custom off, the size is recomputed from the screen; with custom
            // on, the same size is tried again.
            initCameraParameters();
        }
    }

    /**
     * Open errors are swallowed. mCamera then keeps its previous value, which is null after
     * doStopCamera, and cameraHasOpened still fires.
     */
    public void doOpenCamera(int id, int degree) {
        try {
            mCameraId = id;
            mDegree = degree;
            // If open throws, mCameraId and mDegree already hold the new values while mCamera does
            // not.
            mCamera = Camera.open(mCameraId);
            // setDisplayOrientation turns only the on-screen preview; the frame data passed to the
            // preview callback keeps the sensor's orientation.
            mCamera.setDisplayOrientation(mDegree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A listener that starts the preview from here after a failed open gets no effect from
        // doStartPreview when mCamera is null.
        mCameraStateCallBack.cameraHasOpened();
    }

    /**
     * Does nothing until a camera is open. An IOException from setPreviewDisplay skips parameter
     * setup and preview.
     */
    public void doStartPreview(SurfaceHolder surfaceHolder) {
        if (null != mCamera) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
                initCameraParametersFailCount = 0;
                initCameraParameters();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void doStopCamera() {
        if (null != mCamera) {
            // The frame callback is detached before stopping and releasing, so no frame reaches
            // the listener after release. The sleep then blocks the caller for 400 ms.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Cleared so that doStartPreview and a second doStopCamera do nothing until the next
            // open.
            mCamera = null;
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public void setCameraStateCallBack(CameraStateCallBack mCameraStateCallBack){
        this.mCameraStateCallBack = mCameraStateCallBack;
    }

    public interface CameraStateCallBack {
        void cameraHasParameters();
        void cameraHasOpened();
        /**
         * bytes is the frame in the camera's preview format, which is NV21 unless the parameters
         * change it, and camera is the camera that produced it.
         */
        void cameraHasPreview(byte[] bytes,android.hardware.Camera camera);
    }

    /**
     * A zero in either dimension turns custom off, and the size is then derived from the screen.
     */
    public void setPreViewSize(int previewWidth,int previewHeight){
        // With a zero side, the old mPreviewWidth and mPreviewHeight stay for now, but the next
        // parameter setup overwrites them from the screen.
        custom = false;
        if (previewWidth != 0 && previewHeight != 0){
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            custom = true;
        }
    }
}
