/*
 * Loads and saves the app's LocalSetting as plain JSON in local_setting.json under the external
 * files directory, keeping a static cached copy. getLocalSetting reads the file on first use. When
 * nothing can be read, it hands back a fresh LocalSetting without caching it, so later calls try
 * the file again. refreshLocalSetting writes the file and only then replaces the cache.
 */
package com.edu.attend.config;

import android.content.Context;
import android.util.Log;

import com.edu.attend.domain.LocalSetting;
import com.edu.attend.exception.JsonException;
import com.edu.attend.utils.IOUtils;
import com.edu.attend.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>本地设置工具</p>
 *
 */
public class LocalSettingTool {
    private static final String TAG = LocalSettingTool.class.getName();

    private static final String LOCAL_SETTING_FILE = "local_setting.json";

    private static LocalSetting setting;

    private LocalSettingTool() {
    }

    /**
     * 获取本地设置，如果没有设置，返回新的对象
     *
     * @param context
     * @return
     */
    public static LocalSetting getLocalSetting(Context context) {
        if (null == setting) {
            setting = loadLocalSetting(context);
            if (null == setting) {
                // The default object is not stored, so changes made to it are lost unless it is
                // passed to refreshLocalSetting.
                return new LocalSetting();
            }
        }
        return setting;
    }

    private static LocalSetting loadLocalSetting(Context context) {
        LocalSetting setting = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(getLocalSettingFile(context)));
            // Only the first line is parsed, matching the single write in refreshLocalSetting.
            setting = JsonUtils.readForObject(bufferedReader.readLine(), LocalSetting.class);
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        } catch (JsonException je) {
            Log.e(TAG, je.getMessage(), je);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeResource(bufferedReader);
        }
        return setting;
    }

    private static File getLocalSettingFile(Context context) {
        return new File(context.getExternalFilesDir(null), LOCAL_SETTING_FILE);
    }

    /**
     * 设置本地设置
     *
     * @param context
     * @param setting
     */
    public static void refreshLocalSetting(Context context, LocalSetting setting) {
        if (setting == null) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(getLocalSettingFile(context)));
            bufferedWriter.write(JsonUtils.toJson(setting));
            // The cache is replaced only when write() does not throw, so a failed save keeps the
            // previous setting in memory.
            LocalSettingTool.setting = setting;
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        } finally {
            IOUtils.closeResource(bufferedWriter);
        }
    }
}
