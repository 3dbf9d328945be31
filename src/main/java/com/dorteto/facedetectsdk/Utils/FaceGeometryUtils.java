/*
 * Geometry helpers for face detections: choosing the largest face, cropping a face with a
 * quarter-size margin on each side, averaging brightness over that crop, and scaling, copying and
 * translating FaceInfo boxes with their five landmark pairs. Two further methods score how well
 * two boxes overlap. Landmarks are read as an interleaved list where even indices are x and odd
 * indices are y, and each method that rebuilds a FaceInfo writes them back in that same x,y order.
 * cropFace feeds getAverageBrightness, copyFaceInfo is scaleFaceInfo at scale 1, and
 * cropFaceRegion both crops a bitmap and rewrites a FaceInfo into the crop's coordinates.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.BitmapUtils;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FaceGeometryUtils {

    /**
     * Sorts the caller's list in place by box area, largest first, and returns its head; null or
     * empty input yields null. Areas are (x1-x0)*(y1-y0), so a 100x120 box (12000) comes before an
     * 80x80 one (6400).
     */
    public static FaceInfo getLargestFace(ArrayList<FaceInfo> facesInfo) {
        if (facesInfo == null) {
            return null;
        } else if (facesInfo.size() > 0) {
            Collections.sort(facesInfo, new Comparator<FaceInfo>() {
                @Override
                public int compare(FaceInfo lhs, FaceInfo rhs) {
                    float size1 = (lhs.x1 - lhs.x0) * (lhs.y1 - lhs.y0);
                    float size2 = (rhs.x1 - rhs.x0) * (rhs.y1 - rhs.y0);
                    return Float.compare(size2, size1);
                }


            });
            return facesInfo.get(0);
        } else {
            return null;
        }
    }

    /**
     * Fills every slot with -1; a zero-length array is left unchanged and a null array throws.
     */
    public static void resetArray(int[] arr) {//数值重置
        for (int i = 0; i < arr.length; i++) {
            arr[i] = -1;
        }
    }


    public static Bitmap cropFace(DetectBean detectBean, Bitmap bitmapImage) {
        // A non-positive output size tells cropScaledFace to skip scaling.
        return cropScaledFace(detectBean, bitmapImage, -1);
    }

    /**
     * Expands the detection box by a quarter of its width and height on each side, clamps it to
     * the bitmap, and crops; a positive output_rect rescales the crop so its longer side becomes
     * output_rect pixels. Example: a box spanning x 100..200 and y 50..170 gets margins 25 and 30,
     * so the crop is x 75..225, y 20..200, which is 150x180; with output_rect 112 the scale is
     * 112/180 and the result is about 93x112.
     */
    public static Bitmap cropScaledFace(DetectBean detectBean, Bitmap bitmap, final int output_rect) {
        if (detectBean == null || bitmap == null) {
            return null;
        }
        int left = (int) detectBean.x0;
        int right = (int) detectBean.x1;
        int top = (int) detectBean.y0;
        int bottom = (int) detectBean.y1;

        // 人脸框四周各扩展1/4
        int marginX = (right - left) / 4;
        left = left - marginX;
        right = right + marginX;
        int marginY = (bottom - top) / 4;
        top = top - marginY;
        bottom = bottom + marginY;
        if (right >= bitmap.getWidth()) {
            right = bitmap.getWidth() - 1;
        }
        if (bottom >= bitmap.getHeight()) {
            bottom = bitmap.getHeight() - 1;
        }
        // A negative left or top is moved to 1 and right or bottom stop at the last pixel index,
        // unlike cropFaceRegion, which clamps to 0 and to the full width or height.
        if (left < 0) {
            left = 1;
        }
        if (top < 0) {
            top = 1;
        }
        int width = right - left;
        int height = bottom - top;
        if (output_rect > 0) {
            float scale = (float) output_rect / Math.max(width, height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, left, top, width, height, matrix, true);
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * 计算人脸区域的平均亮度，裁剪失败时返回100
     *
     * @param detectBean
     * @param bitmap
     * @return
     */
    public static int getAverageBrightness(DetectBean detectBean, Bitmap bitmap) {
        Bitmap rectBitmap = cropFace(detectBean, bitmap);
        if (rectBitmap == null) {
            return 100;
        }
        int width = rectBitmap.getWidth();
        int height = rectBitmap.getHeight();
        int count = 0;
        int brightness = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                count++;
                int color = rectBitmap.getPixel(i, j);
                // Each OR sets every bit outside the wanted channel, then the shift and mask keep
                // that channel, giving red, green and blue in 0..255. The luma weights are applied
                // per pixel and the running sum is truncated to int after each addition, so a pure
                // red pixel (255,0,0) adds 76 rather than 76.245.
                int r = (0xff00ffff | color) >> 16 & 0xff;
                int g = (0xffff00ff | color) >> 8 & 0xff;
                int b = (color | 0xffffff00) & 0xff;
                brightness = (int) (brightness + (0.299) * r + (0.587) * g + (0.114) * b);
            }
        }
        // Only the crop is recycled, so the caller's bitmap stays usable; the integer division
        // then drops the remainder of the average.
        BitmapUtils.recycleBitmap(rectBitmap);
        return brightness / count;
    }

    /**
     * Reads only landmark indices 0 to 9, so faceInfo needs at least five x,y pairs and any later
     * landmarks are not carried over. The box and landmarks are multiplied by scale and placed in
     * a new FaceInfo; score is copied unscaled.
     */
    public static FaceInfo scaleFaceInfo(FaceInfo faceInfo, float scale) {
        float mark1_x = faceInfo.getLandmark(0) * scale;
        float mark2_x = faceInfo.getLandmark(2) * scale;
        float mark3_x = faceInfo.getLandmark(4) * scale;
        float mark4_x = faceInfo.getLandmark(6) * scale;
        float mark5_x = faceInfo.getLandmark(8) * scale;

        float mark1_y = faceInfo.getLandmark(1) * scale;
        float mark2_y = faceInfo.getLandmark(3) * scale;
        float mark3_y = faceInfo.getLandmark(5) * scale;
        float mark4_y = faceInfo.getLandmark(7) * scale;
        float mark5_y = faceInfo.getLandmark(9) * scale;


        FaceInfo scaledFaceInfo = new FaceInfo(faceInfo.x0 * scale, faceInfo.y0 * scale, faceInfo.x1 * scale, faceInfo.y1 * scale, faceInfo.score);
        // 设置5个面部关键点坐标
        scaledFaceInfo.setLandmark(mark1_x);
        scaledFaceInfo.setLandmark(mark1_y);
        scaledFaceInfo.setLandmark(mark2_x);
        scaledFaceInfo.setLandmark(mark2_y);
        scaledFaceInfo.setLandmark(mark3_x);
        scaledFaceInfo.setLandmark(mark3_y);
        scaledFaceInfo.setLandmark(mark4_x);
        scaledFaceInfo.setLandmark(mark4_y);
        scaledFaceInfo.setLandmark(mark5_x);
        scaledFaceInfo.setLandmark(mark5_y);
        return scaledFaceInfo;
    }

    /**
     * 裁剪人脸区域
     *
     * @param originFaceInfo
     * @param copyFaceInfo   需要拷贝一个
     * @param rotatedBitmap
     * @param scale
     * @return
     */
    public static Bitmap cropFaceRegion(FaceInfo originFaceInfo, FaceInfo copyFaceInfo, Bitmap rotatedBitmap, float scale) {
        // The box is scaled into rotatedBitmap's pixels before the quarter margin is added, then
        // clamped to 0 and to the bitmap's full width or height.
        int left = (int) (originFaceInfo.x0 * scale);
        int right = (int) (originFaceInfo.x1 * scale);
        int top = (int) (originFaceInfo.y0 * scale);
        int bottom = (int) (originFaceInfo.y1 * scale);

        int marginX = (right - left) / 4;
        left = left - marginX;
        right = right + marginX;
        int marginY = (bottom - top) / 4;
        top = top - marginY;
        bottom = bottom + marginY;
        if (right >= rotatedBitmap.getWidth()) {
            right = rotatedBitmap.getWidth();
        }
        if (bottom >= rotatedBitmap.getHeight()) {
            bottom = rotatedBitmap.getHeight();
        }
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        int width = right - left;
        int height = bottom - top;

        // copyFaceInfo receives the box relative to the crop's top-left corner. Example: x0 50 and
        // x1 100 at scale 2 become 100..200, the margin is 25 and left is 75, so the copy gets x0
        // 25 and x1 125. Box values are truncated to int, while landmarks stay fractional.
        copyFaceInfo.x0 = (int) (originFaceInfo.x0 * scale - left);
        copyFaceInfo.x1 = (int) (originFaceInfo.x1 * scale - left);
        copyFaceInfo.y0 = (int) (originFaceInfo.y0 * scale - top);
        copyFaceInfo.y1 = (int) (originFaceInfo.y1 * scale - top);
        copyFaceInfo.score = originFaceInfo.score;
        // Even indices are shifted by left and odd ones by top, matching the interleaved x,y
        // layout.
        for (int i = 0; i < originFaceInfo.landmarks.size(); i++) {
            if (i % 2 == 0) {
                copyFaceInfo.setLandmark(originFaceInfo.getLandmark(i) * scale - left);
            } else {
                copyFaceInfo.setLandmark(originFaceInfo.getLandmark(i) * scale - top);
            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(rotatedBitmap, left, top, width, height);
        // rotatedBitmap is recycled here, so callers must not use it after this returns. A crop of
        // the whole immutable bitmap is rotatedBitmap itself, which is then kept.
        if (resultBitmap != rotatedBitmap) {
            BitmapUtils.recycleBitmap(rotatedBitmap);
        }
        return resultBitmap;
    }

    /**
     * 复制一份人脸信息（缩放比例为1）
     *
     * @param originFaceInfo
     * @return
     */
    public static FaceInfo copyFaceInfo(FaceInfo originFaceInfo) {
        // Scale 1 yields a new FaceInfo with the same box, score and first five landmark pairs.
        return scaleFaceInfo(originFaceInfo, 1);
    }

    /**
     * Moves the box and landmarks by one offset picked from degree, without rotating them; any
     * degree other than 0, 90, 180 or 270 leaves the offset at 0,0. For 90 with rotatedWidth 480,
     * top 100, rectHeight 200 and left 50, the offset is (180, 50), so a box x0 of 10 becomes 190.
     */
    public static FaceInfo rotateFaceInfo(FaceInfo originFaceInfo, int rotatedWidth, int rotatedHeight,
                                          int left, int top, int rectWidth, int rectHeight, int degree) {
        int translate_x = 0;
        int translate_y = 0;

        if (degree == 0) {
            translate_x = left;
            translate_y = top;
        } else if (degree == 90) {
            translate_x = rotatedWidth - top - rectHeight;
            translate_y = left;
        } else if (degree == 180) {
            translate_x = rotatedHeight - rectWidth - left;
            translate_y = rotatedWidth - rectHeight - top;
        } else if (degree == 270) {
            translate_x = top;
            translate_y = rotatedHeight - rectWidth - left;
        }

        float x0 = translate_x + originFaceInfo.x0;
        float y0 = translate_y + originFaceInfo.y0;
        float x1 = translate_x + originFaceInfo.x1;
        float y1 = translate_y + originFaceInfo.y1;


        FaceInfo resultFace = new FaceInfo(x0, y0, x1, y1, originFaceInfo.score);
        float resultMark1_x = originFaceInfo.getLandmark(0) + translate_x;
        float resultMark2_x = originFaceInfo.getLandmark(2) + translate_x;
        float resultMark3_x = originFaceInfo.getLandmark(4) + translate_x;
        float resultMark4_x = originFaceInfo.getLandmark(6) + translate_x;
        float resultMark5_x = originFaceInfo.getLandmark(8) + translate_x;

        float resultMark1_y = originFaceInfo.getLandmark(1) + translate_y;
        float resultMark2_y = originFaceInfo.getLandmark(3) + translate_y;
        float resultMark3_y = originFaceInfo.getLandmark(5) + translate_y;
        float resultMark4_y = originFaceInfo.getLandmark(7) + translate_y;
        float resultMark5_y = originFaceInfo.getLandmark(9) + translate_y;

        resultFace.setLandmark(resultMark1_x);
        resultFace.setLandmark(resultMark1_y);
        resultFace.setLandmark(resultMark2_x);
        resultFace.setLandmark(resultMark2_y);
        resultFace.setLandmark(resultMark3_x);
        resultFace.setLandmark(resultMark3_y);
        resultFace.setLandmark(resultMark4_x);
        resultFace.setLandmark(resultMark4_y);
        resultFace.setLandmark(resultMark5_x);
        resultFace.setLandmark(resultMark5_y);
        return resultFace;
    }

    /**
     * 计算红外和RGB人脸框的overlap
     *
     * @param detectBean1
     * @param rect1_w
     * @param rect1_h
     * @param detectBean2
     * @param rect2_w
     * @param rect2_h
     * @return
     */
    public static float calculateFaceOverlap(DetectBean detectBean1, int rect1_w, int rect1_h, DetectBean detectBean2, int rect2_w, int rect2_h) {
        // Returns 0 when either box is missing or the boxes do not overlap, the IoU in 0..1 when
        // the boxes are of similar size, and -1 when their areas differ too much.
        if (detectBean1 == null || detectBean2 == null) {
            LogUtils.e("getFaceOverlay", "getRectOverlap rect is null ");
            return 0;
        }
        LogUtils.d("getFaceOverlay", "width1 = " + rect1_w + ",height1 = " + rect1_h + ",width2 = " + rect2_w + ",height2 = " + rect2_h);
        // Box 2 is rescaled from frame 2's size to frame 1's, x by the width ratio and y by the
        // height ratio: for 640x480 against 320x240 both ratios are 2, so an x0 of 30 becomes 60.
        float width_scale = rect1_w * 1.0f / rect2_w;
        float height_scale = rect1_h * 1.0f / rect2_h;
        LogUtils.d("getFaceOverlay", "scaleX = " + width_scale + ",scaleY = " + height_scale);
        float detectBean2_x0 = detectBean2.x0 * width_scale;
        float detectBean2_x1 = detectBean2.x1 * width_scale;
        float detectBean2_y0 = detectBean2.y0 * height_scale;
        float detectBean2_y1 = detectBean2.y1 * height_scale;
        float width = detectBean2_x1 - detectBean2_x0;
        float height = detectBean2_y1 - detectBean2_y0;

        if (ConfigLib.rgbInfraMirror) {
            // Box 2 is already in frame 1's size, so for 90 and 270 the x flip spans rect1_h;
            // otherwise it spans rect1_w.
            if (ConfigLib.degree == 90 || ConfigLib.degree == 270) {
                float result_x0 = rect1_h - detectBean2_x1;
                float result_x1 = rect1_h - detectBean2_x0;
                detectBean2_x0 = result_x0;
                detectBean2_x1 = result_x1;
            } else {
                float result_x0 = rect1_w - detectBean2_x1;
                float result_x1 = rect1_w - detectBean2_x0;
                detectBean2_x0 = result_x0;
                detectBean2_x1 = result_x1;
            }
        }
        float overlay = 0;
        LogUtils.d("getFaceOverlay", "detectBean1 x0 = " + detectBean1.x0 + ", y0 = " + detectBean1.y0
                + ", x1 = " + detectBean1.x1 + ", y1 = " + detectBean1.y1);
        LogUtils.d("getFaceOverlay", "detectBean2 x0 = " + detectBean2_x0 + ", y0 = " + detectBean2_y0
                + ", x1 = " + detectBean2_x1 + ", y1 = " + detectBean2_y1);
        // Boxes that merely touch pass these checks and give a zero intersection width or height,
        // hence an overlay of 0.
        if (detectBean1.x0 > detectBean2_x1) {
            return 0f;
        }
        if (detectBean1.y0 > detectBean2_y1) {
            return 0f;
        }
        if (detectBean1.x1 < detectBean2_x0) {
            return 0f;
        }
        if (detectBean1.y1 < detectBean2_y0) {
            return 0f;
        }

        float iw = Math.min(detectBean1.x1, detectBean2_x1) - Math.max(detectBean1.x0, detectBean2_x0);
        float ih = Math.min(detectBean1.y1, detectBean2_y1) - Math.max(detectBean1.y0, detectBean2_y0);

        float inter_area = iw * ih;

        float area1 = detectBean1.getFaceWidth() * detectBean1.getFaceHeight();
        float area2 = width * height;
        overlay = inter_area / (area1 + area2 - inter_area);

        //人脸框大小接近一致
        float min_area = Math.min(area1 / (rect1_w * rect1_h), area2 / (rect1_w * rect1_h));
        float max_area = Math.max(area1 / (rect1_w * rect1_h), area2 / (rect1_w * rect1_h));
        float area_ratio = min_area / max_area;
        if (area_ratio < 0.6) {
            overlay = -1;
        }
        LogUtils.d("getFaceOverlay", "overlay " + overlay + ",face1 = " + area1 + ",face2 = " + area2 + ",min/max = " + area_ratio);
        return overlay;
    }

    /**
     * Follows the Rect convention of exclusive right and bottom; disjoint or edge-touching
     * rectangles give 0. Example: (0,0,100,100) and (50,50,150,150) intersect in 50x50 = 2500
     * against a union of 17500, about 0.143.
     */
    public static float calculateRectIoU(Rect rect1, Rect rect2) {
        if (rect1 == null || rect2 == null) {
            LogUtils.e("getRectOverlap", "getRectOverlap rect is null ");
            return 0;
        }
        float overlay = 0;
        int left = Math.max(rect1.left, rect2.left);
        int right = Math.min(rect1.right, rect2.right);
        int top = Math.max(rect1.top, rect2.top);
        int bottom = Math.min(rect1.bottom, rect2.bottom);
        float rect1_area = rect1.height() * rect1.width();
        float rect2_area = rect2.height() * rect2.width();

        if (left < right && top < bottom) {
            float inter_area = (right - left) * (bottom - top);

            overlay = inter_area / (rect1_area + rect2_area - inter_area);
        }
        LogUtils.d("getRectOverlap", "Overlap = " + overlay);
        return overlay;
    }
}
