/*
 * Guides the user through pushing a firmware file to a sensor over the sensor's own Wi-Fi network
 * and then checking that the new version is running. The first tap of the next button shows
 * connection instructions, and the second checks the connected SSID and calls uploadFile.
 * uploadFile starts a 60-second countdown and a progress dialog, confirms the sensor's serial
 * matches the one from the intent, then posts the file, and on success sets startUpdate.
 * NetworkChangeReceiver is registered in onCreate and unregistered in onDestroy. While startUpdate
 * is set it waits for a connection: on a Teldevio_PLS network it runs getSensorInfo to compare
 * sw_version, otherwise it rejoins sensor_ssid. A version match copies the sensor's info into
 * sensorInfoMap and offers to open DeviceWifiControllerActivity with it.
 */
package com.teldevio.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.serverAPI.PostUploadRequest;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SensorUpdateActivity extends InstallBaseActivity {
    private static final String TAG = "SensorUpdateActivity";
    @BindView(R.id.install_image)
    ImageView styleImage;

    @BindView(R.id.tips)
    TextView tipsText;

    @BindView(R.id.next)
    Button nextButton;

    @BindView(R.id.set_wifi)
    Button setWifiButton;

    @BindView(R.id.top_finish_all)
    ImageButton finishButton;


    /**
     * Static, so its value outlives one instance of the screen; 1 means the intro step and any
     * other value means the upload step.
     */
    private static int STEP = 1;

    private Context mContext;

    private String updateFileName;

    private String updateVersion;

    private MaterialDialog progressDialog;

    private Timer updateTimer;

    private TimerTask updateTask;

    /**
     * Seconds left before the upload is treated as stalled; set to 60 in uploadFile and lowered by
     * one on each timer tick.
     */
    private int timerCount;

    private String mSerial;

    private WifiManager wifiManager;

    /**
     * Filled with every key of the sensor's info response in getSensorInfo and passed on as the
     * hardware-info extra.
     */
    private Map<String, String> sensorInfoMap = new HashMap<>();

    private NetworkChangeReceiver mNetworkChangeReceiver;

    private IntentFilter intentFilter;

    /**
     * Becomes true only after the file upload succeeds, and is cleared once the receiver sees a
     * Teldevio_PLS network, so each upload leads to at most one getSensorInfo call from the
     * receiver.
     */
    private boolean startUpdate = false;

    private String sensor_ssid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_update);
        // Reset here because the static value from an earlier instance would otherwise skip the
        // intro step.
        STEP = 1;
        // Binding must happen before initView, which uses every bound view.
        ButterKnife.bind(this);
        mContext = this;

        // The file name is resolved under the external update_file directory, and the version is
        // compared with sw_version after the update.
        updateFileName = getIntent().getStringExtra("file_name");
        updateVersion = getIntent().getStringExtra("new_version");
        // Compared with the serial the sensor reports, so the file only goes to the expected
        // sensor.
        mSerial = getIntent().getStringExtra("serial");
        initView();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The flow needs a Wi-Fi connection to the sensor, so Wi-Fi is switched on if it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Three actions are registered, but the receiver acts only on
        // NETWORK_STATE_CHANGED_ACTION.
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    private void initView() {

        finishButton.setVisibility(View.VISIBLE);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        styleImage.setImageResource(R.drawable.setup_sensor_ranstition);
        // The cast requires this drawable resource to be an animation list, or a
        // ClassCastException is thrown.
        AnimationDrawable drawable = (AnimationDrawable) styleImage.getDrawable();

        drawable.start();

        tipsText.setText(R.string.sensorUpdateBegin);

        setWifiButton.setVisibility(View.GONE);

        setWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        nextButton.setText(getString(R.string.commonBegin));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap: move to step 2 and show the connect-to-sensor instructions; every
                // later tap takes the else branch and tries the upload.
                if (STEP == 1) {
                    STEP += 1;

                    styleImage.setImageResource(R.drawable.install_sensor_host);

                    tipsText.setText(String.format(getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.SENSOR.getCorrectWifiTemp()));

                    nextButton.setText(R.string.buttonUpdate);

                    setWifiButton.setVisibility(View.VISIBLE);

                } else {
                    String connectSsid;
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                        String str = info.getSSID();
                        // getSSID wraps a readable name in double quotes, so the first and last
                        // characters are dropped; for example "\"Teldevio_PLS_1\"" becomes
                        // Teldevio_PLS_1.
                        connectSsid = str.substring(1, str.length() - 1);
                    } else {
                        connectSsid = "";
                    }
                    // This is a substring match, so any SSID containing Teldevio_PLS passes. The
                    // exact name is kept in sensor_ssid so the receiver can rejoin it later.
                    if (connectSsid.contains("Teldevio_PLS")) {

                            sensor_ssid = connectSsid;

                            uploadFile();
                    } else {
                        // Tells the user which network the phone is on now and which name pattern
                        // it should join instead.
                        String content = String.format(getString(R.string.installInstallationControllerConnectDeviceNetwork), connectSsid, ProductType.SENSOR.getCorrectWifiTemp());
                        new MaterialDialog.Builder(SensorUpdateActivity.this)
                                .content(content)
                                .positiveText(R.string.okay)
                                .show();
                    }
                }
            }
        });
    }

    private void uploadFile() {
        // The directory comes from getExternalFilesDir and the name from the intent extra, joined
        // with the platform separator.
        final String fileName = mContext.getExternalFilesDir("/update_file/") + File.separator + updateFileName;
        Log.i(TAG, fileName);
        final File file = new File(fileName);
        updateTimer = new Timer();
        // The task runs at once and then every 1000 ms; after the tick at about 60 s the count
        // reaches -1, so the timeout fires unless a request callback cancels the timer first.
        timerCount = 60;
        updateTask = new TimerTask() {
            @Override
            public void run() {
                timerCount--;
                if (timerCount < 0) {
                    // Runs on the timer thread, which has no Looper, so the dialog is shown on
                    // the main thread and the timer thread ends.
                    stopUpdateTimer();
                    SpriteUtils.hideDialog(progressDialog);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(mContext)
                                    .content(R.string.dialogSensorUpdateSetWifi)
                                    .positiveText(R.string.okay)
                                    .show();
                        }
                    });
                }
            }
        };
        // Started before the first request, so the countdown covers both the serial check and the
        // upload.
        updateTimer.schedule(updateTask, 0, 1000);
        progressDialog = new MaterialDialog.Builder(mContext).content(R.string.progressDialogUpdating)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
        // Method 0 is GET in Volley; the sensor's info is fetched first so its serial can be
        // checked before anything is sent.
        ServerConnection.makeDeviceOrSensorRequest(0, SpriteConfig.getDeviceInfoURL(ProductType.SENSOR), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "sensor info: " + response.toString());
                String serial = response.optString("serial");
                if (mSerial.equals(serial)) {
                    // Posts the firmware file to the sensor's /update path on its access-point
                    // host.
                    ServerConnection.uploadFile(file, SpriteConfig.sensorApHost + "/update", new PostUploadRequest.ResponseListener<String>() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error + "====update failed===========");
                            stopUpdateTimer();
                            ToastUtil.showException(SensorUpdateActivity.this, error);
                            SpriteUtils.hideDialog(progressDialog);
                        }

                        @Override
                        public void onResponse(String s) {
                            Log.i(TAG, s);
                            // On success the progress dialog stays open; getSensorInfo hides it
                            // later once the version check returns.
                            stopUpdateTimer();
                            // Arms NetworkChangeReceiver to react to the next connected state.
                            startUpdate = true;
                        }
                    });
                } else {
                    // Serial mismatch: nothing is uploaded, and the countdown and dialog are
                    // ended.
                    stopUpdateTimer();
                    SpriteUtils.hideDialog(progressDialog);
                    ToastUtil.Show(mContext, R.string.toastSensorMatch);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "" + error);
                stopUpdateTimer();
                ToastUtil.Show(mContext, "Get sensor info error");
                SpriteUtils.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Can be called more than once: each field is cancelled only if non-null and then set to null,
     * so the callbacks and onDestroy can all call it.
     */
    private void stopUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    /**
     * Blocks the calling thread for 3 seconds before asking the sensor for its info, then compares
     * the reported version with updateVersion.
     */
    private void getSensorInfo() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ServerConnection.makeDeviceOrSensorRequest(0, SpriteConfig.getDeviceInfoURL(ProductType.SENSOR), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "sensor info: " + response.toString());
                stopUpdateTimer();
                SpriteUtils.hideDialog(progressDialog);
                // Every field is stored as a string via optString, whatever its JSON type.
                Iterator<String> keys = response.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = response.optString(key);
                    sensorInfoMap.put(key, value);
                }
                // Equal version means the update took effect, and the user is offered the Wi-Fi
                // change; any other value is reported as a failure.
                if (response.optString("sw_version").equals(updateVersion)) {
                    showChangeWifiDialog();
                } else {
                    ToastUtil.Show(mContext, "Update failed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "" + error);
                ToastUtil.Show(mContext, "Update failed");
                stopUpdateTimer();
                SpriteUtils.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Only the positive button has a callback; choosing later just dismisses the dialog.
     */
    private void showChangeWifiDialog() {
        new MaterialDialog.Builder(mContext).content(R.string.dialogSensorChangeWifi)
                .positiveText(R.string.dialogItemNow)
                .negativeText(R.string.dialogItemLater)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        gotoDeviceWifiController();
                    }
                }).show();
    }

    private void gotoDeviceWifiController() {
        Intent intent = new Intent();
        intent.setClass(mContext, DeviceWifiControllerActivity.class);
        intent.putExtra(this.getString(R.string.intent_key_step_type), InstallControllerData.InstallationType.changeSensorWifiPassword.toString());
        // The cast works because sensorInfoMap is a HashMap, which is Serializable.
        intent.putExtra(this.getString(R.string.intent_key_hardware_info), (Serializable) sensorInfoMap);
        mContext.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps the timeout task from firing after the screen is gone;
        // unregistering pairs with the registration in onCreate.
        stopUpdateTimer();
        unregisterReceiver(mNetworkChangeReceiver);
    }

    /**
     * Returns the networkId of a saved configuration whose SSID matches, or adds an open
     * configuration; -10 marks "not found", and addNetwork returns -1 if adding fails.
     */
    private int addWifiItem(String ssid) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int netId = -10;
        List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
        if(configuredWifis != null){
            for(WifiConfiguration config: configuredWifis){
                // Saved configurations store the SSID wrapped in double quotes, so the name is
                // quoted before comparing.
                if(config.SSID.equals("\"" + ssid + "\"")){
                    netId = config.networkId;
                    break;
                }
            }
        }
        if(netId == -10){
            WifiConfiguration config = createWifiConfiguration(ssid);
            netId = wifiManager.addNetwork(config);
        }
        return netId;
    }

    /**
     * Builds an open network configuration with no key management; hiddenSSID makes the phone
     * probe for it even if it is not broadcast.
     */
    private WifiConfiguration createWifiConfiguration(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.clear();
        config.allowedAuthAlgorithms.clear();
        config.hiddenSSID = true;
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * Reacts to network state changes only while startUpdate is true, that is after a successful
     * upload.
     */
    class NetworkChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "receive: "+ intent.getAction());
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Acts only after a successful upload. If the phone is on a Teldevio_PLS network,
                    // the version check starts. Otherwise the phone is told to rejoin sensor_ssid.
                    if (isConnected && startUpdate) {
                        String connectSsid;
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                            String str = info.getSSID();
                            connectSsid = str.substring(1, str.length() - 1);
                        } else {
                            connectSsid = "";
                        }
                        Log.i(TAG, "connect: "+connectSsid);
                        if (connectSsid.contains("Teldevio_PLS")) {
                            startUpdate = false;
                            getSensorInfo();
                        } else {
                            // Adds or looks up sensor_ssid and enables it with disableOthers set
                            // to true, so the phone is pushed back onto the sensor network.
                            int netId = addWifiItem(sensor_ssid);
                            Log.i(TAG, sensor_ssid+"-netId: "+netId);
                            wifiManager.enableNetwork(netId, true);
                        }
                    }
                }
            }
        }
    }
}
