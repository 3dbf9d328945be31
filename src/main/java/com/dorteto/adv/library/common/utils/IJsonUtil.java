/*
 * Null-tolerant reading and writing of org.json objects, so a parse failure or a missing branch
 * flows on as null instead of throwing.
 */
package com.dorteto.adv.library.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具：读取时 json 为 null 或没有该键，返回 null（getInt 返回 0）。
 */
public class IJsonUtil {

    /**
     * null when body is not a JSON object.
     */
    public static JSONObject newJSONObject(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(String key, JSONObject json) {
        return json == null ? 0 : json.optInt(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject json) {
        // optJSONArray also gives null when the key exists but holds something other than an
        // array.
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJSONObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static String getString(String key, JSONObject json) {
        // isNull is checked first because optString would turn a JSON null into the text "null"
        // and a missing key into ""; this way both give null.
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            // json must not be null here; with a null value, put removes the key instead of
            // storing it.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
