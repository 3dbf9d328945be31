/*
 * Null-or-empty checks for collections, maps and arrays, so a possibly null value is tested in one
 * call without a separate null check.
 */
package com.edu.attend.utils;

import java.util.Collection;
import java.util.Map;

public abstract class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
