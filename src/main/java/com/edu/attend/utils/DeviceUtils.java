/*
 * Returns the device's unique id by delegating to IdStorage.getUniqueId, with no caching of its
 * own.
 */
package com.edu.attend.utils;

import android.content.Context;

import com.dorteto.adv.library.common.utils.IdStorage;

/**
 * 设备标识
 */
public abstract class DeviceUtils {

    public static String getDeviceId(Context context) {
        return IdStorage.getUniqueId(context);
    }
}
