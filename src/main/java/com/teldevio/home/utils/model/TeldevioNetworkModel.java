/*
 * Starts and stops watering of one irrigation zone by sending the JSON payload {"zone": index,
 * "status": 1 or 0}, where 1 starts and 0 stops. The BLE methods write that payload to a
 * caller-supplied client, using the address and UUIDs held in static fields of the BLE adapter.
 * The HTTP methods POST it to "/set_zone_status" on the host that init chose. init must run before
 * any HTTP call; otherwise the host is empty and the URL is only the path. Only the stop methods
 * log failures.
 */
package com.teldevio.home.utils.model;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.utils.LogTag;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeldevioNetworkModel {

    /**
     * Stays empty until init recognises a device name, and an unrecognised name leaves the
     * previous value unchanged.
     */
    String deviceHost = "";
    public void init(String deviceName) {
        // Only "irrigationDevice" and "PlantSensor" set a host, and a null name makes the string
        // switch throw NullPointerException.
        switch (deviceName){
            case "irrigationDevice":
                deviceHost = SpriteConfig.controllerApHost;
                break;
            case "PlantSensor":
                deviceHost = SpriteConfig.sensorHost;
                break;
        }
    }

    public void testControllerWateringByTooth(final int index, BluetoothClient mClient) {
        JSONObject mJsonObject = new JSONObject();
        try{
            mJsonObject.put("zone",index);
            mJsonObject.put("status",1);
        }catch (JSONException o){
            // put with a non-null key and an int value does not throw, so this branch only guards
            // the checked exception and returns without sending anything.
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + o.getMessage());
            return;
        }
        // The JSON holds only ASCII keys and digits, so the platform default charset used by
        // getBytes gives the same bytes on any device.
        byte[] data = mJsonObject.toString().getBytes();
        // observeOn moves the callbacks onto the Android main thread. The Disposable is never
        // kept, so the write cannot be cancelled from here.
        mClient.write(BluetoothClientBLEV2Adapter.connectMac, BluetoothClientBLEV2Adapter.SERVICE_UUID, BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID,
                data).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("about","start");
                    }

                    @Override
                    public void onNext(String s) {
                        Log.e("about","s: "+s);

                    }

                    // Errors from a start write are dropped without logging.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void stopTestControllerWateringByTooth(final int index, BluetoothClient mClient) {
        JSONObject mJsonObject = new JSONObject();
        try{
            mJsonObject.put("zone",index);
            mJsonObject.put("status",0);
        }catch (JSONException o){
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + o.getMessage());
            return;
        }
        byte[] data = mJsonObject.toString().getBytes();
        mClient.write(BluetoothClientBLEV2Adapter.connectMac, BluetoothClientBLEV2Adapter.SERVICE_UUID, BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID,
                data).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("about","start");
                    }

                    @Override
                    public void onNext(String s) {
                        Log.e("about","s: "+s);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stop failures are logged with the zone number so a zone left watering
                        // can be traced.
                        Log.e(LogTag.ADMIN_CONTROLLER, "Stop watering zone " + index + " over BLE failed", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void testControllerWatering(final int index) {

        String currentNetwork = deviceHost;
        // The path is appended with no separator check. A host "H" gives "H/set_zone_status", and
        // a host that already ends in "/" gives a double slash.
        String url =currentNetwork+"/set_zone_status";

        JSONObject mJsonObject = new JSONObject();
        try{
            mJsonObject.put("zone",index);
            mJsonObject.put("status",1);
        }catch (JSONException o){
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + o.getMessage());
            return;
        }
        // The body is sent as a JSON string, and this start request ignores both success and
        // failure.
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.POST, url, mJsonObject.toString(),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public void stopTestControllerWatering(final int index) {

        String currentNetwork = deviceHost;
        String url =currentNetwork+"/set_zone_status";

        JSONObject mJsonObject = new JSONObject();
        try{
            mJsonObject.put("zone",index);
            mJsonObject.put("status",0);
        }catch (JSONException o){
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + o.getMessage());
            return;
        }
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.POST, url, mJsonObject.toString(),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the stop request reports failure, logged with the zone number and the
                // Volley error.
                Log.e(LogTag.ADMIN_CONTROLLER, "Stop watering zone " + index + " over HTTP failed", error);
            }
        });
    }
}
