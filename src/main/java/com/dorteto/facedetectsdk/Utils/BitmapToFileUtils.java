/*
 * Writes an Android Bitmap to disk as an uncompressed 24-bit BMP. saveBitMapToFile builds the file
 * and info headers field by field through the little-endian writeWord, writeDword and writeLong
 * helpers. It then fills a row-padded pixel buffer bottom-up in blue, green, red order and writes
 * it in one call. It returns false on a null bitmap, an empty path or an I/O failure, and true
 * otherwise.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class BitmapToFileUtils {

    // BMP文件头长度
    private static final int BITMAP_FILE_HEADER_LENGTH = 14;

    // BMP信息区长度：
    // 企图标头大小DWORD(4 BYTE)
    // 图形宽度LONG(4 BYTE)
    // 图形高度LONG(4 BYTE)
    // 目标装置层级WORD(2 BYTE)
    // 每像素色彩编码WORD(2 BYTE)
    // 压缩方式DWORD(4 BYTE)
    // 影象资料区大小DWORD(4 BYTE)
    // 水平每inch的像素数LONG(4 BYTE)
    // 垂直每inch的像素数LONG(4 BYTE)
    // 使用者自订颜色数DWORD(4 BYTE)
    // 重要颜色数DWORD(4 BYTE)
    private static final int BITMAP_INFO_HEADER_LENGTH = 40;

    /**
     * 将位图保存为24位BMP文件
     */
    public static boolean saveBitMapToFile(Bitmap vBitmap, String vPath) {
        // Returns before any file work; the path is checked further down, still before the file is
        // created.
        if (vBitmap == null) {
            return false;
        }
        int nBmpWidth = vBitmap.getWidth();
        int nBmpHeight = vBitmap.getHeight();

        // 位图第一部分，文件信息
        //bfType为0x4D42,按低位在前写出即字符“BM”
        //位图文件头（14个字节），信息头（40个字节）。其中的"图像数据"就是位图的数据
        int bfType = 0x4D42;
        // Each row holds width*3 bytes plus width%4 padding, which makes it a multiple of 4: a
        // width of 3 gives 9+3 = 12 bytes, a width of 5 gives 15+1 = 16.
        long bfSize = 54 + (nBmpWidth * 3 + nBmpWidth % 4) * nBmpHeight;
        // bfReserved1 保留，必须设置为0
        int bfReserved1 = 0;
        // bfReserved2 保留，必须设置为0
        int bfReserved2 = 0;

        //bfOffBits表示文件体的开始地址,其中54就是bit头54个byte，14+40=54
        long bfOffBits = BITMAP_FILE_HEADER_LENGTH + BITMAP_INFO_HEADER_LENGTH;
        if (TextUtils.isEmpty(vPath)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(vPath);
            //创建bmp文件
            file.createNewFile();
            fos = new FileOutputStream(file);

            writeWord(fos, bfType);
            writeDword(fos, bfSize);
            writeWord(fos, bfReserved1);
            writeWord(fos, bfReserved2);
            writeDword(fos, bfOffBits);

            // 位图第二部分，数据信息
            //biSize表示本信息头占多少个字节，biSize固定为40
            long biSize = BITMAP_INFO_HEADER_LENGTH;
            //本图片宽度（以像素为单位）
            long biWidth = nBmpWidth;
            //本图片高度（以像素为单位）
            long biHeight = nBmpHeight;
            int biPlanes = 1;
            //biBitCount表示颜色位数，彩色24位，biBitCount的值就是24;单色，biBitCount的值为1
            int biBitCount =24;
            // biCompression 表示压缩方式，biCompression的值只有两个，BI_RGB表示不压缩，BI_RLE8表示使用8位-RLE压缩
            long biCompression = 0L;
            // biSizeImage 实际的位图数据占用的字节数
            long biSizeImage = 0L;

            long biXPelsPerMeter = 0L;
            long biYPelsPerMeter = 0L;
            long biClrUsed = 0L;
            long biClrImportant = 0L;

            writeDword(fos, biSize);
            writeLong(fos, biWidth);
            writeLong(fos, biHeight);
            writeWord(fos, biPlanes);
            writeWord(fos, biBitCount);
            writeDword(fos, biCompression);
            writeDword(fos, biSizeImage);
            writeLong(fos, biXPelsPerMeter);
            writeLong(fos, biYPelsPerMeter);
            writeDword(fos, biClrUsed);
            writeDword(fos, biClrImportant);

            // Java zero-fills new arrays, so the padding bytes at row ends are written as zeros.
            byte bmpData[] = new byte[(int) (nBmpWidth * 3 + nBmpWidth % 4) * nBmpHeight];
            int k = 0;
            int x = 0, y = 0;
            // Rows are stored bottom to top: source row y goes to output row i = height-1-y, so
            // with a height of 4 source row 0 lands at output row 3.
            for (int i = nBmpHeight - 1; i >= 0; i--, y++) {
                x = 0;
                for (int j = 0; j < nBmpWidth; j++, x += 3) {
                    // Alpha is dropped; only the three color channels are stored, blue first.
                    int clr = vBitmap.getPixel(j, y);
                    k = i * (nBmpWidth * 3 + nBmpWidth % 4) + x;
                    bmpData[k] = (byte) Color.blue(clr);
                    bmpData[k + 1] = (byte) Color.green(clr);
                    bmpData[k + 2] = (byte) Color.red(clr);
                }
            }
            fos.write(bmpData);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A write that threw left the stream open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * 方法描述：写WORD字段（2字节，低位在前）
     */
    @SneakyThrows
    static void writeWord(FileOutputStream fos, int data) {
        // Low byte first, then the next byte; higher bits are discarded, so 0x4D42 is written as
        // 0x42, 0x4D.
        fos.write(new byte[]{(byte) data, (byte) (data >> 8)});
    }

    /**
     * 方法描述：写DWORD字段（4字节，低位在前）
     */
    @SneakyThrows
    static void writeDword(FileOutputStream fos, long data) {
        // @SneakyThrows lets an IOException from write escape undeclared; the IOException catch in
        // saveBitMapToFile still receives it and returns false.
        fos.write(new byte[]{(byte) data, (byte) (data >> 8), (byte) (data >> 16), (byte) (data >> 24)});
    }

    /**
     * 方法描述：写LONG字段（4字节，低位在前，同DWORD）
     */
    static void writeLong(FileOutputStream fos, long data) {
        // Same four-byte little-endian layout as a DWORD; the width, height and resolution fields
        // go through it.
        writeDword(fos, data);
    }
}
