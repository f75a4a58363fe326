/*
 * Location helpers: reads the device's last known position, asks a geocode web service for the
 * address at a coordinate and extracts address fields from its JSON reply. It also computes the
 * great-circle distance in meters between two coordinates.
 */
package com.teldevio.home.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    private static final String TAG = "MapUtils";

    @Nullable
    public static Location getLocation(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Asks for the best enabled provider with fine accuracy and no cost. A null provider means
        // none is enabled that fits, and the method then returns null.
        String provider = locationManager.getBestProvider(criteria, true);
        // Needs the fine location permission granted at runtime. Without it, or when the call
        // throws, or when the provider has no cached fix, the result is null.
        if (provider != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                return locationManager.getLastKnownLocation(provider);
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
        }

        return null;

    }



    public static void getLocationInfo(@NonNull Context context, float lat, float lon, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String apiKey = context.getString(R.string.google_maps_key);
        String latlon = lat+","+lon;
        // The float coordinates are concatenated as text, for example lat 37.5 and lon -122.1 give
        // "latlng=37.5,-122.1", and the API key comes from a string resource. The JSON reply goes
        // to the listener.
        String url = SpriteConfig.geocodeUrl+"?latlng="+latlon+"&key="+apiKey;
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET,url,null,listener,errorListener);
    }


    /**
     * Reads only the first entry of "results". A missing or empty results array throws
     * JSONException, which is logged, and the method returns a LocationInfo with any fields not
     * found left at their defaults.
     */
    public static LocationInfo getLocationInfoFromJson(JSONObject json){
        LocationInfo info = new LocationInfo();
        try {
            JSONArray array = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            for (int i=0; i<array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                JSONArray types = object.getJSONArray("types");

                // Only postal_code is tested against the first type. The others search the array's
                // JSON text as a substring, and the first branch that matches wins, so a component
                // tagged both country and route is stored as country.
                if(types.getString(0).equals("postal_code")){
                    info.zipcode = object.getString("short_name");
                }else if(types.toString().contains("country")){
                    info.country = object.getString("short_name");
                }else if(types.toString().contains("administrative_area_level_1")){
                    info.state = object.getString("short_name");
                }else if(types.toString().contains("sublocality_level_1")){
                    info.city = object.getString("short_name");
                }
                else if(types.toString().contains("route")){
                    info.route = object.getString("short_name");
                }
                else if(types.toString().contains("street_number")){
                    info.number = object.getString("short_name");
                }
            }
        }catch (JSONException ex){
            Log.e(TAG, ex.toString());
        }

        return info;
    }


    private static double EARTH_RADIUS = 6378.137;
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }

    /**
     * Haversine formula on a sphere with a 6378.137 km radius, taking degrees in and giving meters
     * out. For example, a one-degree latitude change at equal longitude gives an angle of
     * 0.0174533 rad, times 6378.137 is 111.3195 km, which is 111319.5 m.
     */
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds the kilometer value to four decimals before converting, so the result moves in
        // steps of 0.1 m.
        s = Math.round(s * 10000) / 10000.0;
        s = s * 1000;
        return s;
    }
}
