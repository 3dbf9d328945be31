/*
 * Null-safe string checks, joining of integer lists, random identifiers and hex-to-byte parsing
 * used by the frame builders; every method is static and none keeps state.
 */
package com.edu.attend.utils;

import java.util.Collection;
import java.util.UUID;

public abstract class StringUtils {

    public static final String DEFAULT_CHARSET = "UTF-8";

    public static final String SEPARATOR_COMMA = ",";

    public static final String SEPARATOR_UNDERLINE = "_";


    public static boolean isEmpty(String str){
        return str == null || str.isEmpty();
    }

    public static boolean isBlank(String str){
        // trim removes every char up to and including the space, so null, "" and " \t" all count
        // as blank.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isObjectBlank(Object obj){
        return obj == null || obj.toString().trim().isEmpty();
    }


    /**
     * 拼接字符串，例如[1,2,3]
     * @param collection 需要遍历的集合
     * @param separator 分隔符
     *                  例如"_"分隔为1_2_3，","分隔为1,2,3
     * @return
     */
    public static String join(Collection<Integer> collection, String separator){
        if(CollectionUtils.isNullOrEmpty(collection)){
            return "";
        }
        if(separator == null){
            separator = SEPARATOR_UNDERLINE;
        }

        StringBuilder sb = new StringBuilder();
        // Null items are skipped: [1, null, 3] with "," builds "1,3,", and the final delete leaves
        // "1,3"; a two-char separator would have two chars removed.
        for(Integer item : collection){
            if(item != null){
                sb.append(item).append(separator);
            }
        }
        // Reached when every item is null; without it the delete below would get a negative start.
        if(sb.length() == 0){
            return "";
        }
        // 去掉末尾多余的分隔符
        return sb.delete(sb.length() - separator.length(), sb.length()).toString();
    }

    /**
     * 随机字符串
     * @return
     */
    public static String getRandomUUID() {
        // The random UUID's 36-char text minus its four dashes leaves 32 hex digits.
        return UUID.randomUUID().toString().replaceAll("-","");
    }

    /**
     * 十六进制字符串转化为byte[]数组
     * @param hexString 待转换的字符串
     * @return 字节数组
     */
    public static byte[] hextoBytes(String hexString){
        if(isBlank(hexString)){
            throw new IllegalArgumentException();
        }

        // Two digits make one byte, read from the left: "0AFF" gives {10, -1} because parseInt
        // returns 255 and the cast wraps it. A pair that is not hex throws NumberFormatException.
        int length = hexString.length() / 2;
        byte [] bytes = new byte[length];
        for(int i = 0; i < length; i++){
            int n = i * 2;
            bytes[i] = (byte)Integer.parseInt(hexString.substring(n, n + 2), 16);
        }
        return bytes;
    }
}
