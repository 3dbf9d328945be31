/*
 * Checked exception that carries an integer error code alongside the usual message and cause;
 * every constructor requires the code, which getErrCode returns.
 */
package com.edu.attend.exception;

public class DataUpdateException extends Exception {

    private static final long serialVersionUID = -7791491851957659021L;

    private int errCode;

    public DataUpdateException(int errCode) {
        this.errCode = errCode;
    }

    public DataUpdateException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    /**
     * Takes the message first and the code second, the reverse of the two-argument constructor.
     */
    public DataUpdateException(String message, int errCode, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public DataUpdateException(int errCode, Throwable cause) {
        super(cause);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
