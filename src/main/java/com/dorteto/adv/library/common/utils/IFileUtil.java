/*
 * Thin file helpers over java.io and the base FileUtils that create a directory and file, write a
 * string, list entries and delete. Failures come back as false or an empty list instead of
 * exceptions, with IOExceptions printed.
 */
package com.dorteto.adv.library.common.utils;

import android.os.Environment;

import com.dorteto.base.module.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具
 */
public class IFileUtil {

    /**
     * The external storage root, ending with "/".
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * Creates dir and an empty file name in it, keeping a file that exists.
     */
    public static boolean createNewFile(String dir, String name) {
        try {
            // The file is created only after the directory exists; an existing file counts as
            // success and is left untouched, because createNewFile is never reached.
            return FileUtils.createOrExistsDir(dir) && (new File(dir, name).exists() || new File(dir, name).createNewFile());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the file's content with content.
     */
    public static boolean saveFileByString(String content, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // getBytes uses the platform default charset, and FileOutputStream without append
            // truncates the file before writing.
            out.write(content.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The entries of dir, empty when it does not exist.
     */
    public static List<File> listFilesInDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing path, a plain file or an I/O error; all three become
        // an empty list that can still be added to.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /**
     * Deletes dir with everything in it.
     */
    public static boolean deleteDirectory(String dir) {
        // The contents go first because File.delete removes only an empty directory; a directory
        // already gone counts as deleted.
        return FileUtils.deleteAllInDir(dir) && (!new File(dir).exists() || new File(dir).delete());
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }
}
