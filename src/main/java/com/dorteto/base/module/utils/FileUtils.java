/*
 * File helpers that return booleans instead of throwing: make a directory, delete a file, empty a
 * directory recursively and copy a file. A null or empty path gives false in every method.
 */
package com.dorteto.base.module.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * True when dirPath is a directory afterwards.
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) return false;
        File file = new File(dirPath);
        // A plain file at dirPath gives false rather than being replaced; mkdirs also creates any
        // missing parent directories.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * A null or empty path deletes nothing; a missing file counts as deleted.
     */
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        // A directory at filePath is not deleted and gives false.
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * Deletes everything inside dirPath, keeping the directory itself.
     */
    public static boolean deleteAllInDir(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) return false;
        File[] files = new File(dirPath).listFiles();
        if (files == null) return true;
        boolean ret = true;
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is removed only after its contents; one failure makes the result
                // false, but the loop still tries the remaining entries.
                ret &= deleteAllInDir(file.getPath()) && file.delete();
            } else {
                ret &= file.delete();
            }
        }
        return ret;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (StringUtils.isEmpty(srcPath) || StringUtils.isEmpty(destPath)) return false;
        File dest = new File(destPath);
        // The parent directory is created first, and a destPath with no parent part skips this; an
        // existing destination is overwritten.
        if (dest.getParentFile() != null && !createOrExistsDir(dest.getParent())) return false;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            // Reads go in 8 KB chunks, and only len bytes of each read are written, since the last
            // read is usually short.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
