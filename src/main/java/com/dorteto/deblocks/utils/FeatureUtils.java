/*
 * Converts face feature vectors between float[] and ArrayList<Float>, parses "#"-separated strings
 * into floats, and maps raw similarity scores onto a display scale. The conversions log and return
 * null for null or empty input. mapScore routes to mapScoreNew, a straight line through
 * (threshold, 0.9) and (1, 1.0), with threshold at 0.5.
 */
package com.dorteto.deblocks.utils;

import com.dorteto.base.module.log.LogUtils;

import java.util.ArrayList;

public class FeatureUtils {

    /**
     * The score at which mapScoreNew yields 0.9. It is package-private and mutable, so
     * same-package code can shift the mapping for all callers.
     */
    static double threshold = 0.50;

    public static ArrayList<Float> arrayToFloat(float[] array) {

        if (array == null) {
            LogUtils.e("FeatureUtils", "features a is null");
            return null;
        }

        if (array.length <= 0) {
            LogUtils.e("FeatureUtils", "features a size is zero");
            return null;
        }
        ArrayList<Float> list = new ArrayList<>();
        list.clear();
        try {
            for (float num : array) {
                list.add(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("FeatureUtils", "arrayToFloat find exception");
            return null;
        }
        return list;
    }

    /**
     * 特征值list 转换数组
     */
    public static float[] arrayListToFloat(ArrayList<Float> arrayListFloat) {
        if (arrayListFloat == null) {
            LogUtils.e("FeatureUtils", "features is null");
            return null;
        }

        if (arrayListFloat.size() <= 0) {
            LogUtils.e("FeatureUtils", "features size is zero");
            return null;
        }
        try {
            float[] array = new float[arrayListFloat.size()];
            for (int index = 0; index < array.length; index++) {
                Float value = arrayListFloat.get(index);
                // Null or NaN elements become 0, so the result never holds NaN; each such element
                // is logged.
                if (value == null || Float.isNaN(value)) {
                    LogUtils.e("FeatureUtils", value + ")");
                    array[index] = 0;
                } else {
                    array[index] = value;
                }
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("FeatureUtils", "arrayListToFloat find exception");
            return null;
        }
    }

    /**
     * a数组 的值 拷贝到ab上
     */
    public static float[] floatToFloat(float[] ab, float[] a) {
        // Copies a into ab in place and returns ab. ab must be at least as long as a; otherwise
        // the index exception is caught and null is returned, with ab already partly overwritten.
        if (ab == null || a == null) {
            return null;
        }

        if (a.length <= 0) {
            return null;
        }
        try {
            for (int i = 0; i < a.length; i++) {
                ab[i] = a[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("FeatureUtils", "floatToFloat find exception");
            return null;
        }
        return ab;
    }

    /**
     * 将以#分隔的字符串解析为float数组
     */
    public static float[] readFileToFloatArray(String name) {
        // name must not be null, and at least one "#" is required, so a single value such as "0.5"
        // returns null. "0.1#0.2" gives [0.1, 0.2], a trailing "#" adds no element, and a
        // non-numeric part throws NumberFormatException.
        if (name.isEmpty()) {
            return null;
        }
        if (!name.contains("#")) {
            return null;
        }
        String[] paraNames = name.split("#");
        float[] fs = new float[paraNames.length];
        for (int index = 0; index < paraNames.length; index++) {
            fs[index] = Float.parseFloat(paraNames[index]);
        }
        return fs;
    }

    /**
     * 分数映射
     */
    public static double mapScore(float score) {
        return mapScoreNew(score);
    }

    public static double mapScoreOld(float score) {
        double mappedScore;
        // Rescales log10(score + 0.01) so that a score of 0.01 maps to 0 (log10(0.02) = b2) and a
        // score of 1.0 maps to 1 (log10(1.01) = b1). Scores between 0 and 0.01 give a negative
        // value, which is clamped to 0.
        double b1 = Math.log10(1.01);
        double b2 = Math.log10(0.02);
        if (score <= 0) {
            return 0.0;
        }
        double temp = (float) ((Math.log10(score + 0.01) - b2) / (b1 - b2));
        if (temp < 0) {
            mappedScore = 0;
        } else {
            mappedScore = (float) temp;
        }
        return mappedScore;
    }

    private static double mapScoreNew(float score) {
        // Slope (1 - 0.9) / (1 - 0.5) = 0.2, so a score of 0.5 maps to 0.9, 0.7 maps to 0.94 and
        // 1.0 maps to 1.0. The result is not clamped: 0 maps to 0.8, and negative scores go lower.
        return (score - threshold) * ((1 - 0.9)
                / (1 - threshold)) + 0.9;
    }
}
