/*
 * Chooses a preview size from a camera's supported list and leaves the result in two static
 * fields. A caller must read bestPreviewWidth and bestPreviewHeight right after a true result,
 * before another call overwrites them.
 */
package com.dorteto.base.utils;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraParametersUtils {

    public static int bestPreviewWidth;
    public static int bestPreviewHeight;

    /**
     * Picks the supported preview size whose width:height is closest to h:w (the caller passes
     * the short side as w in both orientations); among equal ratios the widest. False when the
     * camera lists no size.
     */
    public static boolean getBestPreviewSize(Camera.Parameters params, boolean landscape, int w, int h) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return false;
        }
        // Example: w 1080 and h 1920 give a ratio of about 1.78, so 1920x1080 (difference 0) beats
        // 640x480 (1.33, difference 0.44).
        float ratio = (float) h / w;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        bestPreviewWidth = best.width;
        bestPreviewHeight = best.height;
        return true;
    }
}
