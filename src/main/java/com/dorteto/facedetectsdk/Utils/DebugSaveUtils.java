/*
 * Turns frames from the detection pipeline into debug files when the matching Constants switch is
 * on. Each method builds one tag of the form prefix_width_height_degree_ followed by eight random
 * characters from CharUtils.getRandomString. It then hands DebugSaveQueue a clone of the frame
 * bytes and a bitmap under that same tag, so each capture lands on disk as a .bitlog and a .bmp
 * sharing one base name. The bitmap is either one the caller passes or one built from the bytes by
 * FaceDetectManager.yuvToBitmap.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;

import com.dorteto.base.module.utils.CharUtils;
import com.dorteto.facedetectsdk.FaceDetectManager;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;

public class DebugSaveUtils {

    /**
     * data is cloned before enqueueBytes can check it, so a null frame throws here; the clones let
     * the caller reuse its buffer while the worker writes later.
     */
    public static void saveNoFaceImage(int width, int height, byte[] data, int degree, String position) {
        if (Constants.DEBUG && Constants.DEBUG_SAVE_NOFACE) {
            String resolution = width + "_" + height + "_" + degree;
            String tag = position + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, degree, tag);
            DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(data.clone(), width, height), tag);
        }
    }


    /**
     * Uses the DEBUG_SAVE_NOFACE switch and saves faceData only when blur or light is exactly
     * zero; the degree comes from ConfigLib.degree rather than from the frame.
     */
    public static void saveLightBlurZeroImage(FaceBean detectResult) {
        if (Constants.DEBUG && Constants.DEBUG_SAVE_NOFACE) {
            if (detectResult.mDetectBean.blur == 0 || detectResult.mDetectBean.light == 0) {
                String resolution = detectResult.mDetectBean.faceWidth + "_" + detectResult.mDetectBean.faceHeight + "_" + ConfigLib.degree;
                String tag = "lightAndBlurIsZero_" + resolution + "_" + CharUtils.getRandomString(8);
                DebugSaveQueue.getInstance().enqueueBytes(detectResult.mDetectBean.faceData.clone(), detectResult.mDetectBean.faceWidth, detectResult.mDetectBean.faceHeight, ConfigLib.degree, tag);
                DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(detectResult.mDetectBean.faceData.clone(), detectResult.mDetectBean.faceWidth, detectResult.mDetectBean.faceHeight), tag);
            }
        }
    }

    /**
     * The tag carries the bitmap's size, while the queued bytes carry width and height.
     */
    public static void saveSmallSimilarityImage(byte[] data, int width, int height, String position, Bitmap bitmap) {
        if (Constants.DEBUG && Constants.DEBUG_SAVE_SIMILARITY_SMALL) {
            String resolution = bitmap.getWidth() + "_" + bitmap.getHeight() + "_" + ConfigLib.degree;
            String tag = position + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, ConfigLib.degree, tag);
            DebugSaveQueue.getInstance().enqueueBitmap(Bitmap.createBitmap(bitmap), tag);
        }
    }

    public static void saveBlurImage(byte[] data, int width, int height, float blur, String label, float threshold) {
        if (Constants.DEBUG && Constants.DEBUG_SAVE_BLUR) {
            // Joined with no separator: blur 0.5, label "_" and threshold 2.0 give "0.5_2.0".
            String position = blur + label + threshold;
            String resolution = width + "_" + height + "_" + ConfigLib.degree;
            String tag = position + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, ConfigLib.degree, tag);
            DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(data.clone(), width, height), tag);
        }
    }

    /**
     * Either infrared switch enables this, each only together with Constants.DEBUG. With result
     * 0.87f, position "_fake", a 640x480 frame and degree 90, the tag starts
     * "0.87_fake_640_480_90_".
     */
    public static void saveInfraredFakeImage(float result, int width, int height, int degree, byte[] data, Bitmap rectBmp, String position) {
        if ((Constants.DEBUG && Constants.DEBUG_SAVE_INFRARED_FAKE) || (Constants.DEBUG && Constants.DEBUG_SAVE_INFRARED_LIVE)) {
            String res = result + position;
            String resolution = width + "_" + height + "_" + degree;
            String tag = res + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, degree, tag);
            // A supplied rectBmp takes precedence; only without one is the full frame converted
            // from the bytes.
            if (rectBmp != null) {
                DebugSaveQueue.getInstance().enqueueBitmap(Bitmap.createBitmap(rectBmp), tag);
            } else {
                DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(data.clone(), width, height), tag);
            }
        }
    }

    /**
     * Unlike the methods above, this checks only DEBUG_SAVE_LIVE, not Constants.DEBUG.
     */
    public static void saveLiveImage(float result, int width, int height, int degree, byte[] data, Bitmap rectBmp, String position) {
        if (Constants.DEBUG_SAVE_LIVE) {
            String res = result + position;
            String resolution = width + "_" + height + "_" + degree;
            String tag = res + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, degree, tag);
            if (rectBmp != null) {
                DebugSaveQueue.getInstance().enqueueBitmap(Bitmap.createBitmap(rectBmp), tag);
            } else {
                DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(data.clone(), width, height), tag);
            }
        }
    }

    /**
     * Gated by its own switch alone; the body matches saveLiveImage, with the tag led by the
     * result value followed directly by position.
     */
    public static void saveFakeImage(float result, int width, int height, int degree, byte[] data, Bitmap rectBmp, String position) {
        if (Constants.DEBUG_SAVE_FAKE) {
            String res = result + position;
            String resolution = width + "_" + height + "_" + degree;
            String tag = res + "_" + resolution + "_" + CharUtils.getRandomString(8);
            DebugSaveQueue.getInstance().enqueueBytes(data.clone(), width, height, degree, tag);
            if (rectBmp != null) {
                DebugSaveQueue.getInstance().enqueueBitmap(Bitmap.createBitmap(rectBmp), tag);
            } else {
                DebugSaveQueue.getInstance().enqueueBitmap(FaceDetectManager.yuvToBitmap(data.clone(), width, height), tag);
            }
        }
    }
}
