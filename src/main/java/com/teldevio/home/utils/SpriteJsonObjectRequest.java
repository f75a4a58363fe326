/*
 * Extends Volley's JSON object request so that servers answering with plain text instead of JSON
 * are still handled, and so that each request carries the signed-in user's token and the selected
 * device group. parseNetworkResponse decodes the body with the charset named in the response
 * headers. An empty body or "ok" becomes a success with a null JSONObject, "error" becomes a
 * failure, and any other text is parsed as JSON. getHeaders reads the stored access token and the
 * current device group each time Volley asks for headers.
 */
package com.teldevio.home.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpriteJsonObjectRequest extends JsonObjectRequest {

    private final static String TAG = SpriteJsonObjectRequest.class.getSimpleName();

    public SpriteJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> responseHeaders = response.headers;
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body counts as success, so response listeners must accept a null
            // JSONObject.
            if(jsonString.length()==0) return Response.success((JSONObject)null, HttpHeaderParser.parseCacheHeaders(response));
            // Lower-casing first makes "OK", "Ok" and "ok" all match.
            if(jsonString.toLowerCase().equals("ok")) {
                Log.i(LogTag.DEBUG, "Non-json String returned: " + jsonString);
                return Response.success((JSONObject)null, HttpHeaderParser.parseCacheHeaders(response));
            }
            if(jsonString.toLowerCase().equals("error")) {
                Log.i(LogTag.DEBUG, "Non-json String returned: " + jsonString);
                // This failure carries no cache entry, unlike the success branches.
                return Response.error(new VolleyError("Get Error Status"));
            }
            // Malformed text makes the JSONObject constructor throw, and the catch below turns
            // that into a ParseError.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call and super.getHeaders() is not consulted, so only the
        // two headers below can be sent.
        Map<String, String> headers = new HashMap<>();
        CurrentDeviceGroup deviceGroup = CurrentDeviceGroup.getCurrent();

        // The Authorization header is added only when a token is stored; otherwise the request
        // goes out without it.
        if(ServerConnection.UserPF.readAccessToken() != null) { // user logged in
            headers.put("Authorization", "Bearer " + ServerConnection.UserPF.readAccessToken());
        }

        if(deviceGroup != null) {
            // The group id is sent as its decimal text, for example 42 becomes "42".
            headers.put("group-id", String.valueOf(deviceGroup.id));
        }

        return headers;
    }
}
