/*
 * Copies an object's own non-static fields to and from SharedPreferences, keyed by field name.
 * write picks the typed put from the runtime value type, and read sets each field from the stored
 * value as it is, so a field round-trips only when the stored type fits the field type.
 */
package com.edu.attend.utils;

import android.content.SharedPreferences;

import com.edu.attend.exception.PreferencesException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对象字段与 SharedPreferences 互转，键为字段名
 */
public abstract class PreferencesUtils {

    public static <T> T read(SharedPreferences preferences, Class<T> clazz) {
        try {
            // The class needs a no-argument constructor; fields with no stored key keep their
            // defaults.
            T obj = clazz.getDeclaredConstructor().newInstance();
            Map<String, ?> values = preferences.getAll();
            for (Field field : getFields(clazz)) {
                Object value = values.get(field.getName());
                if (value != null) {
                    // An int field written with putInt reads back as an Integer and unboxes into
                    // it; a stored type that does not fit throws IllegalArgumentException, wrapped
                    // as PreferencesException.
                    field.set(obj, value);
                }
            }
            return obj;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new PreferencesException(e);
        }
    }

    public static void write(SharedPreferences preferences, Object obj) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            for (Field field : getFields(obj.getClass())) {
                String key = field.getName();
                Object value = field.get(obj);
                // Null removes the key, so a later read leaves that field at its default.
                if (value == null) {
                    editor.remove(key);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else {
                    editor.putString(key, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new PreferencesException(e);
        }
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    private static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields covers only this class, so inherited fields, such as PersonInfo's in
        // CardInfo, are neither stored nor read.
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
