/*
 * Plain checked exception with the four standard Exception constructors and no extra state;
 * methods throwing it must declare it in their signature.
 */
package com.edu.attend.exception;

public class TemperatureException extends Exception {

    private static final long serialVersionUID = -3844618036577290661L;

    public TemperatureException() {

    }

    public TemperatureException(String message) {
        super(message);
    }

    public TemperatureException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemperatureException(Throwable cause) {
        super(cause);
    }
}
