/*
 * Reads and writes whole files as byte arrays, reporting failure by a false or null return instead
 * of throwing.
 */
package com.dorteto.base.module.utils;

import com.dorteto.base.module.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteSaveUtils {

    public static boolean saveBytes(String dstPath,byte[] bytes) {
        // FileOutputStream creates the file or truncates an existing one, and try-with-resources
        // closes it on every path.
        try (FileOutputStream fos = new FileOutputStream(dstPath)) {
            fos.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("ByteSaveUtils","saveBytes found exception is " + e.toString());
            return false;
        }
    }

    /**
     * 读取文件字节
     *
     * @param filePath 目标文件路径
     */
    public static byte[] readBytes(String filePath) {
        File file = new File(filePath);
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so a missing or unreadable file gives null.
        return null;
    }

}
