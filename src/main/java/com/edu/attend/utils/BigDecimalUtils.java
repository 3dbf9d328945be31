package com.edu.attend.utils;

import java.math.BigDecimal;

/**
 * Values pass through Double.toString, so add(0.1, 0.2) gives 0.3 where plain double addition
 * gives 0.30000000000000004.
 */
public abstract class BigDecimalUtils {

    /**
    * 默认除法运算精度.
    *
    */
    private static final int DEFAULT_DIV_SCALE = 10;

    /**
     * 提供精确加法计算的add方法.
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确减法运算的sub方法.
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确乘法运算的mul方法.
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算.
     * 当发生除不尽的情况时，精确到小数点以后10位，以后的数字四舍五入.
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DEFAULT_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算.
     * 当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入.
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后数字
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero.");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // A zero divisor throws ArithmeticException. Example: div(1, 3) gives 0.3333333333.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理.
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // Going through the decimal string makes HALF_UP act on what is printed: 36.45 gives 36.5,
        // 36.44 gives 36.4.
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = BigDecimal.ONE;
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
    * 将 double 转换成 float.
    * @param v 被转换的值
    * @return 转换后的结果
    */
    public static float convertsToFloat(double v) {
        // This and the methods below use the exact binary value of the double. NaN or infinity
        // throws NumberFormatException.
        BigDecimal b = new BigDecimal(v);
        return b.floatValue();
    }

    /**
    * 将 double 转换成 int.
    * @param v 被转换的值
    * @return 转换后的结果
    */
    public static int convertsToInt(double v) {
        BigDecimal b = new BigDecimal(v);
        // Truncates toward zero: 2.9 gives 2, -2.9 gives -2. Outside int range, only the low 32
        // bits are kept.
        return b.intValue();
    }

    /**
    * 将 double 转换成 long.
    * @param v 被转换的值
    * @return 转换后的结果
    */
    public static long convertsToLong(double v) {
        BigDecimal b = new BigDecimal(v);
        return b.longValue();
    }

    /**
    * 比较两个值的大小，返回较大的值.
    * 推荐使用Math.max方法实现
    *
     * @param v1 被比较值
     * @param v2 比较值
     * @return 较大者
    */
    public static double max(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.max(b2).doubleValue();
    }

    /**
    * 比较两个值的大小，返回较小的值.
    * 推荐使用Math.min方法实现
    *
     * @param v1 被比较值
     * @param v2 比较值
     * @return 较小者
    */
    public static double min(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.min(b2).doubleValue();
    }

    /**
    * 比较两个值的大小，返回大小关系.
    * @param v1 值
    * @param v2 值
    * @return 值的大小关系 1, 0, -1
    */
    public static int compareTo(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.compareTo(b2);
    }

    /**
     * Example: rate 0.2 and payFee 10.01 give divisor 0.25, product 2.5025, 250.25 cents rounded
     * up to 251, result 2.51.
     */
    public static Double countPayFee(Double rate, Double payFee) {
        // rate must be below 1. At exactly 1 the divisor is Infinity and the BigDecimal conversion
        // in mul throws NumberFormatException.
        double divisor = rate / (1 - rate);
        Double mulVal = BigDecimalUtils.round(BigDecimalUtils.mul(Double.valueOf(divisor), payFee), 5);
        Double result = Math.ceil(BigDecimalUtils.mul(mulVal, 100D)) / 100;
        return result;
    }
}
