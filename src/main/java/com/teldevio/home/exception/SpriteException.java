package com.teldevio.home.exception;

import com.android.volley.VolleyError;

/**
 * An error the server or the app reports with a message meant for the user.
 */
public class SpriteException extends VolleyError {

    private int code;

    public SpriteException(String message) {
        super(message);
    }

    public SpriteException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String description() {
        return getMessage();
    }
}
