/*
 * Hashes license result strings with MD5. The input's last character is replaced by a marker ("t"
 * for success, "f" for failure) plus a salt. The salt is picked by the input's first character
 * code modulo the salt array length. getSuccResult and checkResult build the same success digest,
 * so checkResult(x, getSuccResult(x)) is true. Inputs must be non-empty, because charAt(0) throws
 * on "" and a null input throws too.
 */
package com.dorteto.adv.library.verifylicense;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VLTools {

    /**
     * Returns null for null or empty input. Otherwise it gives two uppercase hex digits per byte:
     * byte -1 masks to 255 and gives "FF", and byte 10 gives "a", padded to "0A".
     */
    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    public static boolean checkResult(String input, String output) {
        boolean result = false;
        if (output == null) {
            return false;
        }

        // For input "abc", c is 'a' (97), and 97 % 5 picks salt index 2; the hashed text is then
        // "ab" + "t" + that salt.
        char c = input.charAt(0);
        input = input.substring(0, input.length() - 1);
        input += "t";
        input += g_salt_success[c % g_salt_success.length];

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        // getBytes uses the platform default charset, so non-ASCII inputs hash differently across
        // platforms with different defaults.
        messageDigest.update(input.getBytes());
        input = bytesToHexString(messageDigest.digest());
        // The comparison ignores case, because bytesToHexString emits uppercase while output may
        // be in either case.
        if (input.compareToIgnoreCase(output) == 0) {
            result = true;
        }
        return result;
    }

    public static String getSuccResult(String input) {
        char c = input.charAt(0);
        input = input.substring(0, input.length() - 1);
        input += "t";
        input += g_salt_success[c % g_salt_success.length];

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        messageDigest.update(input.getBytes());
        input = bytesToHexString(messageDigest.digest());
        return input;
    }

    /**
     * Mirrors getSuccResult but uses "f" and g_salt_fail, so for the same input the success and
     * failure digests differ.
     */
    public static String getFailResult(String input) {
        char c = input.charAt(0);
        input = input.substring(0, input.length() - 1);
        input += "f";
        input += g_salt_fail[c % g_salt_fail.length];

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        messageDigest.update(input.getBytes());
        input = bytesToHexString(messageDigest.digest());
        return input;
    }

    /**
     * Changing any entry, or the array length, changes which salt each input selects and every
     * digest produced or checked here.
     */
    static String[] g_salt_success = {
            "SALT_SUCCESS_PLACEHOLDER_0",
            "SALT_SUCCESS_PLACEHOLDER_1",
            "SALT_SUCCESS_PLACEHOLDER_2",
            "SALT_SUCCESS_PLACEHOLDER_3",
            "SALT_SUCCESS_PLACEHOLDER_4"
    };

    static String[] g_salt_fail = {
            "SALT_FAIL_PLACEHOLDER_0",
            "SALT_FAIL_PLACEHOLDER_1",
            "SALT_FAIL_PLACEHOLDER_2",
            "SALT_FAIL_PLACEHOLDER_3",
            "SALT_FAIL_PLACEHOLDER_4"
    };

}
