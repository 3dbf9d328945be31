/*
 * Computes an eye crop size from landmark values 0 and 2 of a FaceInfo. Half the distance between
 * them is the height, and that value multiplied by FaceConstants.EYES_SCALE is the width. Null
 * input is logged and returns null.
 */
package com.dorteto.deblocks.utils;

import android.graphics.Point;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.deblocks.common.FaceConstants;
import com.dorteto.deblocks.jnis.FaceInfo;

public class FaceUtils {

    private static String TAG = FaceUtils.class.getSimpleName();
    // 人脸眼睛的截取宽高
    public static Point getEyesWidthAndHeight(FaceInfo faceInfo) {
        if (faceInfo == null) {
            LogUtils.i(TAG, "FaceUtils getEyesWidthAndHeight ArrayList<DortetoFaceInfo> is null");
            return null;
        }

        Point point = new Point();
        float leftEyeX = faceInfo.getLandmark(0);
        float leftEyeY = faceInfo.getLandmark(1);

        float rightEyeX = faceInfo.getLandmark(2);
        float rightEyeY = faceInfo.getLandmark(3);

        // 相机左右方向的中间差值
        float disparity = Math.abs(leftEyeX - rightEyeX) / 2;
        // 算法的 截取长宽大小
        point.x = (int) (disparity * FaceConstants.EYES_SCALE);
        point.y = (int) disparity;
        return point;

    }
}
