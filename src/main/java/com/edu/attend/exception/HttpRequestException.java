/*
 * Plain checked exception with the four standard Exception constructors and no extra state;
 * DataRequestListener.onFailed receives it.
 */
package com.edu.attend.exception;

public class HttpRequestException extends Exception {

    private static final long serialVersionUID = -3844618036577290661L;

    public HttpRequestException() {

    }

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpRequestException(Throwable cause) {
        super(cause);
    }
}
