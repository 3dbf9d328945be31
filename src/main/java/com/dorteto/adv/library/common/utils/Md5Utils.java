/*
 * Converts byte arrays to lowercase hex strings and holds a shared MD5 MessageDigest, created once
 * when the class loads and left null if the algorithm is unavailable.
 */
package com.dorteto.adv.library.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    protected static MessageDigest md5Digest = null;


    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
            result.append(byteToHex(bytes[i]));
        return result.toString();
    }

    private static String byteToHex(byte b) {
        // Negative bytes are shifted into 0..255, so -1 becomes 255, which splits into digits 15
        // and 15 and gives ff.
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }
}
