/*
 * Plain checked exception with Exception's four standard constructors and no extra state; being
 * checked, any method throwing it must declare it.
 */
package com.edu.attend.exception;

public class FileUploadException extends Exception {

    private static final long serialVersionUID = -3844618036577290661L;

    public FileUploadException() {

    }

    public FileUploadException(String message) {
        super(message);
    }

    public FileUploadException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileUploadException(Throwable cause) {
        super(cause);
    }
}
