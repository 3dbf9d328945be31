/*
 * Produces request signatures and random IDs. sign sorts the parameter keys, drops ignored ones,
 * and hashes the secret, the key-value pairs and the secret again with MD5 into uppercase hex.
 * getUUID returns an uppercase random UUID.
 */
package com.dorteto.adv.library.common.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignatureUtils {

    public static String sign(Map<String, String> params, List<String> ignores, String secretCode) {
        String ret = null;
        try {
            StringBuilder sb = new StringBuilder();
            List<String> keys = new ArrayList<String>(params.size());

            keys.addAll(params.keySet());
            // Removes every ignored key; a null or empty list leaves all keys in place.
            if (ignores != null && ignores.size() > 0) {
                for (String key : ignores) {
                    keys.remove(key);
                }
            }

            Collections.sort(keys);
            sb.append(secretCode);
            for (String key : keys) {
                // Keys and values are joined with no separator, so secret S with {b=2, a=1} hashes
                // Sa1b2S; a null value appends the text null.
                sb.append(key).append(params.get(key));
            }
            sb.append(secretCode);

            byte[] bytes = md5Bytes(sb.toString());
            ret = toHex(bytes);
        } catch (IOException e) {

        }
        // Returns null if hashing failed.
        return ret;
    }

    private static byte[] md5Bytes(String data)
            throws IOException {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // UTF-8 bytes make the signature independent of the platform charset.
            return digest.digest(data.getBytes("utf-8"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 255);
            // Pads single-digit values with a leading zero so each byte gives exactly two
            // characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static String getUUID() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        return uuid;
    }
}
