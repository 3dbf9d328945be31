/*
 * Writes debug dumps under "dorteto/debug" on external storage: raw frame bytes as .bitlog files,
 * and Bitmaps encoded by hand as uncompressed 24-bit BMP files. Both save methods call initPath
 * first so the folders exist, and they build file names from a prefix, the dimensions and the
 * output of formatDate(). The BMP writer emits the 54-byte header through the little-endian
 * helpers writeWord, writeDword and writeLong. It then fills a bottom-up BGR pixel buffer and
 * writes it in one call. I/O failures make the save methods return false.
 */
package com.dorteto.deblocks.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Dorteto 常用的工具类
 */
public final class DortetoUtils {

    final static String TAG = DortetoUtils.class.getCanonicalName();
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    final static String DortetoPATH =
            Environment.getExternalStorageDirectory().getPath() + "/dorteto";
    public final static String PicPATH = DortetoPATH + "/debug";
    /**
     * 初始化相关的路径
     */
    public static String initPath() {
        // Called at the start of every save so both directories are in place before a file is
        // opened.
        FileUtils.createOrExistsDir(DortetoPATH);
        FileUtils.createOrExistsDir(PicPATH);
        return PicPATH;
    }
    /**
     * Cameras bytes
     */
    public static boolean saveByte2File(byte[] frameData, int previewsize, int previewWidth,
                                        int previewHeight, String prefix) {
        // Example: prefix "rgb", previewsize 1 and a 640 by 480 preview give "rgb_1_640_480_",
        // followed by the formatDate() output and ".bitlog".
        String previewSize = previewsize + "_" + previewWidth + "_" + previewHeight;
        String fileName = prefix + "_" + previewSize + "_" + DortetoUtils.formatDate() + ".bitlog";
        initPath();
        try (FileOutputStream outfile = new FileOutputStream(
                PicPATH + File.separator + fileName)) {
            outfile.write(frameData);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "saveCameraBytes found exception is " + e.toString());
            return false;
        }
        return true;
    }
    /**
     * Save Bitmap
     */
    public static boolean saveBmp2File(Bitmap bmp, String prefix) {
        File file = null;
        initPath();
        if (bmp == null) {
            return false;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Three bytes per pixel. For w = 5 this is 15 bytes, padded to 16, so with h = 10 the
        // pixel data is 160 bytes.
        int rowBytes = 24 * w / 8;
        // each row padded to a multiple of four bytes
        int paddedRowBytes = (rowBytes + 3) / 4 * 4;
        int allSize = paddedRowBytes * h;
        byte[] buffer = new byte[allSize];
        // Starts at the last buffer row because BMP stores rows bottom-up, so image row 0 lands in
        // buffer row h - 1.
        int row = h - 1;
        int offset = 0;
        String size = w + "_" + h;
        String fileName = prefix + "_" + size + "_" + DortetoUtils.formatDate();
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Writes only when external storage is mounted; otherwise the method returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(PicPATH + File.separator + fileName + ".bmp");
            try {
                // A failure here is only logged. FileOutputStream below creates the file itself or
                // throws, and that exception is caught as IOException.
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.d(TAG,e.getMessage());
            }
        } else {
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The 14-byte file header: the BMP signature, the total size (pixel bytes + 54), two
            // reserved words, and the pixel data offset of 54.
            DortetoUtils.writeWord(fos, 0x4D42);
            DortetoUtils.writeDword(fos, allSize + 54);
            DortetoUtils.writeWord(fos, 0);
            DortetoUtils.writeWord(fos, 0);
            DortetoUtils.writeDword(fos, 54);
            // The 40-byte info header: width, a positive height (meaning bottom-up rows), 1 plane,
            // 24 bits per pixel, compression 0 (none), then zero image size, resolutions and
            // colour counts.
            DortetoUtils.writeDword(fos, 40);
            DortetoUtils.writeLong(fos, w);
            DortetoUtils.writeLong(fos, h);
            DortetoUtils.writeWord(fos, 1);
            DortetoUtils.writeWord(fos, 24);
            DortetoUtils.writeDword(fos, 0);
            DortetoUtils.writeDword(fos, 0);
            DortetoUtils.writeLong(fos, 0);
            DortetoUtils.writeLong(fos, 0);
            DortetoUtils.writeDword(fos, 0);
            DortetoUtils.writeDword(fos, 0);


            // BMP rows are stored bottom-up in BGR order
            for (int y = 0; y < h; y++) {
                offset = 0;
                for (int x = 0; x < w; x++) {
                    // Alpha is dropped. The padding bytes at the end of each row stay zero from
                    // the array allocation.
                    int pixel = bmp.getPixel(x, y);
                    buffer[row * paddedRowBytes + offset] = (byte) Color.blue(pixel);
                    buffer[row * paddedRowBytes + 1 + offset] = (byte) Color.green(pixel);
                    buffer[row * paddedRowBytes + 2 + offset] = (byte) Color.red(pixel);
                    offset += 3;
                }
                row--;
            }
            fos.write(buffer);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @SneakyThrows
    static void writeWord(FileOutputStream stream, int value) {
        // Low byte first (little-endian); for example, 0x4D42 is written as 0x42 then 0x4D.
        byte[] b = new byte[]{(byte) value, (byte) (value >> 8)};
        stream.write(b);
    }

    @SneakyThrows
    static void writeDword(FileOutputStream stream, long value) {

        // Only the low 32 bits are written, low byte first; for example, 54 becomes 0x36, 0x00,
        // 0x00, 0x00.
        byte[] b = new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        stream.write(b);
    }

    // A BMP LONG is four bytes, the same as a DWORD.
    static void writeLong(FileOutputStream stream, long value) {
        writeDword(stream, value);
    }

    /**
     * 格式化时间
     */
    public static String formatDate() {
        // A new SimpleDateFormat is made on each call, so threads never share one instance, since
        // the class is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


}
