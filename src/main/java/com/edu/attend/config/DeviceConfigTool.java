/*
 * Keeps the attendance device record in a static in-memory copy backed by device.cache in the
 * app's external files directory. The file holds a single line: the device as JSON, encrypted with
 * DesUtils under SKEY. getDevice reads the file lazily on first use. refreshDeviceInfo replaces
 * the cached copy and rewrites the file, so later reads are served from memory.
 */
package com.edu.attend.config;

import android.content.Context;
import android.util.Log;

import com.edu.attend.domain.AttendDevice;
import com.edu.attend.exception.JsonException;
import com.edu.attend.utils.DesUtils;
import com.edu.attend.utils.IOUtils;
import com.edu.attend.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 设备信息工具
 *
 */
public class DeviceConfigTool {

    private static final String TAG = DeviceConfigTool.class.getName();

    /**
     * 编码秘钥
     */
    private static final String SKEY = "CHANGEME";

    private static final String DEVICE_FILE = "device.cache";

    /**
     * Null until a successful load or a refresh; a failed load leaves it null, so the next
     * getDevice call reads the file again.
     */
    private static AttendDevice device;

    private DeviceConfigTool() {
    }

    /**
     * 获取设备配置
     *
     * @param context
     * @return
     */
    public static AttendDevice getDevice(Context context) {
        if (device == null) {
            device = loadDeviceInfo(context);
        }
        return device;
    }

    /**
     * 加载设备配置信息
     *
     * @param context
     * @return
     */
    private static AttendDevice loadDeviceInfo(Context context) {
        AttendDevice device = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(getDeviceConfigFile(context)));
            // Only the first line is decrypted, matching the single write in refreshDeviceInfo.
            final String json = DesUtils.decrypt(reader.readLine(), Charset.forName("UTF-8"), SKEY);
            device = JsonUtils.readForObject(json, AttendDevice.class);
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        } catch (JsonException je) {
            Log.e(TAG, je.getMessage(), je);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeResource(reader);
        }
        return device;
    }

    private static File getDeviceConfigFile(Context context) {
        return new File(context.getExternalFilesDir(null), DEVICE_FILE);
    }


    /**
     * 更新设备信息
     *
     * @param context
     * @param device
     */
    public static void refreshDeviceInfo(Context context, AttendDevice device) {
        if (device != null) {
            // Memory is updated before the write, so the new device is used even if saving it
            // below fails.
            DeviceConfigTool.device = device;
        } else {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(getDeviceConfigFile(context)));
            final String json = JsonUtils.toJson(DeviceConfigTool.device);
            writer.write(DesUtils.encrypt(json, Charset.forName("UTF-8"), SKEY));
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        } finally {
            IOUtils.closeResource(writer);
        }
    }
}
