/*
 * Gives one UUID per device, read first from the SharedPreferences file shared with
 * SharedPreferencesManager. Only when that holds nothing is the value taken from IdStorage and
 * copied in. After the first call the stored copy wins, even if IdStorage's value later changes.
 */
package com.dorteto.adv.library.logic.cache;

import android.content.Context;

import com.dorteto.adv.library.common.utils.IdStorage;

/**
 * The device's UUID. IdStorage keeps it in files (on the SD card when mounted); a copy goes into
 * the licence client's SharedPreferences.
 */
public class UUIDManager {

    private static final String KEY = "uuid";

    public static String getUUID(Context context) {
        return getSPUUID(context);
    }

    /**
     * The SharedPreferences copy, taken from the stored UUID the first time.
     */
    public static String getSPUUID(Context context) {
        String uuid = context.getSharedPreferences(SharedPreferencesManager.NAME, Context.MODE_PRIVATE).getString(KEY, "");
        if (uuid.isEmpty()) {
            uuid = getSDUUID(context);
            context.getSharedPreferences(SharedPreferencesManager.NAME, Context.MODE_PRIVATE).edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }

    public static String getSDUUID(Context context) {
        return IdStorage.getUniqueId(context);
    }
}
