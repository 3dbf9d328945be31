/*
 * Lifecycle contract for a camera that is paused and resumed with its host, plus the callback that
 * delivers preview frames.
 */
package com.dorteto.base.camera;

public interface ICamera {

    void onResume();

    void onPause();

    interface CameraCallBack {
        /**
         * One preview frame (NV21) of the camera that config describes.
         */
        void cameraData(byte[] data, CameraConfig config);
    }
}
