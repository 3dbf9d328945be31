/*
 * Loads an image file, turns it upright by its EXIF orientation, and shrinks it to fit ConfigLib's
 * maximum width and height. The File overload checks the file and passes its path on; the path
 * overload decodes and rotates, then hands the bitmap to the Bitmap overload. That overload builds
 * an ImageResult holding the upright image, a scaled copy with even, unequal sides, and the
 * per-axis ratios between them. Decode failures are logged and give null.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.bean.ImageResult;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.io.File;
import java.io.IOException;

/**
 * 缩放图像工具类
 */
public class ScaleBitmapUtils {
    public static final String HEAD = "ScaleBitmapUtils";

    /**
     * decode file and scale
     *
     * @param file File
     * @return pic
     */
    public static ImageResult scaleBitmap(File file) {
        if (file == null) {
            LogUtils.w(HEAD, "scaleBitmap -> File is null");
            return null;
        }
        if (!file.exists()) {
            LogUtils.w(HEAD, "scaleBitmap -> File not exists");
            return null;
        }
        return scaleBitmap(file.getPath());
    }

    /**
     * decode path and scale
     *
     * @param path path
     * @return pic
     */
    public static ImageResult scaleBitmap(String path) {
        LogUtils.d(HEAD, "scaleBitmap -> Begin scale path = " + path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header: outWidth and outHeight are filled in without
        // allocating pixels, and stay non-positive if the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        //check decoded bounds
        if (options.outWidth > 0 && options.outHeight > 0) {
            LogUtils.i(HEAD, "scaleBitmap -> bitmap : width:" + options.outWidth + " , bitmap height : " + options.outHeight);
            LogUtils.d(HEAD, "scaleBitmap -> min = " + Math.min(options.outWidth, options.outHeight));
            options.inSampleSize = 1;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            Bitmap image = null;
            // A full decode of a large photo can exhaust memory, so that error is caught and
            // turned into a null result like any other failure.
            try {
                image = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError error) {
                LogUtils.w(HEAD, "scaleBitmap -> decodeFile : OutOfMemoryError " + error.toString());
                return null;
            }
            if (image == null) {
                LogUtils.w(HEAD, "scaleBitmap -> decodeFile : imageResult.image is null");
                return null;
            }
            LogUtils.d(HEAD, "scaleBitmap -> imageResult.image w/h = " + image.getWidth() + " , " + image.getHeight());

            //get degree
            int degree = readPictureDegree(path);
            LogUtils.d(HEAD, "scaleBitmap -> degree = " + degree);
            // rotateImage recycles the decoded bitmap when it returns a rotated one, so only the
            // returned bitmap may be used afterwards.
            if (degree != 0) {
                image = rotateImage(degree, image);
            }
            return scaleBitmap(image);
        }
        LogUtils.w(HEAD, "scaleBitmap -> decodeFile fail w or h small than zero");
        return null;
    }


    /**
     * scale Bitmap
     */
    public static ImageResult scaleBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }
        ImageResult imageResult = new ImageResult();
        imageResult.image = image;
        //check image size
        int width = imageResult.image.getWidth();
        int height = imageResult.image.getHeight();
        Bitmap bitmapTmp;
        // Images within both limits keep their size. Otherwise the longer side is scaled to its
        // limit and the other side follows by the same ratio; with a width limit of 1000, a 4000 x
        // 3000 image gets a ratio of 0.25 and becomes 1000 x 750.
        if (width <= ConfigLib.picMaxWIDTH
                && height <= ConfigLib.picMaxHEIGHT) {
            bitmapTmp = Bitmap.createBitmap(imageResult.image);
        } else {
            //scale
            float maxBorder = width >= height ? ConfigLib.picMaxWIDTH : ConfigLib.picMaxHEIGHT;
            float maxValue = width >= height ? width : height;
            float ratioSize = maxBorder / maxValue;
            LogUtils.d(HEAD, "scaleBitmap -> ratio size = " + ratioSize);
            Matrix matrix = new Matrix();
            matrix.postScale(ratioSize, ratioSize);
            bitmapTmp = Bitmap.createBitmap(imageResult.image, 0, 0, width, height, matrix, true);
        }
        int scaleWidth = bitmapTmp.getWidth();
        int scaleHeight = bitmapTmp.getHeight();
        //make sure the width and height is even number
        scaleWidth = (scaleWidth % 2 != 0 ? scaleWidth - 1 : scaleWidth);
        scaleHeight = (scaleHeight % 2 != 0 ? scaleHeight - 1 : scaleHeight);
        //keep width and height different
        scaleHeight = (scaleWidth == scaleHeight ? (scaleHeight - 4) : scaleHeight);
        LogUtils.i(HEAD, "scaleBitmap -> scaleWidth = " + scaleWidth + " , scaleHeight=" + scaleHeight);
        // The crop starts at the top-left corner, so the trimmed pixels come off the right column
        // and the bottom rows.
        imageResult.scalePic = Bitmap.createBitmap(bitmapTmp, 0, 0, scaleWidth, scaleHeight);
        //process scale ratio
        imageResult.scalePicWidth = (float) imageResult.image.getWidth() / (float) imageResult.scalePic.getWidth();
        imageResult.scalePicHeight = (float) imageResult.image.getHeight() / (float) imageResult.scalePic.getHeight();
        LogUtils.d(HEAD, "scaleBitmap -> scalePicWidth = " + imageResult.scalePicWidth + " , scalePicHeight = " + imageResult.scalePicHeight);

        return imageResult;
    }

    /**
     * 旋转图片
     * @param angle 角度
     * @param bitmap 图片
     * @return 图片
     */
    public static Bitmap rotateImage(int angle, Bitmap bitmap) {
        if (null == bitmap || bitmap.isRecycled())
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result;
        try {
            // The new bitmap takes the rotated bounds, so a 90 or 270 degree turn swaps the sides.
            // The source is recycled only when a different bitmap came back; if memory runs out,
            // the unrotated source is returned.
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!bitmap.isRecycled() && result != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError error) {
            result = bitmap;
        }
        return result;
    }

    /**
     * 读取图片的旋转的角度
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readPictureDegree(String path) {
        // Only the three pure rotations map to a degree. A missing tag (read as 1, normal), any
        // other orientation value and an unreadable file all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
