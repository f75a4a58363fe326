/*
 * Drives the step of a setup flow that puts a device or sensor onto a home Wi-Fi network: it lists
 * the networks the unit can see, sends the chosen credentials, and then confirms the unit through
 * the server. Network lists arrive over HTTP from wifiInfoUrl or over Bluetooth LE, and both paths
 * rebuild the shared listWifiItems and hand it to the view. Credentials can also be sent over HTTP
 * or over BLE. connectHomeWifi stores the caller's data, waits 15 seconds, and then picks by
 * installationType either a create path or a check path. The create path builds newDevice or
 * newSensor and saves it. The check path reloads the current group and uses the serial. Each path
 * tries up to four times, 15 seconds apart, on the main looper. It ends in a next-page call or in
 * failReturnNetwork on the view.
 */
package com.teldevio.home.presenterimpl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.WifiAdmin;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.DBTypes;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorVersion;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.LogTag;
import com.teldevio.home.utils.StringUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWifiControllerPM {

    /**
     * These objects are filled by contentOfDevice or contentOfSensor and then saved. Every retry
     * saves the same instance, so all attempts send the same data.
     */
    Device newDevice = new Device();
    Sensor newSensor = new Sensor();

    /**
     * Caller-supplied details, such as name, group, zones and address. connectHomeWifi replaces
     * them, and the empty defaults last only until then.
     */
    Device newDeviceInfo = new Device();
    Sensor newSensorInfo = new Sensor();
    /**
     * Picks the URL in the constructor and the branch in connectHomeWifi. A null value fails at
     * getProductType in the constructor.
     */
    InstallControllerData.InstallationType installationType;


    DeviceWifiControllerView deviceWifiControllerView;
    Context context;
    WifiAdmin mWifiAdmin;
    String TGA = "DeviceWifiControllerPM=======================";
    String deviceInfoType;

    /**
     * Values the unit reported, read by key: serial, version, sw_version, model, category and
     * zone_num. It stays empty until connectHomeWifi replaces it, so before that both serial
     * getters return null.
     */
    Map<String, String> deviceListItems = new HashMap<>();
    /**
     * Reused by both scan paths. Each reply clears it and refills it, and the same list object
     * goes to the view every time.
     */
    private List<Map<String, Object>> listWifiItems = new ArrayList<Map<String, Object>>();


    /**
     * Serves both the GET scan and the POST of credentials, so both HTTP calls go to the one
     * endpoint chosen for the product type.
     */
    String wifiInfoUrl;

    /**
     * Needs a non-null installationType, because its product type picks wifiInfoUrl. The WifiAdmin
     * is created and openNetCard is called here, before any scan or send.
     */
    public DeviceWifiControllerPM(DeviceWifiControllerView deviceWifiControllerView, InstallControllerData.InstallationType installationType, Context context) {

        this.context = context;
        mWifiAdmin = new WifiAdmin(context);
        mWifiAdmin.openNetCard();

        this.deviceWifiControllerView = deviceWifiControllerView;
        this.installationType = installationType;
        wifiInfoUrl = SpriteConfig.getDeviceWifiURL(installationType.getProductType());

    }


    /**
     * Asks over HTTP for the networks the unit sees. The reply is a JSON object whose keys are
     * network names and whose values are signal levels. On a failed request the view gets an empty
     * list, so old entries are not kept.
     */
    public void refreshWifiInfo() {

        ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET, wifiInfoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response shows nothing new.
                if(response == null){return;}


                Iterator keys = response.keys();

                listWifiItems.clear();
                Map<String, Object> listem;
                while(keys.hasNext()){

                    // HTTP bands run from 0 to -50 for the strong icon and from below -50 down to
                    // -100 for medium. Anything else keeps the weak icon: a positive value, a
                    // value under -100, or NaN from optDouble when the value is not a number. For
                    // example, -45 gives highconnection, -80 gives mediumconnection and -105 gives
                    // lowconnection.
                    int icon = R.drawable.lowconnection;
                    String value = (String)keys.next();
                    double dbm = response.optDouble(value);

                    if(dbm <= 0 &&  dbm >= -50){icon = R.drawable.highconnection;}
                    else if(dbm < -50 && dbm >= -100){icon = R.drawable.mediumconnection;}

                    // Empty names are dropped, and so is any name for which
                    // StringUtils.SpecifiedStringMethod returns 3 or more. The BLE path uses a
                    // lower limit.
                    if (!TextUtils.isEmpty(value)){
                        if(StringUtils.SpecifiedStringMethod(value,"\\x")<3){
                            listem = new HashMap<String, Object>();
                            // Each entry holds the network name under personName and the drawable
                            // resource id under desc.
                            listem.put("personName", value);
                            listem.put("desc", icon);
                            listWifiItems.add(listem);
                        }
                    }


                }

                // Called once for each reply with the whole rebuilt list, even when every key was
                // filtered out and the list is empty.
                deviceWifiControllerView.refreshWifiInfo(listWifiItems);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing before the call makes the view show no networks rather than the
                // previous scan.
                listWifiItems.clear();
                deviceWifiControllerView.refreshWifiInfo(listWifiItems);
            }
        });
    }



    /**
     * Runs the same scan over Bluetooth LE. Writing the bytes of "wifi_info" to the adapter's
     * service and characteristic asks for the list. Each reply string emitted by the write is
     * parsed as the same name-to-signal JSON. observeOn moves every callback to the main thread,
     * so the view is updated there. Unlike postWifiToDeviceByBle, no disconnect or cleanup is
     * called here.
     */
    public void refreshWifiInfoByBle(BluetoothClient mClient, final String deviceID){


        // getBytes() with no argument encodes using the platform default charset.
        mClient.write(deviceID, BluetoothClientBLEV2Adapter.SERVICE_UUID, BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID, "wifi_info".getBytes())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                        // A reply that is not valid JSON prints a stack trace and gives the view
                        // an empty list, as onError does.
                        try {
                            JSONObject response = new JSONObject(s);

                            // The list is cleared only after the reply parses. The catch below
                            // clears it on its own path, so a parse failure also ends with an
                            // empty list.
                            listWifiItems.clear();
                            Iterator keys = response.keys();
                            while(keys.hasNext())
                            {
                                // BLE bands are narrower than the HTTP ones: 0 to -60 gives
                                // strong, below -60 down to -80 gives medium, and the rest gives
                                // weak. For example, -70 gives mediumconnection on both paths. A
                                // value of -90 gives lowconnection here but mediumconnection over
                                // HTTP.
                                int icon = R.drawable.lowconnection;
                                String value = (String)keys.next();
                                double dbm = response.optDouble(value);
                                if(dbm <= 0 && dbm >= -60){icon = R.drawable.highconnection;}
                                else if(dbm < -60 && dbm >= -80){icon = R.drawable.mediumconnection;}
                                if (!TextUtils.isEmpty(value)){
                                    // The limit here is below 2, against below 3 in
                                    // refreshWifiInfo. So a name for which the method returns 2 is
                                    // listed over HTTP but dropped over BLE.
                                    if(StringUtils.SpecifiedStringMethod(value,"\\x")<2){
                                        java.util.Map<String, Object> listem = new HashMap<String, Object>();
                                        listem.put("personName", value);
                                        listem.put("desc", icon);
                                        listWifiItems.add(listem);
                                    }
                                }


                            }

                            deviceWifiControllerView.refreshWifiInfo(listWifiItems);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listWifiItems.clear();
                            deviceWifiControllerView.refreshWifiInfo(listWifiItems);
                        }

                    }

                    // A failed write or reply gives the view an empty list, the same as the HTTP
                    // error path.
                    @Override
                    public void onError(Throwable throwable) {
                        listWifiItems.clear();
                        deviceWifiControllerView.refreshWifiInfo(listWifiItems);
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }



    /**
     * Sends the chosen network to the unit over HTTP as ssid, password and encryption. The outcome
     * is only logged, so this method never tells the view whether the unit accepted it.
     */
    public void postWifiToDevice(String password, String ssid, String encryption){

        JSONObject post_data = new JSONObject();

        try {

            post_data.put("ssid", ssid);
            post_data.put("password", password);
            post_data.put("encryption", encryption);

        } catch (JSONException e) {
            // The keys are non-null literals and the values are strings, so put should not throw
            // here. If it did, the method would return without sending anything.
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + e.getMessage());
            return;
        }

        ServerConnection.makeDeviceOrSensorRequest(Request.Method.POST, wifiInfoUrl, post_data.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    Log.i("DeviceWifiController",response.toString());
                }else{
                    Log.i("DeviceWifiController","return null");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("DeviceWifiController",""+error);
            }
        });


    }



    /**
     * BLE form of postWifiToDevice. It sends only ssid and password, with no encryption field.
     * Replies are only logged. When the write completes, the client disconnects from deviceID and
     * cleanAll runs. onError is empty, so that cleanup happens only on completion.
     */
    public void postWifiToDeviceByBle(final BluetoothClient mClient, final String deviceID, String password, String ssid){

        JSONObject post_data = new JSONObject();

        try {

            post_data.put("ssid", ssid);
            post_data.put("password", password);

        } catch (JSONException e) {
            Log.wtf(LogTag.ADMIN_CONTROLLER, "This should never happen." + e.getMessage());
            return;
        }

        // The JSON text is encoded with getBytes(), which uses the platform default charset. Any
        // non-ASCII characters in the SSID or password are written in that encoding.
        mClient.write(deviceID, BluetoothClientBLEV2Adapter.SERVICE_UUID, BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID, post_data.toString().getBytes())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("about","start");
                    }

                    @Override
                    public void onNext(String s) {

                        Log.e("about","s: "+s);

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        // The disconnect of this deviceID comes before cleanAll, and both run only
                        // on this onComplete path.
                        mClient.disconnect(deviceID);
                        mClient.cleanAll();
                    }
                });

    }



    // connect to home ap
    public void connectHomeWifi(final Device newDeviceInfo, final Sensor newSensorInfo, Map<String, String> deviceListItems){

        // These are stored before the delay, because the runnables run 15 s later and read the
        // fields, not the arguments. A second call within that time overwrites what the first
        // call's runnable will read.
        this.newSensorInfo = newSensorInfo;
        this.newDeviceInfo = newDeviceInfo;
        this.deviceListItems = deviceListItems;

        // Switching on a null installationType throws NullPointerException. Every listed case
        // waits 15000 ms before its first step. The default case schedules nothing, so the view
        // gets no callback at all.
        switch (installationType){

            // New devices and valves take the create path: newDevice is built from the stored data
            // and then saved with retries.
            case irrigationBleDevice:
            case irrigationDevice:
            case valve:
                Runnable runnable3 = new Runnable() {
                    @Override
                    public void run() {
                        contentOfDevice();
                        addDevice();
                    }
                };

                // Posting through a Handler on context's main looper runs the step and its view
                // calls on the UI thread.
                Handler handler3=new Handler(context.getMainLooper());
                handler3.postDelayed(runnable3, 15000);
                break;
            // Reinstalls and password changes for devices, valves and BLE devices create nothing.
            // They reload the current group and, once that works, move on with the stored serial.
            case repeatInstallDevice:
            case changeDeviceWifiPassword:
            case repeatInstallValve:
            case changeValveWifiPassword:
            case repeatInstallBleDevice:
            case changeBleDeviceWifiPassword:
                Runnable runnable5 = new Runnable() {
                    @Override
                    public void run() {

                        reloadDevieForCheckNetwork();
                    }
                };

                Handler handler5=new Handler(context.getMainLooper());
                handler5.postDelayed(runnable5, 15000);
                break;

            // Plant sensors are saved with isStandalone false and get no address copied.
            case plantSensor:

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        contentOfSensor();
                        addSensor(false);

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);
                break;
            // Standalone sensors also copy the user-entered address, and they are saved with
            // isStandalone true.
            case standalone:

                Runnable runnable2= new Runnable() {
                    @Override
                    public void run() {
                        contentOfSensor();
                        contentOfSensorAddress();
                        addSensor(true);
                    }
                };

                Handler handler2=new Handler(context.getMainLooper());
                handler2.postDelayed(runnable2, 15000);


                break;
            // Sensor reinstalls and password changes reload the group and look the sensor up by
            // serial instead of saving a new one.
            case repeatInstallSensor:
            case changeSensorWifiPassword:

                // repeatSensor
                Runnable runnable4= new Runnable() {
                    @Override
                    public void run() {
                        reloadSensorForCheckNetwork();
                    }
                };

                Handler handler4=new Handler(context.getMainLooper());
                handler4.postDelayed(runnable4, 15000);

                break;

            default:

                break;


        }

    }

    /**
     * Both getters read the same serial entry. They return null before connectHomeWifi runs, or
     * when the unit reported no serial.
     */
    public String getDeviceSerial(){
       return deviceListItems.get("serial");
    }
    public String getSensorSerial(){
        return deviceListItems.get("serial");
    }




    // add device

    private void contentOfDevice(){

        // With no serial, nothing is copied and newDevice keeps its earlier fields. addDevice
        // still runs after this returns.
        if(this.deviceListItems.get("serial") == null){return;}

        // Name, group and address come from the user-supplied newDeviceInfo. Serial, versions,
        // model, category and zone count come from what the unit reported.
        this.newDevice.name = this.newDeviceInfo.name;
        this.newDevice.serial = this.deviceListItems.get("serial");
        this.newDevice.version = this.deviceListItems.get("version");
        this.newDevice.sw_version = this.deviceListItems.get("sw_version");
        this.newDevice.model = this.deviceListItems.get("model");
        String category_str = this.deviceListItems.get("category");
        // A null or empty category leaves newDevice.category as it was.
        if (!TextUtils.isEmpty(category_str)) {
            this.newDevice.category = Device.DeviceCategory.valueOf(category_str);
        }
        // zone_num must be present and a decimal integer. Otherwise parseInt throws
        // NumberFormatException inside the posted runnable, and addDevice is never reached.
        this.newDevice.zone_num = Integer.parseInt(this.deviceListItems.get("zone_num"));
        this.newDevice.status = Device.DeviceStatus.SETUP;
        this.newDevice.user_id = -1;
        this.newDevice.id = -1;


        this.newDevice.group_id = this.newDeviceInfo.group_id;
        this.newDevice.group_type = this.newDeviceInfo.group_type;
        // Each address field is copied into newDevice's own setting.address. So setting and
        // address must be non-null on both objects.
        this.newDevice.setting.address.zipcode = this.newDeviceInfo.setting.address.zipcode;
        this.newDevice.setting.address.street = this.newDeviceInfo.setting.address.street;
        this.newDevice.setting.address.city = this.newDeviceInfo.setting.address.city;
        this.newDevice.setting.address.state = this.newDeviceInfo.setting.address.state;
        this.newDevice.setting.address.country = this.newDeviceInfo.setting.address.country;
        this.newDevice.setting.address.latitude = this.newDeviceInfo.setting.address.latitude;
        this.newDevice.setting.address.longitude = this.newDeviceInfo.setting.address.longitude;

    }



    /**
     * Copies the user's name, zones and master zone, plus the reported serial and versions, into
     * newSensor. It marks the sensor DISABLED. As with devices, a missing serial copies nothing,
     * and addSensor still runs.
     */
    private void contentOfSensor(){

        if(this.deviceListItems.get("serial") == null){
            return;
        }



        this.newSensor.name = this.newSensorInfo.name;
        this.newSensor.zones = this.newSensorInfo.zones;
        this.newSensor.master_zone = this.newSensorInfo.master_zone;
        // The owner id comes from User.get(), unlike contentOfDevice, which sets user_id to -1.
        this.newSensor.user_id = User.get().id;

        this.newSensor.serial = this.deviceListItems.get("serial");
        this.newSensor.version = this.deviceListItems.get("version");
        this.newSensor.sw_version = this.deviceListItems.get("sw_version");
        this.newSensor.status = Sensor.SensorStatus.DISABLED;

        // A missing model keeps the earlier value rather than writing null.
        if (this.deviceListItems.get("model") != null){
            this.newSensor.model = this.deviceListItems.get("model");
        }


    }

    /**
     * Used only by the standalone type. It copies the user-entered address into newSensor.address
     * field by field, and it is skipped when there is no serial.
     */
    private void contentOfSensorAddress(){

        if(this.deviceListItems.get("serial") == null)
        {
            return;
        }

        this.newSensor.address.zipcode = this.newSensorInfo.address.zipcode;
        this.newSensor.address.street = this.newSensorInfo.address.street;
        this.newSensor.address.city = this.newSensorInfo.address.city;
        this.newSensor.address.state = this.newSensorInfo.address.state;
        this.newSensor.address.country = this.newSensorInfo.address.country;
        this.newSensor.address.latitude = this.newSensorInfo.address.latitude;
        this.newSensor.address.longitude = this.newSensorInfo.address.longitude;

    }


    /**
     * First of up to four saves of newDevice. Success hides loading and goes to the next page with
     * the serial. The first failure schedules singleAddDevice 15 s later and does not tell the
     * view yet.
     */
    private void addDevice(){

        newDevice.save(new Response.Listener<Device>() {
            @Override
            public void onResponse(Device response) {
                deviceWifiControllerView.hideLoading();
                deviceWifiControllerView.gotoNextPageForDevice(newDevice.serial);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        singleAddDevice();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }


    /**
     * Second attempt. On failure it shows the network error page and then waits 15 s for
     * oneMoreSingleAddDevice. The device chain shows that page on its second failure, while the
     * sensor and reload chains show it on their first.
     */
    private void singleAddDevice(){

        newDevice.save(new Response.Listener<Device>() {
            @Override
            public void onResponse(Device response) {
                deviceWifiControllerView.gotoNextPageForDevice(newDevice.serial);
                deviceWifiControllerView.hideLoading();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                deviceWifiControllerView.enterNetworkErrorPage();

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        oneMoreSingleAddDevice();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }


    /**
     * Third attempt, followed after 15 s by a fourth, inline save. Only that last failure ends the
     * flow, with failReturnNetwork, hideLoading and an error dialog built from the VolleyError.
     * Counting the first wait in connectHomeWifi, this adds up to four 15 s waits, or 60 s, plus
     * request time.
     */
    private void oneMoreSingleAddDevice(){

        newDevice.save(new Response.Listener<Device>() {
            @Override
            public void onResponse(Device response) {
                deviceWifiControllerView.gotoNextPageForDevice(newDevice.serial);
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        // last attempt
                        newDevice.save(new Response.Listener<Device>() {
                            @Override
                            public void onResponse(Device response) {
                                deviceWifiControllerView.gotoNextPageForDevice(newDevice.serial);
                                deviceWifiControllerView.hideLoading();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                deviceWifiControllerView.failReturnNetwork();
                                deviceWifiControllerView.hideLoading();
                                ToastUtil.showDialogException(context, error);
                            }
                        });

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }



    // add sensor
    private void addSensor(final boolean isStandalone){

        // First of up to four saves of newSensor, and isStandalone is passed through every retry.
        // Success goes to the next page with the serial and the id from the server's returned
        // Sensor. The first failure already shows the network error page.
        newSensor.save(isStandalone, new Response.Listener<Sensor>() {
            @Override
            public void onResponse(Sensor response) {

                deviceWifiControllerView.hideLoading();
                deviceWifiControllerView.gotoNextPageForSensor(newSensor.serial,response.id);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                deviceWifiControllerView.enterNetworkErrorPage();


                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        singleAddSensor(isStandalone);

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }

    /**
     * Second attempt. On failure it only schedules oneMoreSingleAddSensor after 15 s, with no
     * change to the view.
     */
    private void singleAddSensor(final boolean isStandalone){

        newSensor.save(isStandalone, new Response.Listener<Sensor>() {
            @Override
            public void onResponse(Sensor response) {

                deviceWifiControllerView.gotoNextPageForSensor(newSensor.serial,response.id);
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        oneMoreSingleAddSensor(isStandalone);

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }

    /**
     * Third attempt, plus a final inline one. After the fourth failure it shows the error dialog
     * before calling failReturnNetwork and hideLoading, the reverse of the device chain's order.
     */
    private void oneMoreSingleAddSensor(final boolean isStandalone){

        newSensor.save(isStandalone, new Response.Listener<Sensor>() {
            @Override
            public void onResponse(Sensor response) {

                deviceWifiControllerView.gotoNextPageForSensor(newSensor.serial,response.id);
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        // last attempt
                        newSensor.save(isStandalone, new Response.Listener<Sensor>() {
                            @Override
                            public void onResponse(Sensor response) {

                                deviceWifiControllerView.gotoNextPageForSensor(newSensor.serial,response.id);
                                deviceWifiControllerView.hideLoading();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                ToastUtil.showDialogException(context, error);
                                deviceWifiControllerView.failReturnNetwork();
                                deviceWifiControllerView.hideLoading();

                            }
                        });

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);


            }
        });

    }



    // repeat install device
    private void reloadDevieForCheckNetwork(){

        // Check path for reinstalled devices. A successful CurrentDeviceGroup.load is enough to
        // move on with the stored serial, and the loaded data is not looked at. A failure shows
        // the network error page and retries through the next two methods, four loads in all, 15 s
        // apart.
        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {

                deviceWifiControllerView.gotoNextPageForDevice(getDeviceSerial());
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                deviceWifiControllerView.enterNetworkErrorPage();

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        singleReloadDevice();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);
            }
        });

    }



    /**
     * Second load. A failure only schedules the third load after 15 s.
     */
    private void singleReloadDevice(){

        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {

                deviceWifiControllerView.gotoNextPageForDevice(getDeviceSerial());
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        oneMoreSingleReloadDevice();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);
            }
        });

    }


    /**
     * Third load, then a fourth, inline one. The final failure calls failReturnNetwork and
     * hideLoading, with no error dialog, unlike the save chains.
     */
    private void oneMoreSingleReloadDevice(){

        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {

                deviceWifiControllerView.gotoNextPageForDevice(getDeviceSerial());
                deviceWifiControllerView.hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        // last attempt
                        CurrentDeviceGroup.load(new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {

                                    deviceWifiControllerView.gotoNextPageForDevice(getDeviceSerial());
                                    deviceWifiControllerView.hideLoading();

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    deviceWifiControllerView.failReturnNetwork();
                                    deviceWifiControllerView.hideLoading();

                                }
                            });

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);


            }
        });

    }



    // repeat sensor
    private void reloadSensorForCheckNetwork(){

        // Check path for sensors. After the group loads, the sensor is looked up by the stored
        // serial through Sensor.getBySerial. When it is found, the view moves on first and
        // updateSensorVersion runs after that.
        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Sensor _s = Sensor.getBySerial(getSensorSerial());
                // A null lookup ends the flow here with failReturnNetwork. Only a failed load
                // retries, not a missing sensor.
                if (_s == null) { deviceWifiControllerView.failReturnNetwork(); deviceWifiControllerView.hideLoading(); return; }
                deviceWifiControllerView.gotoNextPageForSensor(getSensorSerial(), _s.id);
                deviceWifiControllerView.hideLoading();
                updateSensorVersion();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                deviceWifiControllerView.enterNetworkErrorPage();

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        singleReloadSensor();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }




    private void singleReloadSensor(){

        // Second load, with the same lookup on success. A failure schedules oneMoreReloadSensor
        // after 15 s.
        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Sensor _s = Sensor.getBySerial(getSensorSerial());
                if (_s == null) { deviceWifiControllerView.failReturnNetwork(); deviceWifiControllerView.hideLoading(); return; }
                deviceWifiControllerView.gotoNextPageForSensor(getSensorSerial(), _s.id);
                deviceWifiControllerView.hideLoading();
                updateSensorVersion();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        oneMoreReloadSensor();

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);
            }
        });

    }


    private void oneMoreReloadSensor(){

        // Third load and a fourth, inline one. Each one applies the same null-sensor check, and
        // the last failure ends with failReturnNetwork and hideLoading.
        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Sensor _s = Sensor.getBySerial(getSensorSerial());
                if (_s == null) { deviceWifiControllerView.failReturnNetwork(); deviceWifiControllerView.hideLoading(); return; }
                deviceWifiControllerView.gotoNextPageForSensor(getSensorSerial(), _s.id);
                deviceWifiControllerView.hideLoading();
                updateSensorVersion();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                        // last attempt
                        CurrentDeviceGroup.load(new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                Sensor _s = Sensor.getBySerial(getSensorSerial());
                                if (_s == null) { deviceWifiControllerView.failReturnNetwork(); deviceWifiControllerView.hideLoading(); return; }
                                deviceWifiControllerView.gotoNextPageForSensor(getSensorSerial(), _s.id);
                                deviceWifiControllerView.hideLoading();
                                updateSensorVersion();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                deviceWifiControllerView.failReturnNetwork();
                                deviceWifiControllerView.hideLoading();

                            }
                        });

                    }
                };

                Handler handler=new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 15000);

            }
        });

    }



    /**
     * Writes the reported sw_version onto the sensor found by serial, then calls checkUpdate. On
     * success the sensor is stored with Cache.update, and a failure is only logged. Nothing
     * happens if no sensor has that serial. It runs after the view has moved on, so its result
     * never changes navigation.
     */
    private void updateSensorVersion(){

        String sensorSerial = deviceListItems.get("serial");
        final String sensorSwVersion = deviceListItems.get("sw_version");

        final Sensor sensor = Sensor.getBySerial(sensorSerial);

        if (sensor!=null){

            sensor.sw_version = sensorSwVersion;

            sensor.checkUpdate(new Response.Listener<SensorVersion>() {
                @Override
                public void onResponse(SensorVersion checkedUpdateSensorVersion) {
                    Log.i("DeviceWifiControllerPM",""+checkedUpdateSensorVersion);
                    Cache.update(DBTypes.SENSOR, sensor);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("DeviceWifiControllerPM",""+error);
                }
            });

        }

    }

}
