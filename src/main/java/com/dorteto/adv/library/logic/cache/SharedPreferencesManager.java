/*
 * Typed read and save of single values in one private SharedPreferences file, fetched afresh from
 * AdSdkManager's context on every call, so that context must be set before any instance is used.
 * Each read falls back to the given default when the key is missing. Each save commits one key on
 * its own with apply, which writes to disk asynchronously.
 */
package com.dorteto.adv.library.logic.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorteto.adv.library.AdSdkManager;

/**
 * The licence client's settings, in the SharedPreferences file NAME of AdSdkManager's context.
 */
public class SharedPreferencesManager {

    public static final String NAME = "adv_sdk";

    private SharedPreferences sp() {
        return AdSdkManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public int read(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public String read(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public boolean read(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public long read(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void save(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void save(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void save(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
