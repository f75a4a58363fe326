package com.teldevio.home.exception;

/**
 * A data object that fails validation, or an item missing from the cache.
 */
public class DataException extends SpriteException {

    public enum DataError {
        InvalidPropertyError,
        InvalidCollectionPropertyError,
        ModifyReadOnlyFieldError,
        NonExistError
    }

    private DataError error;

    public DataException(DataError error, int code, String message) {
        super(code, message);
        this.error = error;
    }

    public DataError getError() {
        return error;
    }
}
