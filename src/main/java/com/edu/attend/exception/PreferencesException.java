/*
 * Unchecked exception, extending RuntimeException, with the four standard constructors and no
 * extra state, so it can be thrown without any throws clause.
 */
package com.edu.attend.exception;

public class PreferencesException extends RuntimeException {

    private static final long serialVersionUID = -3844618036577290661L;

    public PreferencesException() {

    }

    public PreferencesException(String message) {
        super(message);
    }

    public PreferencesException(String message, Throwable cause) {
        super(message, cause);
    }

    public PreferencesException(Throwable cause) {
        super(cause);
    }
}
