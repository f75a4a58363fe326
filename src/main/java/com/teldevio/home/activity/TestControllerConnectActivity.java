/*
 * Runs the connect step of a controller test run, taking one of two routes chosen by the
 * "installationType" extra. For irrigationBleDevice, the setup button scans for a device
 * advertising the expected name, connects to it and writes a "device_info" request over Bluetooth.
 * For other types it reads the phone's current SSID, checks it against the device's network name
 * and sends a GET for device_info to the device's access point. Each reply is merged into
 * listDeviceInfo, and a non-empty "zone_num" closes this screen and opens
 * TestControllerWaterActivity with that zone count. While a Bluetooth attempt runs,
 * connectBleStatus is shared with a pool-thread watcher that shows the disconnected dialog if the
 * status is still unresolved after about twenty seconds.
 */
package com.teldevio.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.exception.SysException;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.MyExecutorService;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;
import com.teldevio.home.utils.ble.bean.BLEDevice;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;
import com.teldevio.home.utils.ble.originV2.BluetoothLeInitialization;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connecting by click install button  INSTALL
 */

public class TestControllerConnectActivity extends InstallBaseActivity implements View.OnClickListener {
    /**
     * Set to the most recently created instance in onCreate; nothing in this class resets it.
     */
    public static TestControllerConnectActivity instance;
    private Button test_controller_settingWifi;
    private TextView textView;
    private Button setupButton;

    private WifiManager wifiManager;
    /**
     * Filled by getNowWifi with the SSID minus its surrounding quotes; it keeps its previous
     * value, at first empty, when no connection info is available.
     */
    private String homeWifiSsid = "";

    private TestControllerConnectActivity testControllerConnectActivity;
    public BluetoothClient bleClient;
    /**
     * Holds one of the three constants below; written by the scan and connect callbacks and polled
     * by SearchAndConnectProductBle on a pool thread.
     */
    private int connectBleStatus;
    private InstallControllerData.InstallationType installationType;
    /**
     * Entries are only added, never removed, so a key from an earlier reply stays when a later
     * reply lacks it.
     */
    private Map<String, String> listDeviceInfo = new HashMap<>();
    private Context mContext;
    private ProgressDialog pd;

    /**
     * The value 2 matches the literal that the code compares with bleClient.getConnectStatus() to
     * mean "connected".
     */
    private final int connectedProductBle = 2;
    private final int disConnectProductBle = 0;
    private final int connectingProductBle = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_connect);
        testControllerConnectActivity = this;
        instance = this;
        mContext = this;
        // Enum.valueOf throws if the extra is missing or is not the exact name of a constant, so
        // every caller must pass InstallationType.name().
        installationType = Enum.valueOf(InstallControllerData.InstallationType.class, getIntent().getStringExtra("installationType"));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
        // The Bluetooth type skips the Wi-Fi instruction text and the Wi-Fi enabling, because
        // initView has already set its own text.
        if (!(installationType == InstallControllerData.InstallationType.irrigationBleDevice)) {
            initDate();
            initWifiManager();
        }

        test_controller_settingWifi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
        setupButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (installationType == InstallControllerData.InstallationType.irrigationBleDevice) {
                            connectBleStatus = connectingProductBle;
                            // An existing connection skips the scan and queries the device at the
                            // MAC stored by an earlier scan.
                            if (bleClient.getConnectStatus() == 2) {
                                getZoneNumOfDeviceByBluetooth(BluetoothClientBLEV2Adapter.connectMac);
                            } else {
                                // The watcher starts just after connectBleStatus is set to
                                // connecting, so its loop keeps waiting until a callback marks the
                                // attempt connected or disconnected.
                                MyExecutorService.getInstance().execute(new SearchAndConnectProductBle());
                                pd = ProgressDialog.show(TestControllerConnectActivity.this, "", getString(R.string.progressDialogConnecting));
                                textView.setText("Connecting...");
                                // Scans for 3000 ms; observeOn delivers every callback on the main
                                // thread, so the dialogs and text updates below can touch views.
                                bleClient.search(3000, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BLEDevice>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BLEDevice bleDevice) {
                                        // Every matching advertisement starts its own connect
                                        // attempt, and connectMac ends up holding the last matched
                                        // MAC; connectBluetooth itself uses its argument, not
                                        // connectMac.
                                        if ((bleDevice.getDeviceName() != null) && bleDevice.getDeviceName().equals(BluetoothClientBLEV2Adapter.teldevioBleName)) {
                                            connectBluetooth(bleDevice.getMac());
                                            BluetoothClientBLEV2Adapter.connectMac = bleDevice.getMac();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        connectBleStatus = disConnectProductBle;
                                        testControllerConnectActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                alertDialogShowDisConnectedBle();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else {
                            // isConnectControllerWifi runs even when getNowWifi has just shown its
                            // error, and then it works with the previous homeWifiSsid.
                            getNowWifi();
                            isConnectControllerWifi();
                        }
                    }
                });
        // Built here so that onStart and onStop, which run after onCreate, can use it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Binds the shared views. For the Bluetooth type it also creates bleClient, which the click
     * handler requires, and sets the starting status, label and text.
     */
    private void initView() {
        textView = (TextView) findViewById(R.id.install_text);
        setupButton = (Button) findViewById(R.id.button4);
        test_controller_settingWifi = (Button) findViewById(R.id.test_controller_settingWifi);

        if (installationType == InstallControllerData.InstallationType.irrigationBleDevice) {
            test_controller_settingWifi.setVisibility(View.GONE);
            bleClient = new BluetoothClientBLEV2Adapter(BluetoothLeInitialization.getInstance(this));

            Boolean openBluetooth = bleClient.openBluetooth();
            String connectedBleName = bleClient.getConnectedBleName();
            int connectStatus = bleClient.getConnectStatus();
            // Counts as connected when Bluetooth is open and the connected name contains the
            // expected name, or when the client reports status 2. Otherwise the status is set to
            // connecting and the button asks the user to set up Bluetooth.
            if ((openBluetooth && connectedBleName.contains(BluetoothClientBLEV2Adapter.teldevioBleName)) || (connectStatus == 2)) {
                connectBleStatus = connectedProductBle;
                textView.setText(getString(R.string.installationConnected));
                setupButton.setText(getString(R.string.commonNext));
            } else {
                connectBleStatus = connectingProductBle;
                textView.setText(getString(R.string.installationDisconnected));
                setupButton.setText(getString(R.string.installationStepSetupBluetooth));
            }
        } else {
            test_controller_settingWifi.setVisibility(View.VISIBLE);
        }
        // Valve gets its own image, the Bluetooth type another, and every other type the
        // controller image.
        ImageView image = (ImageView) findViewById(R.id.install_image);
        if (installationType == InstallControllerData.InstallationType.irrigationBleDevice) {
            image.setImageResource(R.drawable.install_spark_host);
        } else if (installationType == InstallControllerData.InstallationType.valve) {
            image.setImageResource(R.drawable.install_valve_host);
        } else {
            image.setImageResource(R.drawable.install_controller_host);
        }


        ImageButton finish_all = (ImageButton) findViewById(R.id.top_finish_all);
        finish_all.setVisibility(View.VISIBLE);
        finish_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * No observeOn is applied, so these callbacks run on whatever thread connect emits on. Only
     * onError hops to the UI thread explicitly.
     */
    private void connectBluetooth(String mac) {
        bleClient.connect(mac).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Marking the status connected ends the watcher's polling loop before its
                // twenty-second limit.
                connectBleStatus = connectedProductBle;
            }

            @Override
            public void onError(Throwable e) {
                connectBleStatus = disConnectProductBle;
                testControllerConnectActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialogShowDisConnectedBle();
                    }
                });
            }

            @Override
            public void onComplete() {
                // The status is set to connected before the check, so the watcher stops even when
                // the re-checked client status is not 2 and the dialog is shown here instead.
                connectBleStatus = connectedProductBle;
                if (bleClient.getConnectStatus() != 2) {
                    alertDialogShowDisConnectedBle();
                } else {
                    getZoneNumOfDeviceByBluetooth(mac);
                }
            }
        });
    }

    /**
     * Fills the instruction text with the Wi-Fi name expected for a valve, or for a controller for
     * every other non-Bluetooth type.
     */
    private void initDate() {

        if (installationType == InstallControllerData.InstallationType.valve) {
            String value = String.format(getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.VALVE.getCorrectWifiTemp());
            textView.setText(value);
        } else {
            String value = String.format(getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.CONTROLLER.getCorrectWifiTemp());
            textView.setText(value);
        }
    }

    private void initWifiManager() {
        // The return value of setWifiEnabled is ignored; the SSID check later shows whether a
        // network was actually joined.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }


    private void getNowWifi() {
        WifiInfo nowWifi = wifiManager.getConnectionInfo();
        // When the SSID cannot be read, Android reports "<unknown ssid>" without quotes. Stripping
        // one character from each end turns it into "unknown ssid", which isConnectControllerWifi
        // detects with contains("unknown").
        if ((nowWifi != null) && (!TextUtils.isEmpty(nowWifi.getSSID()))) {
            homeWifiSsid = nowWifi.getSSID().toString();
            // eg: "test456"
            homeWifiSsid = homeWifiSsid.substring(1, homeWifiSsid.length() - 1);
            // eg: test456
        } else {
            String warning = String.format(getString(R.string.commonUnexpectedError), SysException.SysError.UnexpectedNetworkError.getCode());
            new AlertDialog.Builder(mContext).setMessage(warning).setPositiveButton(getString(R.string.okay), null).show();
        }
    }


    /**
     * Called only for non-Bluetooth types, after getNowWifi. Either the request to the device is
     * sent, or a dialog naming the current and the expected network is shown.
     */
    private void isConnectControllerWifi() {
        if (homeWifiSsid.contains("unknown")) {
            // the phone cannot read the SSID; try to reach the device anyway
            getZoneNumOfDevice(true);
        } else if (installationType == InstallControllerData.InstallationType.valve) {
            // A valve is accepted on any SSID containing "Teldevio_HFT", and every other type on
            // one containing "Teldevio_IRC". For example, "Teldevio_IRC_01A" passes for a
            // controller and fails for a valve.
            if (homeWifiSsid.contains("Teldevio_HFT")) {
                getZoneNumOfDevice(false);
            } else {
                String value = String.format(getString(R.string.installInstallationControllerConnectDeviceNetwork), homeWifiSsid, ProductType.VALVE.getCorrectWifiTemp());
                new AlertDialog.Builder(this).setMessage(value).setPositiveButton("OK", null).show();
            }
        } else {
            if (homeWifiSsid.contains("Teldevio_IRC")) {
                getZoneNumOfDevice(false);
            } else {
                String value = String.format(getString(R.string.installInstallationControllerConnectDeviceNetwork), homeWifiSsid, ProductType.CONTROLLER.getCorrectWifiTemp());
                new AlertDialog.Builder(this).setMessage(value).setPositiveButton("OK", null).show();
            }
        }
    }


    /**
     * Polls up to twenty times, one second apart, while the status is still connecting. A break
     * leaves i below 20, so the dialog appears only after all twenty waits. Example: a connect
     * callback that succeeds after about 5 s breaks the loop with i = 5, and no dialog is shown.
     */
    private class SearchAndConnectProductBle implements Runnable {
        @Override
        public void run() {
            // Looper.prepare throws if the thread already has a looper, so it is called only when
            // myLooper() is null; this keeps the quit and loop calls below valid.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {
                int i;
                for (i = 0; 20 > i; i++) {
                    if (connectBleStatus != connectedProductBle && connectBleStatus != disConnectProductBle) {
                        SpriteUtils.sleep(1000);
                    } else {
                        break;
                    }
                }
                if (i == 20) {
                    testControllerConnectActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialogShowDisConnectedBle();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The looper is told to quit first, so loop() returns and the pool thread is freed.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Must run on the main thread because it touches views and shows a dialog; every caller either
     * is on it or posts through runOnUiThread.
     */
    private void alertDialogShowDisConnectedBle() {
        hideDialog(pd);
        textView.setText("Disconnected");
        new AlertDialog.Builder(this).setMessage("Please open your phone's bluetooth or check device bluetooth").setPositiveButton(getString(R.string.okay), null).show();
    }

    /**
     * Does nothing when the dialog is null, for example when no scan has started, or when it is
     * not showing. It unwraps one ContextWrapper layer to reach the context the dialog was built
     * with, and skips dismiss when that activity is finishing or destroyed.
     */
    private static void hideDialog(Dialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    private void getZoneNumOfDeviceByBluetooth(final String mac) {
        // Sends the bytes of the text "device_info" to the given service and characteristic;
        // onNext receives the device's reply as a string.
        bleClient.write(mac, BluetoothClientBLEV2Adapter.SERVICE_UUID, BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID, ("device_info").getBytes()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Only JSONException is caught. A reply that is not JSON is logged and the
                // disconnected dialog is shown.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.optString(key);
                        listDeviceInfo.put(key, value);
                    }
                    // optString turns every value into text, so a reply such as {"zone_num":8}
                    // yields "8" and opens the water screen with 8 zones. A missing or empty
                    // zone_num shows the disconnected dialog instead.
                    String zoneNum = listDeviceInfo.get("zone_num");
                    if (!TextUtils.isEmpty(zoneNum)) {
                        hideDialog(pd);
                        // finish() only marks this activity to close, so startActivity below still
                        // runs from it. The progress dialog is hidden first so it does not outlive
                        // the window.
                        finish();
                        int zoneNumInt = Integer.valueOf(zoneNum).intValue();
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.intent_key_testRun_zone_number), zoneNumInt);
                        intent.putExtra("installationType", installationType.name());
                        intent.setClass(TestControllerConnectActivity.this, TestControllerWaterActivity.class);
                        startActivity(intent);
                    } else {
                        alertDialogShowDisConnectedBle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialogShowDisConnectedBle();
                }
            }

            @Override
            public void onError(Throwable e) {
                alertDialogShowDisConnectedBle();
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * The flag only chooses the error text. Unlike the Bluetooth route, this one neither hides pd
     * nor passes installationType to the next screen.
     */
    private void getZoneNumOfDevice(final boolean isUnknownWifiName) {
        // The controller's access point (SpriteConfig), reached over whatever network the phone is on, which is
        // checked beforehand by SSID.
        ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET, SpriteConfig.controllerApHost + "/device_info", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Iterator<String> iterator = response.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = response.optString(key);
                            listDeviceInfo.put(key, value);
                        }
                        String zoneNum = listDeviceInfo.get("zone_num");
                        if (!TextUtils.isEmpty(zoneNum)) {
                            finish();
                            int zoneNumInt = Integer.valueOf(zoneNum).intValue();
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.intent_key_testRun_zone_number), zoneNumInt);
                            intent.setClass(TestControllerConnectActivity.this, TestControllerWaterActivity.class);
                            startActivity(intent);
                        } else {
                            new AlertDialog.Builder(TestControllerConnectActivity.this)
                                    .setMessage(getString(R.string.alertDialogTestControllerConnectGetDeviceInfoWarning))
                                    .setPositiveButton("OK", null).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String warning = "";
                        // When the SSID was unreadable, the message names the controller's network
                        // for every type; a known SSID that failed the request gets the "no
                        // device" message.
                        if (isUnknownWifiName) {
                            warning = String.format(getString(R.string.installInstallationControllerGetDeviceInfoError), ProductType.CONTROLLER.getCorrectWifiTemp());
                        } else {
                            warning = getString(R.string.installInstallationControllerShowNoDevice);
                        }
                        new AlertDialog.Builder(TestControllerConnectActivity.this).setMessage(warning).setPositiveButton("OK", null).show();
                    }
                });

    }


    /**
     * Left empty; every button in this screen has its own listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * init Google index api action
     **/
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("TestControllerConnect Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    /**
     * Google index api start
     **/
    @Override
    public void onStart() {
        // The client is connected before indexing starts; onStop ends indexing before
        // disconnecting, in the reverse order.
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Google index api stop
     **/
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Created in onCreate and used only by onStart and onStop.
     */
    private GoogleApiClient client;
}
