/*
 * Builds a fresh request-header map with a bearer Authorization entry taken from the stored access
 * token.
 */
package com.teldevio.home.utils;

import com.teldevio.home.serverAPI.ServerConnection;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    /**
     * The same Authorization header the app's API requests carry.
     */
    public static Map<String, String> addTokenToHeader() {
        Map<String, String> headers = new HashMap<>();
        // With no stored token the map comes back empty instead of carrying a null bearer value.
        if (ServerConnection.UserPF.readAccessToken() != null) {
            headers.put("Authorization", "Bearer " + ServerConnection.UserPF.readAccessToken());
        }
        return headers;
    }
}
