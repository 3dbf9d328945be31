/*
 * Plain checked exception offering the four standard Exception constructors and no fields of its
 * own, so throwers must declare it.
 */
package com.edu.attend.exception;

public class JsonException extends Exception {

    private static final long serialVersionUID = -3844618036577290661L;

    public JsonException() {

    }

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
