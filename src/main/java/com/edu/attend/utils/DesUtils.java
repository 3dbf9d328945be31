/*
 * DES helpers: encrypt turns the text into bytes in the given charset, encrypts them with the
 * key's bytes in that same charset and Base64-encodes the result; decrypt reverses these steps, so
 * both sides need the same key and charset.
 */
package com.edu.attend.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密；密文为一行 Base64 文本
 */
public abstract class DesUtils {

    private static final String ALGORITHM = "DES";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String text, Charset charset, String key) throws IOException {
        try {
            // Security errors are rethrown as IOException here, while decrypt passes
            // GeneralSecurityException through, so callers catch different types.
            byte[] data = getCipher(Cipher.ENCRYPT_MODE, charset, key).doFinal(text.getBytes(charset));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static String decrypt(String line, Charset charset, String key) throws GeneralSecurityException {
        // Bad Base64 input fails in Base64.decode with IllegalArgumentException before any
        // decryption.
        byte[] data = getCipher(Cipher.DECRYPT_MODE, charset, key).doFinal(Base64.decode(line, Base64.NO_WRAP));
        return new String(data, charset);
    }

    private static Cipher getCipher(int mode, Charset charset, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(charset), ALGORITHM));
        return cipher;
    }
}
