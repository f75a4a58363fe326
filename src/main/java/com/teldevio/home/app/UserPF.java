/*
 * Stores the signed-in user's login flag, name, password, access token and expiry date as strings
 * in the private preferences file USER. init must run before any save or read, since every method
 * uses the sharedPreferences field it sets. A read returns an empty string for a key that was
 * never saved.
 */
package com.teldevio.home.app;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPF {
    private static final String DATABASE_NAME = "USER";
    private static final String IS_LOGIN = "IS_LOGIN";
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES_DATE = "expires_date";
    /**
     * Null until init is called.
     */
    private SharedPreferences sharedPreferences;

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences(UserPF.DATABASE_NAME,Context.MODE_PRIVATE);
    }

    public void saveLogin(String login) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        sharedPreferences.edit().putString(UserPF.IS_LOGIN, login).apply();
    }

    public String readLogin() {
        return sharedPreferences.getString(UserPF.IS_LOGIN, "");
    }

    public void saveName(String name) {
        sharedPreferences.edit().putString(UserPF.NAME, name).apply();
    }

    public String readName() {
        return sharedPreferences.getString(UserPF.NAME, "");
    }

    public void savePassword(String password) {
        sharedPreferences.edit().putString(UserPF.PASSWORD, password).apply();
    }
    public String readPassword() {
        return sharedPreferences.getString(UserPF.PASSWORD, "");
    }

    public void saveAccessToken(String access_token) {
        sharedPreferences.edit().putString(UserPF.ACCESS_TOKEN, access_token).apply();
    }
    public String readAccessToken() {
        return sharedPreferences.getString(UserPF.ACCESS_TOKEN, "");
    }

    public void saveExpiresDate(String expires_date) {
        // The string is stored as given; no date format is checked here.
        sharedPreferences.edit().putString(UserPF.EXPIRES_DATE, expires_date).apply();
    }
    public String readExpiresDate() {
        return sharedPreferences.getString(UserPF.EXPIRES_DATE, "");
    }
}
