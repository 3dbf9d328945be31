/*
 * GETs a URL and returns the body stream of a 200 answer; other statuses disconnect and throw, and
 * I/O errors are wrapped in HttpRequestException.
 */
package com.edu.attend.utils;

import com.edu.attend.exception.HttpRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of files; the caller closes the stream.
 */
public abstract class HttpUtils {

    private final static int TIMEOUT = 10000;

    public static InputStream getFile(String url) throws HttpRequestException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request with the default GET method and waits within the
            // timeouts, ten seconds each for connecting and for reading.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new HttpRequestException("HTTP " + status + ": " + url);
            }
            return conn.getInputStream();
        } catch (IOException e) {
            throw new HttpRequestException(e.getMessage(), e);
        }
    }
}
