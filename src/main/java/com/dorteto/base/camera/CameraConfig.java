/*
 * Settings for one camera, filled only through the nested Builder: camera id, display orientation,
 * optional preview view, preview size and frame callback. Ints never set stay 0 and objects stay
 * null. build returns the same instance every time, so setting more on the Builder afterwards also
 * changes any config already built.
 */
package com.dorteto.base.camera;

import android.view.View;

public class CameraConfig {

    private int cameraId;
    private int displayOrientation;
    private View displayView;
    private int previewWidth;
    private int previewHeight;
    private ICamera.CameraCallBack callback;

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Degrees exactly as given to the Builder; nothing here checks the range.
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * A preview is shown only when a display view is bound.
     */
    public boolean isDisplay() {
        return displayView != null;
    }

    public View getDisplayView() {
        return displayView;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public ICamera.CameraCallBack getCallback() {
        return callback;
    }

    public static class Builder {

        /**
         * One config per Builder, handed out by build without copying.
         */
        private final CameraConfig config = new CameraConfig();

        /**
         * A SurfaceView or a TextureView.
         */
        public Builder bindDisplayView(View view) {
            config.displayView = view;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            config.cameraId = cameraId;
            return this;
        }

        public Builder setDisplayOrientation(int degree) {
            config.displayOrientation = degree;
            return this;
        }

        /**
         * Both sides are set together; a size never set reads back as 0 by 0.
         */
        public Builder setPreviewSize(int width, int height) {
            config.previewWidth = width;
            config.previewHeight = height;
            return this;
        }

        public Builder setDataCallback(ICamera.CameraCallBack callback) {
            config.callback = callback;
            return this;
        }

        public CameraConfig build() {
            return config;
        }
    }
}
