/*
 * Error for unexpected failures in the app or the network, carrying a SysError kind next to the
 * code and message kept by SpriteException.
 */
package com.teldevio.home.exception;

/**
 * An unexpected failure inside the app or its connection.
 */
public class SysException extends SpriteException {

    public enum SysError {
        UnknownError(1),
        UnexpectedNetworkError(2);

        private int code;

        SysError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private SysError error;

    /**
     * The SysError's own code and the code passed here are stored separately.
     */
    public SysException(SysError error, int code, String message) {
        super(code, message);
        this.error = error;
    }

    public SysError getError() {
        return error;
    }
}
