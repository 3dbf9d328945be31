/*
 * Reads, writes and makes a 16-character random string kept under the key random in the same
 * SharedPreferences file as SharedPreferencesManager. generateRandom only makes a value; storing
 * it takes a separate setRandom call.
 */
package com.dorteto.adv.library.logic.cache;

import android.content.Context;

import com.dorteto.base.module.utils.CharUtils;

/**
 * The device's random string, kept beside the other licence client settings.
 */
public class RandomManager {

    private static final String KEY = "random";

    public static String getRandom(Context context) {
        // An unset value reads as "", which tells callers that none has been saved yet.
        return context.getSharedPreferences(SharedPreferencesManager.NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void setRandom(Context context, String random) {
        context.getSharedPreferences(SharedPreferencesManager.NAME, Context.MODE_PRIVATE).edit().putString(KEY, random).apply();
    }

    public static String generateRandom() {
        return CharUtils.getRandomString(16);
    }
}
