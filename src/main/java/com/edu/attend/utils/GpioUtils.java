/*
 * Writes a value to a sysfs node: FileWriter replaces the file content with the text as given,
 * with no newline added, and failures are only logged.
 */
package com.edu.attend.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 写 sysfs 节点（补光灯、背光）
 */
public abstract class GpioUtils {

    private static final String TAG = GpioUtils.class.getName();

    public static void write(String path, String value) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path);
            writer.write(value);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeResource(writer);
        }
    }
}
