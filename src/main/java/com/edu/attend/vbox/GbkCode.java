package com.edu.attend.vbox;

import java.io.UnsupportedEncodingException;

/**
 * GBK编码：每个GBK字节写成"%XX"，ASCII字符也一样
 */
public class GbkCode {

    public static String encode(String text) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes("GBK")) {
            sb.append('%').append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
