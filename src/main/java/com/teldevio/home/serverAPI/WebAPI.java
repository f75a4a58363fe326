/*
 * Static client for the app's REST backend. Most public methods build a JSON body or a query URL,
 * send it through ServerConnection with Volley listeners, and turn the JSON reply into spriteData
 * objects or a Void completion. Most mutating calls keep the shared Cache in step. updateItem and
 * destroyItem change Cache before the request and roll it back on error, addItem adds the server's
 * copy after success, and several calls finish by reloading the whole index through loadIndex.
 * Many URLs are scoped to CurrentDeviceGroup.getCurrent(), so a current group must be set before
 * those calls, and initServerAPI sets up ServerConnection once.
 */
package com.teldevio.home.serverAPI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.exception.SysException;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.Country;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.CustomizedEstimation;
import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Notification;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.PlantType;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Rainfall;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.spriteData.RestrictionStatus;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorData;
import com.teldevio.home.spriteData.SensorVersion;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Statistic;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.WeatherConstraint;
import com.teldevio.home.spriteData.ZipcodeInfo;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.LogTag;
import com.teldevio.home.utils.MyExecutorService;
import com.teldevio.home.utils.NetStateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAPI {
    private static final String TAG = "WebAPI";
    /**
     * Version path segment placed after SpriteConfig.apiDomain in app endpoint URLs; the sensor
     * update, weather and host-check builders at the end do not use it.
     */
    private static String homeDomain = "app/v1" ;
    private static long deltaTime;
    private static boolean synced;
    /**
     * Set by initServerAPI before it calls ServerConnection.initConnection, so only the first call
     * initializes; it is package-private, so other classes in this package can read or reset it.
     */
    static boolean connectionInited = false;

    /**
     * Later calls do nothing, and their context argument is ignored.
     */
    public static void initServerAPI(Context context) {
        if (!connectionInited) {
            connectionInited = true;
            ServerConnection.initConnection(context);
        }
    }

    /**
     * Posts the credentials, stores the returned access token and expiry through
     * ServerConnection.UserPF, then reloads the default index before reporting success. The
     * listener gets an UpdateResult parsed from the login reply itself, not from the index. A
     * failure of either the login request or the index load reaches errorListener, and in that
     * case listener is never called.
     */
    public static void login(String name, String password, String version,
                             Response.Listener<UpdateResult> listener, Response.ErrorListener errorListener) {
        // A JSONException is only printed; the request is still sent with whatever fields were put
        // before it.
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("password", password);
            // The same SpriteConfig.source value is sent as app_type by addToken.
            body.put("source", SpriteConfig.source);
            body.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // save access token
                Log.i(TAG, response +"");
                // optString returns an empty string when access_token is absent, and that empty
                // value is saved as the token.
                String accessToken = response.optString("access_token") ;
                ServerConnection.UserPF.saveAccessToken(accessToken) ;
                // save expires date
                Integer expiresIn   = response.optInt("expires_in");
                Date now = new Date() ;
                Date expiresDate = DateStringUtil.getTimePastSeconds(now, expiresIn) ;
                // The expiry is stored as a "yyyy-MM-dd HH:mm:ss" string computed from now and
                // expires_in by DateStringUtil.getTimePastSeconds.
                ServerConnection.UserPF.saveExpiresDate(DateStringUtil.getDateString("yyyy-MM-dd HH:mm:ss", expiresDate));
                // load device list
                loadIndex(-1, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void nothing) {
                        // This runs only after loadIndex has put the index into Cache, so the
                        // caller sees a filled cache when it is told of success; response is the
                        // captured login reply.
                        if (response != null)
                            listener.onResponse(UpdateResult.fromJson(response.toString()));
                    }
                }, errorListener);
            }
        };

        // POST with the body as a JSON string; the parsed reply goes to responseListener and any
        // failure goes straight to errorListener.
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, loginURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Creates an account and hands the caller a User parsed from the whole reply; unlike login, it
     * stores no token and loads no index.
     */
    public static void signup(String name, String password, String email,
                             Response.Listener<User> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("password", password);
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                User user = User.fromJson(response.toString());
                if (listener != null)
                    listener.onResponse(user);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, signupURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Sends only the account name to the recover endpoint; the reply body is ignored, and the
     * listener gets null on any successful response.
     */
    public static void resetPassword(String name,
                              Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, recoverURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Fetches the index for one group, or the default index when the id is not positive. It loads
     * the index into Cache off the delivering thread, then calls listener with null back on that
     * thread. Cache.load always finishes before listener runs, which login, updateUserProfile,
     * addDevice, destroyDevice, updatePhoto and addSensor rely on when they chain through here.
     * Request errors go straight to errorListener.
     */
    public static void loadIndex(int selectedDeviceGroupID, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A Handler built with no Looper argument binds to the current thread's Looper.
                // Creating it inside onResponse makes it post back to the thread that delivered
                // the reply.
                Handler uiHandler = new Handler() {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        super.handleMessage(inputMessage);
                        if (inputMessage.what == 1) {
                            if(listener != null)
                                listener.onResponse(null);
                        }
                    }
                };
                // Cache.load runs on MyExecutorService so that parsing the index does not block
                // the delivering thread.
                MyExecutorService.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // load data to cache
                        Cache.load(response);
                        // Message code 1 is the only one handleMessage acts on. It is sent after
                        // Cache.load returns, so the listener sees a fully loaded cache.
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        };

        // GET with no body; the group id only changes the path, as indexURL shows.
        ServerConnection.makeJsonObjectRequest(Request.Method.GET, indexURL(selectedDeviceGroupID), null, responseListener, errorListener);
    }

    /**
     * Fetches the seven-day daily summary for a weather station id from the weather host. The data
     * is discarded, and only success or failure reaches the caller.
     */
    public static void checkPWSWeatherInfo(String stationid, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = response -> {
                if(listener != null)
                    listener.onResponse(null);
            };

        // makeNoCheckDataTypeRequest is used here instead of makeJsonObjectRequest, because this
        // reply comes from the external weather host.
        ServerConnection.makeNoCheckDataTypeRequest(Request.Method.GET, checkPWSInfoURL(stationid), null, responseListener, errorListener);
    }

    /**
     * Returns whatever NetStateUtils.ping reports for a fixed host name; the result comes back
     * directly rather than through a listener.
     */
    public static boolean checkGoogleHttpUrl() {
        return NetStateUtils.ping(checkGoogleHttpURL());
    }

    /**
     * Same check as checkGoogleHttpUrl against a second fixed host name.
     */
    public static boolean checkBaiduHttpUrl() {
        return NetStateUtils.ping(checkBaiduHttpURL());
    }

    /**
     * GETs the backend test endpoint; success only means ServerConnection accepted a reply, and
     * the reply itself is ignored.
     */
    public static void checkServerHttps(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = response -> {
            if(listener != null)
                listener.onResponse(null);
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, checkServerURL(), null, responseListener, errorListener);
    }

    /**
     * Posts only the settings that are non-null, each enum sent in its string form. When something
     * was sent, the listener is fired through loadIndex for the current group, or -1 with no
     * current group, so the cache reflects the new unit or language. With both arguments null, an
     * empty object is still posted and the listener is called directly.
     */
    public static void updateUserProfile(User.Unit unit, User.Language language,
                                         Response.Listener<Void> listener,
                                         Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            if(unit != null)
                body.put("unit", unit);
            if(language != null)
                body.put("lang", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if((unit != null) || (language != null))
                    loadIndex(CurrentDeviceGroup.getCurrent() != null? CurrentDeviceGroup.getCurrent().id : -1, listener, errorListener);
                else {
                    if(listener != null)
                        listener.onResponse(null);
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, profileURL(), body.toString(), responseListener, errorListener);
    }

    // update user's password
    public static void updateUserPassword(String password, String newpassword,
                                   Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Sends the current and new password together; no cache change follows, and success just
        // calls the listener.
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
            body.put("new_password", newpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, passwordURL(), body.toString(), responseListener, errorListener);
    }

    // update user's email
    public static void updateUserEmail(String password, String email,
                                       Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // password is always sent; email is left out of the body when it is null or empty.
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
            if (!TextUtils.isEmpty(email))
                body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The cached User is edited in place and written back through Cache.update, so
                // later Cache.getUser calls see the new address without an index reload.
                if (email != null) {
                    User user = Cache.getUser();
                    user.email = email;
                    Cache.update(DBTypes.USER, user);
                }
                if (listener != null)
                    listener.onResponse(null);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, emailURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Goes through updateItem, so the group must already be in Cache, and only the fields that
     * differ from the cached copy are sent.
     */
    public static void updateCurrentDeviceGroup(CurrentDeviceGroup item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.CURRENT_DEVICE_GROUP, item, listener, errorListener);
    }

    /**
     * Posts only the status to the group's status endpoint; unlike updateCurrentDeviceGroup, it
     * leaves Cache unchanged.
     */
    public static void updateCurrentDeviceGroupStatus(CurrentDeviceGroup group, Device.DeviceStatus status, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        // The group object supplies only its id for the path.
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, updateGroupStatusURL(group.id), body.toString(), responseListener, errorListener);
    }

    /**
     * Adds the device through addItem, which puts the server's copy into Cache, then reloads the
     * index for that device's group before reporting. The listener gets the Device parsed from the
     * add reply, not an object from the reloaded index.
     */
    public static void addDevice(Device device, Response.Listener<Device> listener, Response.ErrorListener errorListener) {
        Response.Listener<DBData> responseListener = new Response.Listener<DBData>() {
            @Override
            public void onResponse(DBData dbData) {
                Device newDevice = (Device)dbData;
                Response.Listener<Void> refreshIndexListener = new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if (listener != null)
                            listener.onResponse(newDevice);
                    }
                };
                loadIndex(newDevice.group_id, refreshIndexListener, errorListener);
            }
        };
        // This list is what addItem passes to excludedFilter when it builds the POST body; it is
        // set on the caller's own device object.
        device.setFilterList(new String[]{"name", "zone_num", "serial", "category", "model", "version", "sw_version", "group_id", "group_type", "setting"});
        addItem(DBTypes.DEVICE, device, responseListener, errorListener);
    }

    public static void updateDevice(Device device, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.DEVICE, device, listener, errorListener);
    }

    /**
     * Deletes through destroyItem, which removes the device from Cache before the request. On
     * success it reloads the index for the current group while any device remains, or the default
     * index once Device.get() is empty. The caller's listener is fired by that loadIndex, so its
     * errors also reach errorListener.
     */
    public static void destroyDevice(Device item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<Void> responseListener = new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if(Device.get().size() > 0)
                    loadIndex(CurrentDeviceGroup.getCurrent().id, listener, errorListener);
                else {
                    loadIndex(-1, listener, errorListener);
                }
            }
        };
        // body is null, so the delete URL carries no query string.
        destroyItem(DBTypes.DEVICE, item, null, responseListener, errorListener);
    }

    /**
     * Posts the Rainfall's toString() output as the body to the current group's rains endpoint;
     * nothing is cached from the reply.
     */
    public static void addRainfallConstraint(Rainfall rainfall,
                                             Response.Listener<Void> listener,
                                             Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, rainfullURL(), rainfall.toString(), responseListener, errorListener);
    }

    /**
     * The share body keeps only email and relationship, and itemsURL routes SHARE adds to the
     * current group's share endpoint instead of a plural_key path.
     */
    public static void addShare(Share item, Response.Listener<Share> listener, Response.ErrorListener errorListener) {
        item.setFilterList(new String[] {"email", "relationship"});
        // listener is called without a null check, so callers must pass one; addItem has already
        // added the share to Cache by this point.
        addItem(DBTypes.SHARE, item, dbData -> {
            listener.onResponse((Share)dbData);
        }, errorListener);
    }

    /**
     * Cache removal before the DELETE, and the rollback on failure, follow destroyItem.
     */
    public static void destroyShare(Share item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        destroyItem(DBTypes.SHARE, item, null, listener, errorListener);
    }

    /**
     * Diff-based PUT through updateItem; the zone must already be cached.
     */
    public static void updateZone(Zone item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.ZONE, item, listener, errorListener);
    }

    /**
     * Fetches a zone's estimation model and parses the reply's model object. A reply without model
     * becomes a VolleyError for errorListener instead of reaching listener.
     */
    public static void getCustomizedResult(Zone zone, Response.Listener<CustomizedEstimation> listener,
                                           Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CustomizedEstimation result = CustomizedEstimation.fromJson(response.getJSONObject("model").toString());
                    if (listener != null)
                        listener.onResponse(result);
                } catch (JSONException e) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("WebAPI::zoneModel, " + e.getMessage()));
                }
            }
        };

        // The default URL carries only the recipe name; for the CUSTOMIZED recipe, the zone's AD,
        // RL and PR values are added as query parameters.
        String url =  getDefaultEstimationURL(zone);
        if (zone.recipe == Zone.Recipe.CUSTOMIZED)
            url = getCustomizedEstimationURL(zone);

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
    }

    // update the photo of a zone
    public static void updatePhoto(String photo, int zoneID,
                                   Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // The photo string is placed in the body unchanged.
            body.put("photo", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The current group is read when the reply arrives, not when the call was made,
                // and must be non-null then.
                CurrentDeviceGroup curGroup = CurrentDeviceGroup.getCurrent();
                Response.Listener<Void> refreshIndexListener = new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if(listener != null)
                            listener.onResponse(null);
                    }
                };
                // After the index reload the caller's listener runs; this path makes no other
                // change to Cache.
                loadIndex(curGroup.id, refreshIndexListener, errorListener);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, updateZonePhotoURL(zoneID), body.toString(), responseListener, errorListener);
    }

    /**
     * Fetches the current group's schedules, loads them into Cache and marks the schedule list
     * valid; skipSchedule, cancelSkipSchedule, rainDelay, startWaterNow and stopWaterNow clear
     * that flag.
     */
    public static void getSchedules(Response.Listener<Void> listener, final  Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All the work sits inside this check, so with a null listener the reply is
                // dropped and Cache is left as it was.
                if (listener != null) {
                    try {
                        Cache.validSchedule = true;
                        Cache.loadSchedules(response.getJSONArray("schedules"));
                        listener.onResponse(null);
                    } catch (JSONException e) {
                        Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the schedule. " + e.getMessage());
                        if (errorListener != null)
                            errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                    }
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, schedulesURL(), null, responseListener, errorListener);
    }

    /**
     * Same pattern as getSchedules, applied to the events array and the validEvent flag, which
     * skipSchedule, cancelSkipSchedule and rainDelay clear.
     */
    public static void getEvents(Response.Listener<Void> listener, final  Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    try {
                        Cache.validEvent = true;
                        Cache.loadEvents(response.getJSONArray("events"));
                        listener.onResponse(null);
                    } catch (JSONException e) {
                        Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the event. " + e.getMessage());
                        if (errorListener != null)
                            errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                    }
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, eventsURL(), null, responseListener, errorListener);
    }

    /**
     * Queries statistics for the current group and returns a Statistic parsed from the whole
     * reply; nothing is cached. The scope, dates, period and data types all travel in the query
     * string built by statisticsURL.
     */
    public static void getStatistics(Statistic.DataScope scope, int scope_id, Date start_date, Date end_date, Statistic.DataPeriod period,
                                           String[] data_type, Response.Listener<Statistic> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    Statistic result = Statistic.fromJson(response.toString());
                    listener.onResponse(result);
                }
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.GET, statisticsURL(scope, scope_id, start_date, end_date, period, data_type), null, responseListener, errorListener);
    }

    /**
     * Returns the sensor's readings between two dates, parsed from the sensor_data array; the list
     * is only delivered, never cached.
     */
    public static void getSensorData(int sensor_id, Date start_date, Date end_date, Response.Listener<List<SensorData>> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        List<SensorData> result = SensorData.fromJsonArray(response.getJSONArray("sensor_data"));
                        listener.onResponse(result);
                    }
                } catch (JSONException e) {
                    Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the sensor data. " + e.getMessage());
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                }
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.GET, sensorDataURL(sensor_id, start_date, end_date), null, responseListener, errorListener);
    }

    /**
     * Creates a program through addItem; listener, called without a null check, gets the server's
     * copy, which is already in Cache.
     */
    public static void addProgram(Program program, Response.Listener<Program> listener, Response.ErrorListener errorListener) {
        Response.Listener<DBData> responseListener = new Response.Listener<DBData>() {
            @Override
            public void onResponse(DBData dbData) {
                listener.onResponse((Program)dbData);
            }
        };
        addItem(DBTypes.PROGRAM, program, responseListener, errorListener);
    }

    /**
     * Only the fields that differ from the cached program are sent, and the cached copy is
     * restored if the PUT fails.
     */
    public static void updateProgram(Program program, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.PROGRAM, program, listener, errorListener);
    }

    /**
     * Removes the program from Cache before the DELETE and reinserts it at the same index if the
     * request fails.
     */
    public static void destroyProgram(Program program, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        destroyItem(DBTypes.PROGRAM, program, null, listener, errorListener);
    }

    /**
     * Same wiring as addProgram, keyed by DBTypes.CONSTRAINT; listener must be non-null.
     */
    public static void addConstraint(Constraint constraint, Response.Listener<Constraint> listener, Response.ErrorListener errorListener) {
        Response.Listener<DBData> responseListener = new Response.Listener<DBData>() {
            @Override
            public void onResponse(DBData dbData) {
                listener.onResponse((Constraint)dbData);
            }
        };
        addItem(DBTypes.CONSTRAINT, constraint, responseListener, errorListener);
    }

    public static void updateConstraint(Constraint constraint, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.CONSTRAINT, constraint, listener, errorListener);
    }

    public static void destroyConstraint(Constraint constraint, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        destroyItem(DBTypes.CONSTRAINT, constraint, null, listener, errorListener);
    }

    /**
     * Same add, update and destroy wiring as Program and Constraint, keyed by
     * DBTypes.WEATHER_CONSTRAINT.
     */
    public static void addWeatherConstraint(WeatherConstraint item, Response.Listener<WeatherConstraint> listener, Response.ErrorListener errorListener) {
        Response.Listener<DBData> responseListener = new Response.Listener<DBData>() {
            @Override
            public void onResponse(DBData dbData) {
                listener.onResponse((WeatherConstraint)dbData);
            }
        };
        addItem(DBTypes.WEATHER_CONSTRAINT, item, responseListener, errorListener);
    }

    public static void updateWeatherConstraint(WeatherConstraint item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        updateItem(DBTypes.WEATHER_CONSTRAINT, item, listener, errorListener);
    }

    public static void destroyWeatherConstraint(WeatherConstraint item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        destroyItem(DBTypes.WEATHER_CONSTRAINT, item, null, listener, errorListener);
    }

    /**
     * Posts every regulation status and restriction status as one flat scopes array. Each
     * regulation is written into Cache only after the server accepts the batch.
     */
    public static void updateRegulationScopesBatch(List<Regulation> list, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        JSONObject body =new  JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            // Each regulation adds one entry plus one per restriction status. For example,
            // regulation 4 with restrictions 9 and 10 adds {regulation_id 4, status}, then {4, 9,
            // status} and {4, 10, status}: three entries in that order.
            for (Regulation item : list) {
                JSONObject jObj = new JSONObject();
                jObj.put("regulation_id", item.id);
                jObj.put("status", item.status);
                jArray.put(jObj);
                // restriction_status must be non-null for every regulation, because the loop
                // iterates it directly.
                for (RestrictionStatus rs : item.restriction_status) {
                    JSONObject jobjRs = new JSONObject();
                    jobjRs.put("regulation_id", item.id);
                    jobjRs.put("restriction_id", rs.restriction_id);
                    jobjRs.put("status", rs.status);
                    jArray.put(jobjRs);
                }
            }
            body.put("scopes", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cache is updated from the caller's objects, not from the reply.
                for (Regulation item : list) {
                    Cache.update(DBTypes.REGULATION, item);
                }
                if(listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, updateRegulationStatusURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Creates a sensor through addItem, then reloads the index for its group before handing the
     * new sensor to the listener; justNoBLE decides whether address is in the field list.
     */
    public static void addSensor(Sensor sensor, boolean justNoBLE, Response.Listener<Sensor> listener, Response.ErrorListener errorListener) {
        Response.Listener<DBData> responseListener = new Response.Listener<DBData>() {
            @Override
            public void onResponse(DBData dbData) {
                Sensor newSensor = (Sensor)dbData;
                Response.Listener<Void> refreshIndexListener = new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void dbData) {
                        if (listener != null)
                            listener.onResponse(newSensor);
                    }
                };
                loadIndex(newSensor.group_id, refreshIndexListener, errorListener);
            }
        };
        // When justNoBLE is true, address joins the field list; otherwise the same seven fields
        // are sent without it.
        if(justNoBLE)
            sensor.setFilterList(new String[]{"name", "serial", "model", "version", "sw_version", "zones", "master_zone", "address"});
        else
            sensor.setFilterList(new String[]{"name", "serial", "model", "version", "sw_version", "zones", "master_zone"});
        addItem(DBTypes.SENSOR, sensor, responseListener, errorListener);
    }

    public static void updateSensor(Sensor sensor,
                                  Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Diff-based PUT with optimistic cache write and rollback, as in updateItem.
        updateItem(DBTypes.SENSOR, sensor, listener, errorListener);
    }

    public static void destroySensor(Sensor sensor, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Cache removal and restore-on-failure follow destroyItem.
        destroyItem(DBTypes.SENSOR, sensor, null, listener, errorListener);
    }

    /**
     * Sends a DELETE to the sensor's reset_sl endpoint and leaves Cache unchanged on success. The
     * sensor must already be in Cache. Otherwise errorListener, which must then be non-null, gets
     * a NonExistError DataException, and no request is made.
     */
    public static void sensorResetSelfLearning(Sensor sensor, Response.Listener<Void> listener,final Response.ErrorListener errorListener) {
        if (Cache.findPos(DBTypes.SENSOR, sensor) < 0) {
            Log.e(TAG, "resetItem, Item to be reset doesn't exist");
            errorListener.onErrorResponse(new DataException(DataException.DataError.NonExistError, 1, "Item to be reset doesn't exist"));
            return;
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, resetSelfLearningURL(DBTypes.SENSOR, sensor.id), null, responseListener, errorListener);
    }

    /**
     * Fetches the notifications array and delivers it without caching.
     */
    public static void getNotifications(Response.Listener<List<Notification>> listener,
                                        Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        List<Notification> result = Notification.fromJsonArray(response.getJSONArray("notifications"));
                        listener.onResponse(result);
                    }
                } catch (JSONException e) {
                    Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the notification. " + e.getMessage());
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, notificationsURL(), null, responseListener, errorListener);
    }

    /**
     * Posts the notification's current status field to its per-id read endpoint; Cache is not
     * touched.
     */
    public static void updateNotification(Notification notification, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", notification.status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, updateNotificationStatusURL(notification.id), body.toString(), responseListener, errorListener);
    }

    /**
     * Sends the DELETE directly instead of through destroyItem, so the notification need not be in
     * Cache, and nothing is removed from or restored to it.
     */
    public static void destroyNotification(Notification item, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, itemURL(DBTypes.NOTIFICATION, item.id), null, responseListener, errorListener);
    }

    /**
     * POSTs with no body to notifications/read.json; the reply is ignored.
     */
    public static void readAllNotification(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, readAllNotificationURL(), null, responseListener, errorListener);
    }

    /**
     * Parses the countries array and delivers it without caching; a reply missing that array goes
     * to errorListener.
     */
    public static void getCountries(Response.Listener<List<Country>> listener, final  Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        List<Country> result = Country.fromJsonArray(response.getJSONArray("countries"));
                        listener.onResponse(result);
                    }
                } catch (JSONException e) {
                    Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the country. " + e.getMessage());
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, countriesURL(), null, responseListener, errorListener);
    }


    /**
     * Builds a no_water request whose scope depends on scope. SCHEDULE narrows to one zone, one
     * date and the schedule's local start and end times. ZONE covers that zone for the whole date,
     * and any other scope covers the current group for the date. All three post to the current
     * group's no_water endpoint, and on success they mark the cached schedules and events invalid.
     */
    public static void skipSchedule(Schedule schedule, Schedule.ScheduleSkipType scope,
                    Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // A single schedule is sent with scope_type ZONE, not SCHEDULE; the start_time and
            // end_time fields, formatted as HH:mm:ss, are what narrow it.
            if (scope == Schedule.ScheduleSkipType.SCHEDULE) {
                body.put("scope_type", Schedule.ScheduleSkipType.ZONE);
                body.put("scope_id", schedule.zone_id) ;
                body.put("date", DateStringUtil.getDateString("yyyy-MM-dd", schedule.local_date));
                body.put("start_time", DateStringUtil.getDateString("HH:mm:ss", schedule.local_start_time));
                body.put("end_time", DateStringUtil.getDateString("HH:mm:ss", schedule.local_end_time));
            } else if (scope == Schedule.ScheduleSkipType.ZONE) {
                body.put("scope_type", scope);
                body.put("scope_id", schedule.zone_id);
                body.put("date", DateStringUtil.getDateString("yyyy-MM-dd", schedule.local_date));
            } else {
                // CurrentDeviceGroup.getCurrent() must be non-null here; the schedule supplies
                // only the date.
                body.put("scope_type", scope);
                body.put("scope_id", CurrentDeviceGroup.getCurrent().id);
                body.put("date", DateStringUtil.getDateString("yyyy-MM-dd", schedule.local_date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both lists can change on the server, so both validity flags are cleared;
                // getSchedules or getEvents sets its flag again after its next load.
                Cache.validSchedule = false;
                Cache.validEvent = false;
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, skipScheduleURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Removes a skip through the group's no_water endpoint; cancelSkipScheduleURL negates
     * scheduleId into the cid parameter.
     */
    public static void cancelSkipSchedule(int scheduleId,  Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Cache.validSchedule = false;
                Cache.validEvent = false;
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, cancelSkipScheduleURL(scheduleId), null, responseListener, errorListener);
    }

    // Rain Delay
    public static void rainDelay(Date startDate, int days,
                                        Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        // A rain delay is a GROUP-scope no_water entry for the current group, starting at
        // startDate and spanning days. It reuses skipScheduleURL and the same cache invalidation.
        JSONObject body = new JSONObject();
        try {
            body.put("scope_type", Schedule.ScheduleSkipType.GROUP);
            body.put("scope_id", CurrentDeviceGroup.getCurrent().id);
            body.put("date", DateStringUtil.getDateString("yyyy-MM-dd", startDate));
            body.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Cache.validSchedule = false;
                Cache.validEvent = false;
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, skipScheduleURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * Starts watering the given zones now. Zones and durations are matched by index, delay is sent
     * as given, and the reply's schedules come back as an array. Only validSchedule is cleared on
     * success; event validity is left as it is.
     */
    public static void startWaterNow(int[] zoneIds, int[] durations, int delay,
                                     Response.Listener<Schedule[]> listener, final Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray zoneIdsArray    = new JSONArray();
            JSONArray durationsArray = new JSONArray();
            // The loop runs over zoneIds.length, so a shorter durations array throws
            // ArrayIndexOutOfBoundsException before any request is made, and extra durations are
            // dropped. For example, zoneIds {3,5} with durations {600,300} sends zones [3,5] and
            // durations [600,300].
            for (int i = 0; i < zoneIds.length; i++) {
                zoneIdsArray.put(zoneIds[i]);
                durationsArray.put(durations[i]);
            }
            body.put("zones", zoneIdsArray);
            body.put("durations", durationsArray);
            body.put("delay", delay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The schedules are read from the array under the key that
                    // DBTypes.SCHEDULE.plural_key() returns.
                    List<Schedule> result = Schedule.fromJsonArray(response.getJSONArray(DBTypes.SCHEDULE.plural_key()));
                    Cache.validSchedule = false;
                    if (listener != null)
                        listener.onResponse(result.toArray(new Schedule[0]));
                } catch (JSONException e) {
                    Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the schedule. " + e.getMessage());
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, waterNowURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * DELETE on the same waternow URL as startWaterNow, for the group that is current at call
     * time.
     */
    public static void stopWaterNow(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Cache.validSchedule = false;
                if(listener != null)
                    listener.onResponse(null);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, waterNowURL(), null, responseListener, errorListener);
    }

    /**
     * Obtains the Firebase instance ID token asynchronously, then posts the log data to a URL
     * built from that token. Only a success listener is registered. If obtaining the ID fails, or
     * the token is empty, no request is made, and neither listener nor errorListener is ever
     * called.
     */
    public static void reportLog(String data, String version, Response.Listener<Void> listener,
                                 Response.ErrorListener errorListener) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("version", version);
                            body.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (listener != null)
                                    listener.onResponse(null);
                            }
                        };

                        // The token is the path segment under phones/, the same place
                        // destroyTokenURL uses.
                        ServerConnection.makeJsonObjectRequest(Request.Method.POST, reportLogURL(token), body.toString(), responseListener, errorListener);
                    }
                });
    }

    /**
     * Registers the token with phones.json, sending SpriteConfig.source as app_type; destroyToken
     * removes it by the same token string.
     */
    public static void addToken(String token, Response.Listener<Void> listener,
                                                Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_type", SpriteConfig.source);
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.POST, tokenURL(), body.toString(), responseListener, errorListener);
    }

    /**
     * The token string forms the path segment under phones/, and the reply is ignored.
     */
    public static void destroyToken(String token, Response.Listener<Void> listener,
                                    Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, destroyTokenURL(token), null, responseListener, errorListener);
    }

    /**
     * Looks up a zipcode for a country and returns the zipcode_info object; a reply missing that
     * object goes to errorListener.
     */
    public static void getZipcodeInfo(String zipcode, String country,
                                        Response.Listener<ZipcodeInfo> listener, final Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // extract json object from response.
                    JSONObject zipcodeInfoJson = response.getJSONObject("zipcode_info");
                    if(listener != null)
                        listener.onResponse(ZipcodeInfo.fromJson(zipcodeInfoJson.toString()));
                } catch (JSONException e) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("Failed to parse JSON with exception:" + e.toString()));
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, zipcodeInfoURL(zipcode, country), null,
                                                        responseListener, errorListener);
    }

    /**
     * Posts the caller's ZipcodeInfo as JSON and returns the server's version, parsed from the
     * whole reply rather than from a zipcode_info wrapper as in getZipcodeInfo.
     */
    public static void addZipcodeInfo(ZipcodeInfo zipcodeInfo, Response.Listener<ZipcodeInfo> listener,
                                      Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    ZipcodeInfo zipcodeinfo = ZipcodeInfo.fromJson(response.toString());
                    if(listener != null)
                        listener.onResponse(zipcodeinfo);
            }
        };
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, addZipcodeInfoURL(), zipcodeInfo.toJson(), responseListener, errorListener);
    }

    /**
     * Serves plants from PlantsCache when it is valid; otherwise it fetches them, stores them in
     * PlantsCache and delivers them. The cached branch calls listener synchronously with whatever
     * list was stored last, without applying typeFilter or name.
     */
    public static void getPlantList(final  PlantType typeFilter, final  String name, Response.Listener<List<Plant>> listener,
                                final  Response.ErrorListener errorListener) {
        if (PlantsCache.valid) {
            listener.onResponse(PlantsCache.getCachePlants());
        }
        else {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (listener != null) {
                            List<Plant> allPlants = Plant.fromJsonArray(response.getJSONArray("plants"));
                            // PlantsCache is filled only when a listener exists, because the whole
                            // parse sits inside that check.
                            PlantsCache.setDBData(allPlants);
                            listener.onResponse(allPlants);
                        }
                    } catch (JSONException e) {
                        Log.e(LogTag.MISC_CONTROLLER, "Exception received while passing JSON array to objects. Please debug the plant. " + e.getMessage());
                        if (errorListener != null)
                            errorListener.onErrorResponse(new VolleyError("Failed to parse JSON Array with exception:" + e.toString()));
                    }
                }
            };

            // name fills plantsURL's language parameter, so it travels as ?language=; typeFilter
            // adds a category parameter unless it is null or ALL.
            ServerConnection.makeJsonObjectRequest(Request.Method.GET, plantsURL(typeFilter, name), null, responseListener, errorListener);
        }
    }

    /**
     * Fetches one plant in the given language and parses the reply's plant object; a missing
     * object becomes a VolleyError prefixed WebAPI::getPlant.
     */
    public static void getPlantDetails(int plantId, String language,
                                       Response.Listener<Plant> listener,
                                       Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Plant result = Plant.fromJson(response.getJSONObject("plant").toString());
                    if (listener != null)
                        listener.onResponse(result);
                } catch (JSONException e) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("WebAPI::getPlant, " + e.getMessage()));
                }
            }
        };

        ServerConnection.makeJsonObjectRequest(Request.Method.GET, plantURL(plantId, language), null, responseListener, errorListener);
    }

    /**
     * Asks the update endpoint about the sensor's serial and sw_version, and parses the reply's
     * data object into a SensorVersion. An empty or null sw_version fails at once with a
     * SpriteException, which must be a VolleyError subtype for onErrorResponse to accept it.
     */
    public static void sensorCheckUpdate(Sensor sensor, Response.Listener<SensorVersion> listener,
                                         Response.ErrorListener errorListener) {
        if(TextUtils.isEmpty(sensor.sw_version))
        {
            if(errorListener != null)
                errorListener.onErrorResponse(new SpriteException("software version is null"));
            return;
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SensorVersion result = SensorVersion.fromJson(response.getJSONObject("data").toString());
                    if (listener != null)
                        listener.onResponse(result);
                } catch (JSONException e) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("WebAPI::sensorUpdate, " + e.getMessage()));
                }
            }
        };

        String url = sensorCheckUpdateURL(sensor.serial, sensor.sw_version);
        // makeDeviceOrSensorRequest is used here, and the path sits under /hw/pls/v1 rather than
        // homeDomain.
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET, url, null, responseListener, errorListener);
    }

    /**
     * Shared create path. It validates the data, POSTs it filtered by its filterList to the type's
     * collection URL, then parses the object under the type's singular key, adds it to Cache and
     * passes it to listener. Nothing reaches Cache until the server replies, so unlike updateItem
     * and destroyItem there is nothing to roll back.
     */
    private static void addItem(final DBTypes type, final DBData data, final Response.Listener<DBData> listener, final Response.ErrorListener errorListener) {
        try {
            // validate() runs before any network work; a SpriteException is forwarded as is, and
            // any other exception is wrapped in an UnknownError SysException.
            data.validate();
        } catch (SpriteException e) {
            Log.e(TAG, "addItem, failed the validation with error" + e.description());
            if (errorListener != null)
                errorListener.onErrorResponse(e);
            return;
        }   catch (Exception e) {
            Log.e(TAG, "addItem, failed the validation with unknown error" + e);
            errorListener.onErrorResponse(new SysException(SysException.SysError.UnknownError, 2, "Get unexpected exception in AddItem:"+ e));
            return;
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply must wrap the object under type.singular_key(); without it, a
                    // VolleyError prefixed WebAPI::addItem reaches errorListener, and Cache is
                    // left unchanged.
                    JSONObject json = response.getJSONObject(type.singular_key());
                    // type.fromJson builds the concrete subtype, which the public add methods cast
                    // back, for example to Device in addDevice.
                    DBData result = type.fromJson(json);
                    // add item to local cache
                    Cache.add(type, result, -1);
                    if (listener != null)
                        listener.onResponse(result);
                } catch (JSONException e) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError("WebAPI::addItem, " + e.getMessage()));
                }
            }
        };

        // excludedFilter builds the body string from data and its filterList, which addDevice,
        // addShare and addSensor set beforehand; programs and constraints are sent with whatever
        // filterList they already hold.
        ServerConnection.makeJsonObjectRequest(Request.Method.POST, itemsURL(type), data.excludedFilter(data, data.filterList),
                responseListener, errorListener);
    }

    /**
     * Shared edit path: the item must be in Cache and pass validate(), and then only the fields
     * that differ from the cached copy are PUT. Cache is updated before the request, so readers
     * see the change at once, and the saved old copy is written back if the request fails.
     */
    private static void updateItem(final DBTypes type, final DBData item, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        // The position found here is reused below to fetch the cached copy.
        int pos = Cache.findPos(type, item);
        if(pos < 0 && errorListener != null ) {
            Log.e(TAG, "updateItem, Item to be updated doesn't exist");
            errorListener.onErrorResponse(new DataException(DataException.DataError.NonExistError, 1, "Item to be updated doesn't exist"));
            return;
        }

        try {
            item.validate();
        } catch (SpriteException e) {
            Log.e(TAG, "updateItem, failed the validation with error: " + e.description());
            if (errorListener != null)
                errorListener.onErrorResponse(e);
            return;
        }   catch (Exception e) {
            Log.e(TAG, "updateItem, failed the validation with unknown error: " + e);
            errorListener.onErrorResponse(new SysException(SysException.SysError.UnknownError, 3, "Get unexpected exception in updateItem:"+ e));
            return;
        }

        // Read before the Cache.update below, so old is the pre-edit entry that the rollback
        // writes back.
        DBData old = Cache.get(type, pos);
        // The PUT body is whatever toDiff produces against the cached copy; an empty result means
        // there is nothing to send.
        JSONObject json = item.toDiff(old);
        // No changes: the listener is told of success at once, no request is made and Cache is
        // left alone.
        if (json.length() == 0) {
            listener.onResponse(null) ;
            return ;
        }

        // Optimistic write, undone by errorResponseListener below.
        Cache.update(type, item) ;
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener != null)
                    listener.onResponse(null);
            }
        };

        Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // restore the item back
                Cache.update(type, old);
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        };

        // errorResponseListener is passed instead of the caller's errorListener, so the rollback
        // runs before the caller hears of the failure.
        ServerConnection.makeJsonObjectRequest(Request.Method.PUT, itemURL(type, item.id), json.toString(), responseListener, errorResponseListener);
        return ;
    }

    /**
     * Shared delete path: the item must be in Cache, is removed before the DELETE, and is
     * reinserted at its old position if the request fails. A non-null body is both turned into a
     * query string by itemURL and sent as the request body; every caller in this class passes
     * null.
     */
    private static void destroyItem(final DBTypes type, final DBData item, final String body, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        int pos = Cache.findPos(type, item);
        if(pos < 0) {
            Log.e(TAG, "destroyItem, Item to be deleted doesn't exist");
            // errorListener must be non-null when the item is missing.
            errorListener.onErrorResponse(new DataException(DataException.DataError.NonExistError, 2, "Item to be deleted doesn't exist"));
            return;
        }

        // The entry and its index pos are captured before removal, so the rollback can put the
        // same object back where it was.
        DBData old = Cache.get(type, pos);
        Cache.destroy(type, item) ;

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onResponse(null);
            }
        };

        Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // restore the item back
                Cache.add(type, old, pos);
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        };

        // The rollback listener wraps the caller's errorListener, so Cache is restored before the
        // caller is told.
        ServerConnection.makeJsonObjectRequest(Request.Method.DELETE, itemURL(type, item.id, body), body, responseListener, errorResponseListener);
        return;
    }

    private static String loginURL() {
        // All app endpoints share the prefix apiDomain + "/" + homeDomain, followed by the
        // endpoint path.
        return SpriteConfig.apiDomain + "/" + homeDomain +  "/login.json";
    }
    private static String signupURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain +  "/signup.json";
    }
    private static String recoverURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain +  "/recover.json";
    }

    private static String profileURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/profile.json";
    }

    private static String emailURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/email.json";
    }

    private static String passwordURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/password.json";
    }

    private static String tokenURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/phones.json";
    }

    private static String destroyTokenURL(String deviceToken) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/phones/" + deviceToken + ".json";
    }

    /**
     * Collection URL used by addItem for POSTs; SHARE goes to the current group's share endpoint,
     * and every other type goes to apiDomain/homeDomain/plural_key.json.
     */
    private static String itemsURL(DBTypes type) {
        return type == DBTypes.SHARE ? shareURL() :
                SpriteConfig.apiDomain + "/" + homeDomain +  "/" + type.plural_key() + ".json";
    }

    /**
     * Single-item URL: a plural key p and id 12 give .../app/v1/p/12.json; updateItem uses it for
     * PUT and destroyNotification for DELETE.
     */
    private static String itemURL(DBTypes type, int id) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/" + type.plural_key() + "/" + id + ".json";
    }

    private static String itemURL(DBTypes type, int id, String body) {
        // Trace for body {"a":1,"b":"x"}: replacing ':' with '=' and ',' with '&' gives
        // {"a"=1&"b"="x"}, and dropping quotes and braces leaves a=1&b=x. Keys and values must
        // therefore contain none of those characters. With a null body, s stays empty and the URL
        // ends in ".json?".
        String s = "";
        if (body != null) {
            // turn the JSON body into query parameters
            s = body.replace(":", "=").replace(",", "&").replace("\"", "").replace("{", "").replace("}", "");
        }
        // Shares are deleted through the current group's share endpoint, the share's id as ?id=.
        return type == DBTypes.SHARE ? shareURL() + "?id=" + id :
                SpriteConfig.apiDomain + "/" + homeDomain + "/" + type.plural_key() + "/" + id + ".json?" + s;
    }


    // Index URL: index URL with selected device group
    private static String indexURL(int selectedDeviceGroupID) {
        // Only positive ids pick a group; the -1 passed by login and destroyDevice, and 0, fall
        // back to the default index. For example, 7 gives .../groups/7/index.json.
        if (selectedDeviceGroupID > 0)
            return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + selectedDeviceGroupID + "/index.json";
        return SpriteConfig.apiDomain + "/" +  homeDomain + "/index.json" ;
    }

    private static String updateGroupStatusURL(int id) {
        return  SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/status.json";
    }

    // Water Now URL: /groups/{id}/waternow.json
    private static String waterNowURL() {
        // Read at call time, so the current group must be non-null; start and stop both target
        // whichever group is current then.
        int id =  CurrentDeviceGroup.getCurrent().id;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/waternow.json";
    }

    private static String updateZonePhotoURL(int zoneID) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/zones/" + zoneID + "/photo.json";
    }

    private static String getCustomizedEstimationURL(Zone zone) {
        // Values are appended as they are: zone 12 with recipe CUSTOMIZED gives
        // model.json?recipe=CUSTOMIZED&AD=<AD>&RL=<RL>&PR=<PR>.
        return SpriteConfig.apiDomain + "/" + homeDomain + "/zones/" + zone.id + "/model.json?recipe=" + zone.recipe.name() + "&"
                + "AD=" + zone.AD + "&" + "RL=" + zone.RL + "&" + "PR=" + zone.PR;
    }
    private static String getDefaultEstimationURL (Zone zone) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/zones/" + zone.id + "/model.json?recipe=" + zone.recipe.name();
    }

    private static String schedulesURL() {
        // Group-scoped builders like this read CurrentDeviceGroup.getCurrent() on every call, so a
        // current group must be set.
        int id = CurrentDeviceGroup.getCurrent().id ;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/schedules.json";
    }

    private static String skipScheduleURL() {
        int id = CurrentDeviceGroup.getCurrent().id ;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/no_water.json";
    }

    private static String cancelSkipScheduleURL(int scheduleId) {
        int id = CurrentDeviceGroup.getCurrent().id ;
        // The id is negated before it goes into cid: scheduleId 42 yields cid=-42, and -42 yields
        // cid=42, since the negated int is concatenated as text.
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/no_water.json?cid=" + -scheduleId;
    }

    private static String eventsURL() {
        int id = CurrentDeviceGroup.getCurrent().id ;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/events.json";
    }

    private static String statisticsURL(Statistic.DataScope data_scope, int scope_id, Date from_date, Date to_date, Statistic.DataPeriod data_period, String[] data_type) {
        int id = CurrentDeviceGroup.getCurrent().id;
        String fromDate = DateStringUtil.getDateString("yyyy-MM-dd", from_date);
        String toDate = DateStringUtil.getDateString("yyyy-MM-dd", to_date);
        // Arrays.toString formats data_type with brackets and comma-space, so {"a","b"} becomes
        // data_types=[a, b]. Scope and period use their toString(), and both dates use yyyy-MM-dd.
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/statistics.json?scope_type=" + data_scope + "&scope_id=" + scope_id + "&start_date=" + fromDate
                                                                                                    + "&end_date=" + toDate + "&period=" + data_period + "&data_types=" + Arrays.toString(data_type);
    }

    private static String sensorDataURL(int sensor_id, Date from_date, Date to_date) {
        String fromDate = DateStringUtil.getDateString("yyyy-MM-dd", from_date);
        String toDate = DateStringUtil.getDateString("yyyy-MM-dd", to_date);
        return SpriteConfig.apiDomain + "/" + homeDomain + "/sensors/" + sensor_id + "/sensor_data.json?start_date=" + fromDate + "&end_date=" + toDate;
    }

    private static String shareURL() {
        // Used by both itemsURL and itemURL for SHARE, so share adds and deletes follow the group
        // that is current at call time.
        int id =  CurrentDeviceGroup.getCurrent().id;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/share.json";
    }

    private static String resetSelfLearningURL(DBTypes type, int id) {
        // The sensor's id selects the path under the type's plural key, ending in reset_sl.json.
        return SpriteConfig.apiDomain + "/" + homeDomain + "/" + type.plural_key() + "/" + id + "/reset_sl.json";
    }

    private static String reportLogURL(String token) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/phones/" + token + "/log.json";
    }

    private static String readAllNotificationURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/notifications/read.json";
    }

    private static String zipcodeInfoURL(String zipcode, String country) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/zipcode_infos/" + zipcode + ".json?country=" + country;
    }

    private static String addZipcodeInfoURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/zipcode_infos.json";
    }

    private static String plantsURL(PlantType plantType, String language) {
        String result = SpriteConfig.apiDomain + "/" + homeDomain + "/plants.json?" + "language=" + language;
        // A null or ALL filter leaves out the category parameter.
        if(plantType != null && plantType != PlantType.ALL)
            result += "&category=" + plantType ;
        return result ;
    }

    private static String plantURL(int id, String language) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/plants/" + id + ".json?language=" + language;
    }

    private static String notificationsURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/notifications.json";
    }

    private static String updateNotificationStatusURL(int id) {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/notifications/" + id + "/read.json";
    }

    private static String countriesURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/countries.json";
    }

    private static String updateRegulationStatusURL() {
        int id = CurrentDeviceGroup.getCurrent().id ;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/regulations/status.json";
    }

    private static String rainfullURL() {
        int id = CurrentDeviceGroup.getCurrent().id ;
        return SpriteConfig.apiDomain + "/" + homeDomain + "/groups/" + id + "/rains.json";
    }

    private static String sensorCheckUpdateURL(String serial, String version) {
        // Hardware path outside homeDomain, keyed by serial with the version as a query parameter:
        // .../hw/pls/v1/<serial>/update.json?version=<sw_version>.
        return SpriteConfig.apiDomain + "/hw/pls/v1/" + serial+ "/update.json?version=" + version;
    }

    private static String checkPWSInfoURL(String stationId) {
        // Built on SpriteConfig.weatherHost rather than apiDomain, with SpriteConfig.WuApiKey
        // appended as apiKey; format=json and units=e are fixed.
        return SpriteConfig.weatherHost + "/v2/pws/dailysummary/7day?stationId=" + stationId + "&format=json&units=e&apiKey=" + SpriteConfig.WuApiKey;
    }

    private static String checkServerURL() {
        return SpriteConfig.apiDomain + "/" + homeDomain + "/test.json";
    }

    private static String checkBaiduHttpURL() {
        // A bare host name with no scheme, passed as is to NetStateUtils.ping.
        return "www.baidu.com";
    }

    private static String checkGoogleHttpURL() {
        return "www.google.com";
    }
}
