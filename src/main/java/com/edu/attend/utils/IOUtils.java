/*
 * File and stream helpers that report failure through a return value or a log entry; blank paths
 * and failed renames or deletes give false.
 */
package com.edu.attend.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File and stream helpers; none throws, failures are logged.
 */
public abstract class IOUtils {

    private final static String TAG = IOUtils.class.getName();

    public static void closeResource(Closeable closeable) {
        // Null is accepted so callers can pass a resource that was never opened, as in the finally
        // blocks that use this.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static byte[] compressJpegImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality is passed straight to Bitmap.compress, whose range is 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static boolean rename(File src, File dest) {
        return src.renameTo(dest);
    }

    public static boolean isFileExists(String path) {
        // A directory path gives false, since only regular files count.
        return !StringUtils.isBlank(path) && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return !StringUtils.isBlank(path) && new File(path).delete();
    }
}
