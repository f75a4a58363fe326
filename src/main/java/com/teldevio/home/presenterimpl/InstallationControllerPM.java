/*
 * Checks that the phone can reach a product, then passes the product's hardware info to the view
 * for the Wi-Fi page. getListNetWork reads the current SSID and calls getDeviceInfo over HTTP.
 * When a reply comes, toHardwareInfo turns the JSON into strings and isKnownSerial checks the
 * serial against the account before the view navigates. getListBluetooth takes the BLE path
 * instead: it writes a request and parses the reply in the same way. Each outcome ends in a call
 * on the view, either navigation or a dialog.
 */
package com.teldevio.home.presenterimpl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.exception.SysException;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the "reach the product" page of installation. It reads the product's hardware
 * info, over the product's own access point or over BLE, and hands it to the Wi-Fi page.
 */
public class InstallationControllerPM {

    InstallationControllerView installationControllerView;
    Context context;
    /**
     * Log tag for the BLE failures below.
     */
    String TGA = "InstallationControllerPM";

    public InstallationControllerPM(InstallationControllerView installationControllerView, Context context) {
        this.installationControllerView = installationControllerView;
        this.context = context;
    }

    /**
     * The phone must be on the product's access point ("Teldevio_IRC_xxx" and so on). When the
     * name cannot be read ("unknown ssid") the product is asked anyway.
     */
    public void getListNetWork(final InstallControllerData.InstallationType installationType) {
        ProductType productType = installationType.getProductType();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // With no connection info or an empty SSID there is nothing to match, so loading stops and
        // the unexpected-network-error code is shown.
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            installationControllerView.hideLoading();
            installationControllerView.alertDialogUnexpectedError(SysException.SysError.UnexpectedNetworkError.getCode());
            return;
        }

        // eg: "Teldevio_IRC_123" -> Teldevio_IRC_123
        String ssid = wifiInfo.getSSID().replace("\"", "");

        // The unknown check comes first, so an unreadable name is never rejected as the wrong
        // network. Its true flag lets the no-device dialog tell this case apart. A name that
        // contains productType.getCorrectWifi() anywhere is accepted. Any other name shows the
        // current SSID together with the product.
        if (ssid.contains("unknown")) {
            getDeviceInfo(installationType, true);
        } else if (ssid.contains(productType.getCorrectWifi())) {
            getDeviceInfo(installationType, false);
        } else {
            installationControllerView.hideLoading();
            installationControllerView.alertDialogDeviceShow(ssid, productType);
        }
    }

    private void getDeviceInfo(final InstallControllerData.InstallationType installationType, final boolean isGotInfoError) {
        final ProductType productType = installationType.getProductType();

        // Asks the URL for this product type. A null body and an HTTP error both end in the same
        // no-device dialog, which is passed isGotInfoError.
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET, SpriteConfig.getDeviceInfoURL(productType), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                installationControllerView.hideLoading();
                // a body of "ok" or an empty one comes as null: no hardware info
                if (response == null) {
                    installationControllerView.alertDialogShowNoDevice(isGotInfoError, productType);
                    return;
                }
                Map<String, String> hardwareInfo = toHardwareInfo(response);
                if (!isKnownSerial(installationType, hardwareInfo.get("serial"))) {
                    installationControllerView.alertDialogShowInCorrectSerial();
                    return;
                }
                installationControllerView.gotoDeviceWifiControlAct(hardwareInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                installationControllerView.hideLoading();
                installationControllerView.alertDialogShowNoDevice(isGotInfoError, productType);
            }
        });
    }

    /**
     * Asks a connected BLE controller for its hardware info with "device_info".
     */
    public void getListBluetooth(BluetoothClient client, UUID serviceUUID, UUID characteristicUUID, String mac) {
        // Sends the platform-default bytes of "device_info". Each reply string is parsed as JSON
        // and, when it parses, sent to the Wi-Fi page before loading is hidden. A reply that is
        // not JSON, or a failed write, is logged under TGA and shown as a BLE error.
        client.write(mac, serviceUUID, characteristicUUID, "device_info".getBytes())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            Map<String, String> hardwareInfo = toHardwareInfo(new JSONObject(s));
                            installationControllerView.gotoDeviceWifiControlAct(hardwareInfo);
                            installationControllerView.hideLoading();
                        } catch (JSONException e) {
                            Log.e(TGA, "device_info: " + s, e);
                            installationControllerView.alertDialogShowBleError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TGA, "device_info", e);
                        installationControllerView.alertDialogShowBleError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Copies every top-level key as a string through optString, so a number 5 becomes "5" and a
     * nested object becomes its JSON text. An empty object gives an empty map.
     */
    private Map<String, String> toHardwareInfo(JSONObject response) {
        // a HashMap, because the view sends it on as a Serializable extra
        HashMap<String, String> hardwareInfo = new HashMap<>();
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            hardwareInfo.put(key, response.optString(key));
        }
        return hardwareInfo;
    }

    /**
     * Changing the Wi-Fi of, or re-installing, a product needs the product that is already in
     * this account; a new install takes any serial.
     */
    private boolean isKnownSerial(InstallControllerData.InstallationType installationType, String serial) {
        // Device and valve types need an exact match among Device.get(). A missing serial arrives
        // as null, never equals a stored one, and so gives false. Sensor types ask
        // Sensor.getBySerial. Any other type, such as a first install, passes.
        switch (installationType) {
            case changeDeviceWifiPassword:
            case changeValveWifiPassword:
            case repeatInstallDevice:
            case repeatInstallValve:
                for (Device device : Device.get()) {
                    if (device.serial.equals(serial)) {
                        return true;
                    }
                }
                return false;
            case changeSensorWifiPassword:
            case repeatInstallSensor:
                return Sensor.getBySerial(serial) != null;
            default:
                return true;
        }
    }
}
