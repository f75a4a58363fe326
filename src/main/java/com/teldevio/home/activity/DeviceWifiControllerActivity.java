/*
 * Walks the user through choosing a Wi-Fi network and typing its password during device
 * installation or a Wi-Fi password change, then hands both to DeviceWifiControllerPM and shows the
 * reconnect result. onCreate reads the installation type, takes the shared Bluetooth client and
 * mac for Bluetooth types, loads the device, sensor and info map from the intent, and asks the
 * presenter for networks either over Bluetooth or from the phone's own scan. The presenter answers
 * through refreshWifiInfo, which fills the list. Picking a row opens the password dialog, whose
 * Done button posts the credentials and starts connectHomeWifi. Later callbacks show the error,
 * success or failure state, or open the next installation page.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.presenterimpl.DeviceWifiControllerPM;
import com.teldevio.home.presenterimpl.DeviceWifiControllerView;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceWifiControllerActivity extends InstallBaseActivity implements DeviceWifiControllerView, View.OnClickListener {

    private String TGA = "DeviceWifiControllerActivity";
    /**
     * Created by the retry button or the Done button just before connectHomeWifi; showLoading and
     * hideLoading act on it, and onDestroy dismisses it.
     */
    ProgressDialog pd;
    private Context context;
    private SimpleAdapter simpleAdapter;
    private ListView listView;
    private EditText password;
    private TableLayout loginForm;
    private TextView backText;
    private ImageButton back;
    private LinearLayout linear_wep_mode;
    private CheckBox encryption_check;
    private InstallControllerData.InstallationType installType;
    private DeviceWifiControllerPM deviceWifiControllerPM;
    /**
     * Replaced in initData by the map from the intent. The keys "version", "zone_num" and "model"
     * are read here, "model" may be filled in by showInputPswDialog, and the map is passed to
     * every connectHomeWifi call.
     */
    Map<String, String> listDeviceInfo = new HashMap<>();
    private WifiAdmin mWifiAdmin;
    private CardView relate_network_error;
    private CardView relate_view_all_wifi;
    private Button bt_try_again;
    private TextView controller_wifi_view;
    private ImageView install_image;
    private RelativeLayout re_button4;
    private ImageButton top_finish_all;
    /**
     * mClient and mac stay null and "" unless the type is one of the three Bluetooth types and the
     * installation activity already holds a client; a non-null mClient is what picks the Bluetooth
     * path everywhere below.
     */
    private BluetoothClient mClient;
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_device_wifi_controller);
        context = this;
        // The network card is opened before any scan, because showWifiList reads
        // mWifiAdmin.getWifiList() later.
        mWifiAdmin = new WifiAdmin(this);
        mWifiAdmin.openNetCard();
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException when the extra is absent, so the caller must always pass a valid
        // step type.
        installType = InstallControllerData.InstallationType.valueOf(getIntent().getStringExtra(getString(R.string.intent_key_step_type)));
        if (installType == InstallControllerData.InstallationType.irrigationBleDevice ||
                installType == InstallControllerData.InstallationType.repeatInstallBleDevice ||
                installType == InstallControllerData.InstallationType.changeBleDeviceWifiPassword) {
            //以藍芽裝置要配網路時會需要把之前的mac丟過來讓後面都能用
            if (InstallationControllerActivity.instance.bleClient != null) {
                mClient = InstallationControllerActivity.instance.bleClient;
                mac = getIntent().getStringExtra("macName");
            }
        }
        // Views and intent data are ready before the presenter exists, since its callbacks in this
        // class use listView, the maps and the text views.
        initView();
        initData();
        deviceWifiControllerPM = new DeviceWifiControllerPM(this, installType, this);
        if (mClient != null) {
            // 然後透過這個已經連線的藍芽裝置去要wifi的資訊
            deviceWifiControllerPM.refreshWifiInfoByBle(mClient, mac);
        } else {
            // 只是掃描手機的wifi可用網路清單
            deviceWifiControllerPM.refreshWifiInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_try_again:
                // The dialog must exist before connectHomeWifi, because the presenter's
                // showLoading and hideLoading act on pd.
                pd = ProgressDialog.show(this, "", getString(R.string.progressDialogConnecting));
                // Controller and valve types send the Device record with a null sensor, and every
                // other type sends only the sensor. Unlike the Done button, the retry path also
                // sends standalone with a null device.
                if (installType.getProductType() == ProductType.CONTROLLER || installType.getProductType() == ProductType.VALVE) {
                    deviceWifiControllerPM.connectHomeWifi(newDeviceInfo, null, listDeviceInfo);
                } else {
                    deviceWifiControllerPM.connectHomeWifi(null, newSensorInfo, listDeviceInfo);
                }
                break;
            case R.id.top_back_text:
            case R.id.top_back:
                // The old entries are dropped before the new list arrives, so the refresh follows
                // the same Bluetooth-or-phone choice made in onCreate.
                listItems.clear();
                if (mClient != null) {//是透过藍芽在搜寻附近wifi
                    deviceWifiControllerPM.refreshWifiInfoByBle(mClient, mac);
                } else {//手机搜寻wifi
                    deviceWifiControllerPM.refreshWifiInfo();
                }
                break;
            case R.id.top_finish_all:
                // Password-change types go back to the controller or sensor screen, and first or
                // repeat installs go home. A type not listed here leaves the screen as it is.
                switch (installType) {
                    case changeDeviceWifiPassword:
                    case changeValveWifiPassword:
                    case changeBleDeviceWifiPassword:
                        backToControllerAct();
                        break;
                    case changeSensorWifiPassword:
                        backToSensorAct();
                        break;
                    case repeatInstallDevice:
                    case irrigationDevice:
                    case irrigationBleDevice:
                    case repeatInstallBleDevice:
                    case repeatInstallValve:
                    case valve:
                    case repeatInstallSensor:
                    case plantSensor:
                    case standalone:
                        backHomeFragment();
                        break;
                }
                break;
            case R.id.top_right_text:
                startActivity(new Intent(this, WebActivity.class));
                break;
        }
    }

    /**
     * True only for the three non-Bluetooth controller types with firmware version "1.0", "1.1" or
     * "1.2". For example, irrigationDevice with "1.1" gives true, while irrigationBleDevice with
     * "1.0" gives false. It reads the map loaded by initData.
     */
    private boolean isOldVersionWithoutModel() {
        String version = listDeviceInfo.get("version");
        return (installType == InstallControllerData.InstallationType.irrigationDevice ||
                installType == InstallControllerData.InstallationType.changeDeviceWifiPassword ||
                installType == InstallControllerData.InstallationType.repeatInstallDevice)
                && (version.equals("1.0") || version.equals("1.1") || version.equals("1.2"));
    }

    @SuppressWarnings("deprecation")
    private void showWifiList() {
        // The phone scan fills the list only when it is empty, so a non-empty list handed over by
        // the presenter is shown as given.
        if (listItems.size() < 1) {

            List<ScanResult> listResult = mWifiAdmin.getWifiList();
            if (listResult != null && listResult.size() > 0) {
                for (ScanResult scanResult : listResult) {
                    Log.i("deviceWifi", scanResult.SSID);
                    Map<String, Object> listItem = new HashMap<>();
                    listItem.put("personName", scanResult.SSID);
                    // Signal strength in dBm picks the icon. A level from 0 to -60 is high, below
                    // -60 down to -80 is medium, and anything else is low. For example, -70 gives
                    // medium, -85 gives low, and a positive level also falls to low.
                    int levelDrawable = scanResult.level <= 0 && scanResult.level >= -60 ?
                            R.drawable.highconnection : (scanResult.level < -60 && scanResult.level >= -80 ?
                            R.drawable.mediumconnection : R.drawable.lowconnection);
                    listItem.put("desc", levelDrawable);
                    listItems.add(listItem);
                }
            }
        }

        // A manual-entry row is appended at the end on every call; the click handler treats the
        // last position as this row.
        Map<String, Object> listItem = new HashMap<>();
        listItem.put("personName", "Other...");
        listItem.put("desc", R.drawable.lowconnection);
        listItems.add(listItem);

        // Each map's "personName" string binds to R.id.name, and its "desc" drawable id binds to
        // the R.id.desc image.
        simpleAdapter = new SimpleAdapter(this, listItems, R.layout.array_item, new String[]{"personName", "desc"}, new int[]{
                R.id.name, R.id.desc});

        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row asks for a typed SSID. The false argument to input() keeps the
                // positive button disabled while the field is empty, so showInputPswDialog never
                // gets an empty name from this path.
                if (position == listItems.size() - 1) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.installationOtherWifiTitle)
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                            .positiveText(R.string.commonNext)
                            .input(context.getString(R.string.installationOtherWifiHolder), "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    showInputPswDialog(input.toString());
                                }
                            }).canceledOnTouchOutside(false).show();
                } else {
                    // Any other row uses the scanned SSID stored under "personName".
                    String wifiName = (String) listItems.get(position).get("personName");
                    showInputPswDialog(wifiName);
                }
            }
        });
    }

    private void showInputPswDialog(final String wifiName) {
        // A new form is inflated on each call, so the password field and WEP box start fresh, and
        // the Done handler reads the fields of this dialog's own form.
        loginForm = (TableLayout) getLayoutInflater().inflate(R.layout.dpassword, new LinearLayout(context), false);
        password = (EditText) loginForm.findViewById(R.id.password);
        password.setFocusable(true);
        password.setFocusableInTouchMode(true);
        password.requestFocus();
        encryption_check = (CheckBox) loginForm.findViewById(R.id.encryption_check);
        linear_wep_mode = (LinearLayout) loginForm.findViewById(R.id.linear_wep_mode);
        // The WEP checkbox is shown only for old firmware. These devices also get a "model" built
        // from the zone count when none is set; for example, zone_num "8" gives "SPRITE-8".
        if (isOldVersionWithoutModel()) {
            linear_wep_mode.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(listDeviceInfo.get("model"))) {
                String tempNum = listDeviceInfo.get("zone_num");
                listDeviceInfo.put("model", "SPRITE-" + tempNum);
            }
        } else {
            linear_wep_mode.setVisibility(View.GONE);
        }

        // The keyboard is requested 288 ms later, after the dialog has had time to show and the
        // field to take focus, and the timer cancels itself after that one run.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(password, 0);
                keyboardTimer.cancel();
            }
        }, 288);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.installationEnterWifiTitle))
                .setView(loginForm)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(loginForm.getWindowToken(), 0);

                        //舊版機型不接受含撇號的SSID或密碼
                        String psw = password.getText().toString();
                        // The checked box sends "wep", and anything else sends "mixed-psk". Only
                        // the plain path below passes this value on.
                        String encryption = encryption_check.isChecked() ? "wep" : "mixed-psk";
                        // For old firmware, a straight or curly apostrophe in either the password
                        // or the SSID stops the handler before anything is posted; the toast shows
                        // the typed password.
                        if (isOldVersionWithoutModel() && (psw.contains("\'") || psw.contains("’") || wifiName.contains("\'") || wifiName.contains("’"))) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.toastUtilDeviceWifiControllerUnsupportSsidPasswordWarning) + psw, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The BLE path uses the mClient and mac captured in onCreate; without a
                        // client the password goes the plain way, as the scan did.
                        if (mClient != null && (installType == InstallControllerData.InstallationType.changeBleDeviceWifiPassword ||
                                installType == InstallControllerData.InstallationType.irrigationBleDevice ||
                                installType == InstallControllerData.InstallationType.repeatInstallBleDevice)) {
                            //有使用藍芽的狀況就用這APi發給他
                            deviceWifiControllerPM.postWifiToDeviceByBle(mClient, mac, psw, wifiName);
                        } else {//一般就走既有流程
                            deviceWifiControllerPM.postWifiToDevice(psw, wifiName, encryption);
                        }
                        // This is the longer wait message. It is created after posting and before
                        // connectHomeWifi, which picks the records as in onClick except that
                        // standalone sends both the device and the sensor.
                        pd = ProgressDialog.show(DeviceWifiControllerActivity.this, "", getString(R.string.progressDialogConnecting1m));
                        if (installType.getProductType() == ProductType.CONTROLLER || installType.getProductType() == ProductType.VALVE) {
                            deviceWifiControllerPM.connectHomeWifi(newDeviceInfo, null, listDeviceInfo);
                        } else {
                            if (installType == InstallControllerData.InstallationType.standalone) {
                                deviceWifiControllerPM.connectHomeWifi(newDeviceInfo, newSensorInfo, listDeviceInfo);
                            } else {
                                deviceWifiControllerPM.connectHomeWifi(null, newSensorInfo, listDeviceInfo);
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
                    }
                })
                .create()
                .show();
    }

    /**
     * These default instances are what the connect calls receive when initData does not replace
     * them; getSerializableExtra returns null if the matching extra is missing.
     */
    private Device newDeviceInfo = new Device();
    private Sensor newSensorInfo = new Sensor();

    // 依裝置類型從intent取出裝置或感測器資料
    private void initData() {
        // Controller and valve types read a Device. Sensor types read a Sensor, and standalone
        // also reads a Device. Any other product type keeps the defaults.
        if (installType.getProductType() == ProductType.CONTROLLER || installType.getProductType() == ProductType.VALVE) {
            newDeviceInfo = (Device) getIntent().getSerializableExtra(getString(R.string.intent_key_device));
        } else {
            if (installType.getProductType() == ProductType.SENSOR) {
                if (installType == InstallControllerData.InstallationType.standalone) {
                    newDeviceInfo = (Device) getIntent().getSerializableExtra(getString(R.string.intent_key_device));
                }
                newSensorInfo = (Sensor) getIntent().getSerializableExtra(getString(R.string.intent_key_sensor));
            }
        }
        // This replaces the initial empty map with the intent's map through an unchecked cast.
        listDeviceInfo = (Map<String, String>) getIntent().getSerializableExtra(getString(R.string.intent_key_hardware_info));
    }

    @Override
    public void showLoading() {
        // This reuses the dialog created by the click paths rather than creating one.
        pd.show();
    }

    @Override
    public void hideLoading() {
        SpriteUtils.hideDialog(pd);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window goes away keeps a showing progress dialog from outliving
        // the activity.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The back button and back text are reused as a refresh control with the refresh icon and
     * label, and both route to the refresh case in onClick.
     */
    private void initView() {
        TextView sensorName = (TextView) findViewById(R.id.deviceV4);
        listView = (ListView) findViewById(R.id.listView);

        TextView page_num = (TextView) findViewById(R.id.page_num);
        relate_network_error = (CardView) findViewById(R.id.relate_network_error);
        relate_view_all_wifi = (CardView) findViewById(R.id.relate_view_all_wifi);
        install_image = (ImageView) findViewById(R.id.install_image);
        controller_wifi_view = (TextView) findViewById(R.id.controller_wifi_view);
        bt_try_again = (Button) findViewById(R.id.bt_try_again);
        bt_try_again.setOnClickListener(this);
        re_button4 = (RelativeLayout) findViewById(R.id.re_button4);
        re_button4.setOnClickListener(this);
        backText = (TextView) findViewById(R.id.top_back_text);
        back = (ImageButton) findViewById(R.id.top_back);
        back.setBackgroundResource(R.drawable.refresh);
        top_finish_all = (ImageButton) findViewById(R.id.top_finish_all);
        top_finish_all.setOnClickListener(this);
        TextView top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setVisibility(View.GONE);
        sensorName.setText(getString(R.string.installationChooseWifiInstruction));
        // First installs show step 4 of 5, and every other type shows step 3 of 4.
        if (installType == InstallControllerData.InstallationType.irrigationDevice
                || installType == InstallControllerData.InstallationType.irrigationBleDevice
                || installType == InstallControllerData.InstallationType.plantSensor
                || installType == InstallControllerData.InstallationType.valve
                || installType == InstallControllerData.InstallationType.standalone) {
            page_num.setText(getString(R.string.installationStep4Of5));
        } else {
            page_num.setText(getString(R.string.installationStep3Of4));
        }
        backText.setOnClickListener(this);
        backText.setText(getString(R.string.refresh));
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
    }

    /**
     * Corporation users return to CorpHomeActivity and others to MainActivity, and CLEAR_TOP drops
     * the screens above an existing instance.
     */
    private void backHomeFragment() {
        Intent intent;
        if (User.getRole() == User.UserRole.CORPORATION) {
            intent = new Intent(this, CorpHomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

    /**
     * Corporation users on the listed install types go to the device group list, other corporation
     * users go to CorpHomeActivity, and everyone else goes to MainActivity.
     */
    private void backToControllerAct() {
        Intent intent;
        if (User.getRole() == User.UserRole.CORPORATION) {
            if (installType == InstallControllerData.InstallationType.irrigationDevice ||
                    installType == InstallControllerData.InstallationType.repeatInstallDevice ||
                    installType == InstallControllerData.InstallationType.irrigationBleDevice ||
                    installType == InstallControllerData.InstallationType.repeatInstallBleDevice ||
                    installType == InstallControllerData.InstallationType.valve ||
                    installType == InstallControllerData.InstallationType.repeatInstallValve)
                intent = new Intent(this, DeviceGroupListActivity.class);
            else
                intent = new Intent(this, CorpHomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
    }

    @Override
    public void enterNetworkErrorPage() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        backText.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        top_finish_all.setVisibility(View.VISIBLE);
        relate_view_all_wifi.setVisibility(View.GONE);
        relate_network_error.setVisibility(View.VISIBLE);
        install_image.setImageResource(R.drawable.install_controller_reconnect);
        controller_wifi_view.setText(getString(R.string.installationReconnectInstruction));
    }

    @Override
    public void successReturnNetwork() {
        install_image.setImageResource(R.drawable.install_controller_reconnected);
        controller_wifi_view.setText(getString(R.string.commonSuccess));
    }

    @Override
    public void failReturnNetwork() {
        // The retry button and re_button4 appear only after a failed reconnect; the retry button
        // runs connectHomeWifi again through onClick.
        bt_try_again.setVisibility(View.VISIBLE);
        re_button4.setVisibility(View.VISIBLE);
        install_image.setImageResource(R.drawable.install_controller_reconnect);
        controller_wifi_view.setText(getString(R.string.homeWiFiUnconnected));
    }

    @Override
    public void gotoNextPageForSensor(String serialNum, int sensorID) {
        Intent intent = new Intent(this, InstallationControllerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putCharSequence(getString(R.string.intent_key_common_serial), serialNum);
        bundle.putInt(getString(R.string.intent_key_common_sensor_id), sensorID);
        Log.e("DeviceWifiController", "sensorId" + sensorID);
        bundle.putCharSequence(getString(R.string.intent_key_common_wifiPassword), "1");
        intent.putExtras(bundle);
        intent.putExtra(getString(R.string.intent_key_step_type), installType.name());
        intent.putExtra(getString(R.string.intent_key_page_num), 5);
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoNextPageForDevice(String serialNum) {
        Intent intent = new Intent(this, InstallationControllerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putCharSequence(getString(R.string.intent_key_common_serial), serialNum);
        intent.putExtras(bundle);
        intent.putExtra(getString(R.string.intent_key_step_type), installType.name());
        intent.putExtra(getString(R.string.intent_key_page_num), 5);
        startActivity(intent);
        finish();
    }

    /**
     * This holds the rows backing the list; refreshWifiInfo replaces it with the presenter's list
     * object, and the refresh case clears it.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    @Override
    public void refreshWifiInfo(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        showWifiList();
        simpleAdapter.notifyDataSetChanged();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lac.setDelay(0.5f);
        listView.setLayoutAnimation(lac);
    }

    private void backToSensorAct() {
        // Used only by the sensor password-change type; CLEAR_TOP returns to an existing sensors
        // screen.
        Intent intent = new Intent(this, SensorsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
    }
}
