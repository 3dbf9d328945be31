/*
 * Static helpers that find faces and extract face feature vectors, reporting status as an
 * ErrorCode integer and putting results into lists the caller passes in. Both detection paths call
 * SDKManager, turn each returned SDK face into a FaceInfo through InfoUtils.faceInfo2FaceInfo, and
 * clear the caller's list first. Extraction goes to SDKManager when FaceConstants.AWFREnable is
 * set and to FaceManager otherwise, and it appends to the given list without clearing it.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.common.FaceConstants;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.ArrayList;

public class FaceDetectUtils {
    /**
     * In the SDKManager branch the landmarks of info are turned into a float array for the SDK,
     * and the returned vector is appended to featureInfo, so a reused list keeps values from
     * earlier calls.
     */
    public static int extractFeatureBitmap(Bitmap bitmap, FaceInfo info, ArrayList<Float> featureInfo) {
        if (FaceConstants.AWFREnable) {
            float[] feat = SDKManager.getInstance().getFeatureByBitmap(bitmap, FeatureUtils.arrayListToFloat(info.landmarks));
            featureInfo.addAll(FeatureUtils.arrayToFloat(feat));
            // This branch reports success whatever the SDK returned.
            return ErrorCode.SUCC.getErrorCode();
        } else {
            return FaceManager.init().ExtractFeatureByBitmap(bitmap, info, featureInfo);
        }
    }

    /**
     * Works like extractFeatureBitmap, except that the SDKManager branch asks for the mask feature
     * vector.
     */
    public static int extractFeatureMaskBitmap(Bitmap bitmap, FaceInfo info, ArrayList<Float> featureInfo) {
        if (FaceConstants.AWFREnable) {
            float[] mask = SDKManager.getInstance().getFeatureByBitmapByMask(bitmap, FeatureUtils.arrayListToFloat(info.landmarks));
            featureInfo.addAll(FeatureUtils.arrayToFloat(mask));
            return ErrorCode.SUCC.getErrorCode();
        } else {
            return FaceManager.init().ExtractFeatureByBitmap(bitmap, info, featureInfo);
        }
    }

    /**
     * The checks run in order: data, then faceInfos, then width and height. The first one that
     * fails is logged under the DORTETO_FACE tag and its code is returned, and faceInfos is left
     * as it was.
     */
    public static int detectFacesNv21(byte[] data, int w, int h, int degree, ArrayList<FaceInfo> faceInfos) {
        if (data == null) {
            LogUtils.e("DORTETO_FACE", "detectFaceByNv21 " + ErrorCode.DATA_IS_NULL.getErrorReason());
            return ErrorCode.DATA_IS_NULL.getErrorCode();
        }
        if (faceInfos == null) {
            LogUtils.e("DORTETO_FACE", "detectFaceByNv21 " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }
        if (w == 0 || h == 0) {
            LogUtils.e("DORTETO_FACE", "detectFaceByNv21 " + ErrorCode.W_OR_H_IS_ZERO.getErrorReason());
            return ErrorCode.W_OR_H_IS_ZERO.getErrorCode();
        }
        // Clearing only after validation means a rejected call keeps the old results, while a
        // successful call leaves only this frame's faces, which may be none.
        faceInfos.clear();
        // The longer side is compared with ConfigLib.picScaleSize. Frames within that limit keep
        // scale 1, and larger ones are shrunk so the longer side fits. For example, with a limit
        // of 640, a 1280x720 frame gets 640/1280 = 0.5. The float cast prevents integer division
        // to 0.
        int max = w > h ? w : h;
        float scale = 1.0f;
        if (max <= ConfigLib.picScaleSize) {
            scale = 1.0f;
        } else {
            scale = (float) ConfigLib.picScaleSize / max;
        }
        com.dorteto.faceSDK.FaceInfo[] sdkFaceInfos = SDKManager.getInstance().detectFace(data, null, degree, scale, w, h);
        // A null or empty array from the SDK still returns success, with an empty list.
        if (null != sdkFaceInfos && sdkFaceInfos.length > 0) {
            for (com.dorteto.faceSDK.FaceInfo faceInfo : sdkFaceInfos) {
                faceInfos.add(InfoUtils.faceInfo2FaceInfo(faceInfo));
            }
        }
        return ErrorCode.SUCC.getErrorCode();
    }

    /**
     * A recycled bitmap is rejected like a null one, and unlike the NV21 path no scale is computed
     * here.
     */
    public static int detectFacesBitmap(Bitmap bitmap, ArrayList<FaceInfo> faceInfos) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.e("DORTETO_FACE", "detectFaceByBitmap " + ErrorCode.BITMAP_IS_NULL.getErrorReason());
            return ErrorCode.BITMAP_IS_NULL.getErrorCode();
        }
        if (faceInfos == null) {
            LogUtils.e("DORTETO_FACE", "detectFaceByBitmap " + ErrorCode.FACEINFO_IS_NULL.getErrorReason());
            return ErrorCode.FACEINFO_IS_NULL.getErrorCode();
        }
        faceInfos.clear();
        com.dorteto.faceSDK.FaceInfo[] sdkFaceInfos = SDKManager.getInstance().detectFaceByBitmap(bitmap);
        if (null != sdkFaceInfos && sdkFaceInfos.length > 0) {
            for (com.dorteto.faceSDK.FaceInfo faceInfo : sdkFaceInfos) {
                faceInfos.add(InfoUtils.faceInfo2FaceInfo(faceInfo));
            }
        }
        return ErrorCode.SUCC.getErrorCode();
    }
}
