/*
 * Thin Gson wrappers sharing one Gson instance; the String overload of readForObject wraps
 * JsonParseException as JsonException, while the JsonElement overload and readJsonValue let Gson's
 * unchecked exceptions through.
 */
package com.edu.attend.utils;

import com.edu.attend.exception.JsonException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON读写（Gson）；toJson 输出为一行
 */
public abstract class JsonUtils {

    private static final Gson GSON = new Gson();

    public static JsonObject readJsonValue(String json) {
        // Throws IllegalStateException when the text parses to something other than an object,
        // such as an array.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static <T> T readForObject(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T readForObject(String json, Class<T> clazz) throws JsonException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
