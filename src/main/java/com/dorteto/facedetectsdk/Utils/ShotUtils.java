/*
 * Draws detected faces onto a mutable ARGB_8888 copy of a bitmap and hands the drawn bitmap to
 * DebugSaveQueue under a file name. Each face gets its box outlined in cyan and five landmark
 * points painted in red, yellow, blue, dark gray and green. The list overload draws all faces on
 * one copy, or the text NO_FACE when the list is empty. The single-face overload draws through
 * getShotBitmap and builds the file name itself. The input bitmap is not drawn on.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorteto.base.module.utils.CharUtils;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.List;

public class ShotUtils {
    /**
     * 获取五官，并绘制到bitmap里
     * @param bitmap 图片
     * @param fileName 文件名字
     * @return 处理后的图片
     */
    public static Bitmap shot(Bitmap bitmap, String fileName, List<FaceInfo> faceInfos) {
        //定义红色画笔
        Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
        red.setColor(Color.RED);
        red.setStyle(Paint.Style.FILL);
        // drawPoint uses the stroke width as the dot size, so with the default cap each landmark
        // is drawn as a 10-pixel square.
        red.setStrokeWidth(10);
        //定义黄色画笔
        Paint yellow = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellow.setColor(Color.YELLOW);
        yellow.setStyle(Paint.Style.FILL);
        yellow.setStrokeWidth(10);
        //定义灰色画笔
        Paint gray = new Paint(Paint.ANTI_ALIAS_FLAG);
        gray.setColor(Color.DKGRAY);
        gray.setStyle(Paint.Style.FILL);
        gray.setStrokeWidth(10);
        //定义绿色画笔
        Paint green = new Paint(Paint.ANTI_ALIAS_FLAG);
        green.setColor(Color.GREEN);
        green.setStyle(Paint.Style.FILL);
        green.setStrokeWidth(10);
        //定义蓝色画笔
        Paint blue = new Paint(Paint.ANTI_ALIAS_FLAG);
        blue.setColor(Color.BLUE);
        blue.setStyle(Paint.Style.FILL);
        blue.setStrokeWidth(10);
        //边框画笔
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.CYAN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        //复制bitmap
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        // A copy made with isMutable true is a bitmap a Canvas can draw on, and it keeps the marks
        // off the caller's bitmap.
        Bitmap newBitmap = outBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // faceInfos must not be null. With no faces, NO_FACE is drawn in red at the paint's
        // default text size, with its left end at the centre point; the halves use integer
        // division, so a width of 641 gives x = 320.
        if (faceInfos.size() == 0) {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawText("NO_FACE", newBitmap.getWidth()/2, newBitmap.getHeight()/2, red);
        } else {
            for (FaceInfo faceInfo : faceInfos) {
                // landmarks is read as five interleaved x, y pairs, so it needs at least ten
                // entries: 0 and 1 for the left eye, 2 and 3 for the right eye, 4 and 5 for the
                // nose, 6 and 7 for the left mouth corner, 8 and 9 for the right.
                float leftEyeX = faceInfo.landmarks.get(0);
                float rightEyeX = faceInfo.landmarks.get(2);
                float noseX = faceInfo.landmarks.get(4);
                float leftMouthX = faceInfo.landmarks.get(6);
                float rightMouthX = faceInfo.landmarks.get(8);
                float leftEyeY = faceInfo.landmarks.get(1);
                float rightEyeY = faceInfo.landmarks.get(3);
                float noseY = faceInfo.landmarks.get(5);
                float leftMouthY = faceInfo.landmarks.get(7);
                float rightMouthY = faceInfo.landmarks.get(9);

                Rect face = new Rect();
                // The box corners are truncated to whole pixels, so 10.9 becomes 10.
                face.set((int) faceInfo.x0, (int) faceInfo.y0, (int) faceInfo.x1, (int) faceInfo.y1);

                // Each face gets its own Canvas over the same newBitmap, so the drawings of all
                // faces build up on one image.
                Canvas canvas = new Canvas(newBitmap);
                //为图片绘制左眼点
                canvas.drawPoint(leftEyeX, leftEyeY, red);
                //为图片绘制右眼点
                canvas.drawPoint(rightEyeX, rightEyeY, yellow);
                //为图片绘制鼻子点
                canvas.drawPoint(noseX, noseY, blue);
                //为图片绘制左嘴点
                canvas.drawPoint(leftMouthX, leftMouthY, gray);
                //为图片绘制右嘴点
                canvas.drawPoint(rightMouthX, rightMouthY, green);
                //为图片画矩形框
                canvas.drawRect(face, rectPaint);

            }
        }

        // The bitmap is queued for saving under fileName before the return, so the saved image
        // carries the same marks as the one the caller receives.
        DebugSaveQueue.getInstance().enqueueBitmap(newBitmap, fileName);
        return Bitmap.createBitmap(newBitmap);
    }

    public static void shot(Bitmap bitmap, FaceInfo faceInfo) {
        Bitmap outBitmap = getShotBitmap(bitmap, faceInfo);
        // The name records the drawn size and ConfigLib.degree, plus eight random characters. For
        // example, a 640 x 480 image at degree 90 gives draw_point_640_480_90_ followed by the
        // random part.
        String resolution = outBitmap.getWidth() + "_" + outBitmap.getHeight() + "_" + ConfigLib.degree;
        String fileName = "draw_point_" + resolution + "_" + CharUtils.getRandomString(8);
        DebugSaveQueue.getInstance().enqueueBitmap(outBitmap, fileName);
    }

    /**
     * Draws a single face onto a new mutable copy and returns it without queuing it, while
     * shot(Bitmap, FaceInfo) adds the saving step. The landmark and box layout is the same as in
     * the list overload.
     */
    public static Bitmap getShotBitmap(Bitmap bitmap, FaceInfo faceInfo) {
        float leftEyeX = faceInfo.landmarks.get(0);
        float rightEyeX = faceInfo.landmarks.get(2);
        float noseX = faceInfo.landmarks.get(4);
        float leftMouthX = faceInfo.landmarks.get(6);
        float rightMouthX = faceInfo.landmarks.get(8);
        float leftEyeY = faceInfo.landmarks.get(1);
        float rightEyeY = faceInfo.landmarks.get(3);
        float noseY = faceInfo.landmarks.get(5);
        float leftMouthY = faceInfo.landmarks.get(7);
        float rightMouthY = faceInfo.landmarks.get(9);

        Rect face = new Rect();
        face.set((int) faceInfo.x0, (int) faceInfo.y0, (int) faceInfo.x1, (int) faceInfo.y1);

        //定义红色画笔
        Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
        red.setColor(Color.RED);
        red.setStyle(Paint.Style.FILL);
        red.setStrokeWidth(10);
        //定义黄色画笔
        Paint yellow = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellow.setColor(Color.YELLOW);
        yellow.setStyle(Paint.Style.FILL);
        yellow.setStrokeWidth(10);
        //定义灰色画笔
        Paint gray = new Paint(Paint.ANTI_ALIAS_FLAG);
        gray.setColor(Color.DKGRAY);
        gray.setStyle(Paint.Style.FILL);
        gray.setStrokeWidth(10);
        //定义绿色画笔
        Paint green = new Paint(Paint.ANTI_ALIAS_FLAG);
        green.setColor(Color.GREEN);
        green.setStyle(Paint.Style.FILL);
        green.setStrokeWidth(10);
        //定义蓝色画笔
        Paint blue = new Paint(Paint.ANTI_ALIAS_FLAG);
        blue.setColor(Color.BLUE);
        blue.setStyle(Paint.Style.FILL);
        blue.setStrokeWidth(10);
        //边框画笔
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.CYAN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        //复制bitmap
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);

        Bitmap newBitmap = outBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        //为图片绘制左眼点
        canvas.drawPoint(leftEyeX, leftEyeY, red);
        //为图片绘制右眼点
        canvas.drawPoint(rightEyeX, rightEyeY, yellow);
        //为图片绘制鼻子点
        canvas.drawPoint(noseX, noseY, blue);
        //为图片绘制左嘴点
        canvas.drawPoint(leftMouthX, leftMouthY, gray);
        //为图片绘制右嘴点
        canvas.drawPoint(rightMouthX, rightMouthY, green);
        //为图片画矩形框
        canvas.drawRect(face, rectPaint);
        return newBitmap;
    }
}
