/*
 * Wraps Volley to send JSON requests and file uploads through the queue from VolleyUtil, and each
 * JSON request gets a 20-second timeout and one retry. The three JSON helpers share the same
 * steps: log the call, parse the params string into a body, build a SpriteJsonObjectRequest and
 * add it to the queue. They differ only in how replies and errors reach the caller.
 * makeJsonObjectRequest unwraps status/data envelopes and turns 400 error bodies into
 * SpriteException through packToSpriteException, while the other two pass replies and Volley
 * errors on largely unchanged. A static UserPF instance is held here and given a Context by
 * initConnection.
 */
package com.teldevio.home.serverAPI;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldevio.home.app.UserPF;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.utils.LogTag;
import com.teldevio.home.utils.SpriteJsonObjectRequest;
import com.teldevio.home.utils.VolleyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection {

    /**
     * Shared static instance; initConnection is the place in this class that hands it a Context.
     */
    public static final UserPF UserPF = new UserPF();

    public static void initConnection(Context context) {
        UserPF.init(context);
    }

    /**
     * Expects an envelope reply: the listener is called only when "status" equals "OK", and it
     * gets the "data" object if there is one, else the whole reply. A null reply, or one with any
     * other status, reaches neither listener. Errors pass through packToSpriteException, so the
     * error listener may receive a SpriteException instead of the raw VolleyError.
     */
    public static void makeJsonObjectRequest(final int method, final String url, final String params,
                                             final Response.Listener<JSONObject> listener,
                                             final Response.ErrorListener errorListener) {
        Log.i(LogTag.SERVER_CONNECTION, "Accessing " + url + " with method " + method + " params: " + params);
        // A null or empty params string, or one that fails to parse as JSON, leaves the body null,
        // and the request is still sent.
        JSONObject jParams = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                jParams = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest jsonObjectRequest = new SpriteJsonObjectRequest(method, url, jParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Log.e(LogTag.SERVER_CONNECTION, "exception happened in server");
                    return;
                }
                Log.i(LogTag.SERVER_CONNECTION, "Get response for " + url + " : " + response);
                if (response.optString("status", "").equals("OK")) {
                    if (listener != null) {
                        // optJSONObject returns null when "data" is missing or is not an object,
                        // so {"status":"OK","data":[1]} hands the listener the whole envelope.
                        JSONObject res = response.optJSONObject("data");
                        if (res == null) {
                            listener.onResponse(response);
                        } else {
                            listener.onResponse(res);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(LogTag.SERVER_CONNECTION, "Get error for " + url + " : " + volleyError.getMessage());
                volleyError.printStackTrace();
                if (errorListener != null) {
                    errorListener.onErrorResponse(packToSpriteException(volleyError));
                }
            }
        });
        // A 20000 ms timeout, one retry and a backoff multiplier of 1: Volley adds the timeout
        // times the multiplier on each retry, so the second attempt waits up to 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        VolleyUtil.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Passes any non-null reply to the listener without reading its status or data fields. Errors
     * reach the error listener as raw VolleyErrors, without the SpriteException conversion.
     */
    public static void makeNoCheckDataTypeRequest(final int method, final String url, final String params,
                                            final Response.Listener<JSONObject> listener,
                                            final Response.ErrorListener errorListener) {
        Log.i(LogTag.SERVER_CONNECTION, "Accessing " + url + " with method " + method + " params: " + params);
        JSONObject jParams = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                jParams = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest jsonObjectRequest = new SpriteJsonObjectRequest(method, url, jParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    // A null reply is reported to the error listener with a null argument rather
                    // than a VolleyError.
                    errorListener.onErrorResponse(null);
                    return;
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(LogTag.SERVER_CONNECTION, "Get error for " + url + " : " + volleyError.getMessage());
                volleyError.printStackTrace();
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        VolleyUtil.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Works like makeNoCheckDataTypeRequest, but the reply, even a null one, is logged and handed
     * to the listener as is, and both listeners may be null.
     */
    public static void makeDeviceOrSensorRequest(final int method, final String url, final String params,
                                                 final Response.Listener<JSONObject> listener,
                                                 final Response.ErrorListener errorListener) {
        Log.i(LogTag.SERVER_CONNECTION, "Accessing " + url + " with method " + method + " params: " + params);
        JSONObject jParams = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                jParams = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest jsonObjectRequest = new SpriteJsonObjectRequest(method, url, jParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(LogTag.SERVER_CONNECTION, "Get response for " + url + " : " + response);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(LogTag.SERVER_CONNECTION, "Get error for " + url + " : " + volleyError.getMessage());
                volleyError.printStackTrace();
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        VolleyUtil.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends one file, described by a single FileBean tagged application/octet-stream and "update",
     * through a PostUploadRequest. Results go only to responseListener, and no retry policy is set
     * here.
     */
    public static void uploadFile(File file, String url, PostUploadRequest.ResponseListener responseListener) {
        List<FileBean> fileBeans = new ArrayList<>(1);
        fileBeans.add(new FileBean(file, "application/octet-stream", "update"));
        PostUploadRequest uploadRequest = new PostUploadRequest(url, fileBeans, responseListener);
        VolleyUtil.getRequestQueue().add(uploadRequest);
    }

    /**
     * Turns a Volley error into a SpriteException when the server answered 400 with a JSON body
     * whose "status" is "ERROR" and whose "errors" array is not empty. In every other case the
     * original error is returned, so callers must handle both types. A missing networkResponse
     * counts as status 0, and its body is never parsed.
     */
    public static VolleyError packToSpriteException(VolleyError volleyError) {
        int statusCode = 0;
        if (volleyError.networkResponse != null) {
            statusCode = volleyError.networkResponse.statusCode;
        }
        JSONObject responseJson = null;
        if (statusCode == 400) {
            try {
                responseJson = new JSONObject(new String(volleyError.networkResponse.data));
            } catch (JSONException e) {
                //do nothing;
            }
        }
        SpriteException spriteException = null;
        if (responseJson == null) {
            Log.e(LogTag.SERVER_CONNECTION, "exception happened in server");
        } else {
            Log.i(LogTag.SERVER_CONNECTION, "Get error response: " + responseJson);
            if (responseJson.optString("status", "").equals("ERROR")) {
                JSONArray errors = responseJson.optJSONArray("errors");
                if (errors == null) {
                    errors = new JSONArray();
                }
                // A single error keeps its code and message. Several errors are merged into one
                // message with each preceded by a space, so messages "a" and "b" give " a b", and
                // the codes are dropped. An empty array leaves spriteException null.
                if (errors.length() == 1) {
                    JSONObject errJson = errors.optJSONObject(0);
                    int code = errJson.optInt("code");
                    String message = errJson.optString("message");
                    spriteException = new SpriteException(code, message);
                } else if (errors.length() > 1) {
                    String error = "";
                    for (int i = 0; i < errors.length(); i++) {
                        error += " " + errors.optJSONObject(i).optString("message");
                    }
                    spriteException = new SpriteException(error);
                }
            }
        }
        if (spriteException != null) {
            return spriteException;
        }
        return volleyError;
    }
}
