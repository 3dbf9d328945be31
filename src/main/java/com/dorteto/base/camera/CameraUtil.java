/*
 * Static helpers for the android.hardware.Camera API that list a camera's preview sizes and
 * compute rotation degrees from the camera's mounting orientation and the current screen rotation.
 * Both degree methods share getDisplayRotation and differ only in how a front camera's mirrored
 * image is handled.
 */
package com.dorteto.base.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("deprecation")
public class CameraUtil {

    /**
     * Opens the camera for a moment to read its preview sizes.
     */
    public static Collection<Size> getSupportPreviewSizes(int cameraId) {
        Collection<Size> sizes = new ArrayList<>();
        // If Camera.open throws, there is nothing to release and the exception leaves the method;
        // once it succeeds, the finally releases the camera even when reading the parameters
        // fails.
        Camera camera = Camera.open(cameraId);
        try {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                sizes.add(new Size(size.width, size.height));
            }
        } finally {
            camera.release();
        }
        return sizes;
    }

    /**
     * Degrees the frame data must turn to stand upright on the current screen.
     */
    public static int getCameraDataDegree(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: orientation 270 with the screen turned 90 gives (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back example: orientation 90 with screen rotation 270 gives (90 - 270 + 360) % 360 =
        // 180; adding 360 keeps the value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The value for Camera.setDisplayOrientation; a front camera's preview is mirrored, so its
     * turn goes the other way.
     */
    public static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: orientation 270 with rotation 0 gives (360 - 270) % 360 = 90; the
            // outer modulo turns 360 into 0 when the sum is a multiple of 360.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any other value count as 0 degrees.
                return 0;
        }
    }
}
