/*
 * Bitmap helpers that guard against null or recycled bitmaps: recycle, write to a file, and scale
 * with optional recycling of the source.
 */
package com.dorteto.base.module.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Null and already recycled bitmaps are let through.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the bitmap at full quality, replacing any file at path.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || StringUtils.isEmpty(path)) return false;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // Quality 100 matters only for lossy formats, since PNG ignores it; the result is
            // compress's own success flag.
            return bitmap.compress(format, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        Bitmap ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        // createScaledBitmap can return src itself when the size is unchanged, and recycling it
        // then would destroy the bitmap being returned.
        if (recycle && ret != src) {
            recycleBitmap(src);
        }
        return ret;
    }
}
