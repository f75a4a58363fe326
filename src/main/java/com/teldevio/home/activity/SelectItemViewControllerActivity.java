/*
 * Lets the user pick what to install and launches InstallationControllerActivity with an
 * installation type for every choice except the shop, which opens a web address instead. One
 * ListView and its SimpleAdapter show the list; each stage clears and refills the shared
 * listItems, notifies the adapter and swaps in a new item-click listener. The stages are the
 * product list, then the controller models or the sensor zones. Alongside this, onCreate picks a
 * location provider and asks for location permission. When permission is granted, the code gets a
 * GPS fix or waits for one under a 30-second timer and resolves it through MapUtils into
 * mLocationInfo, which later launches attach as JSON when it is set.
 */
package com.teldevio.home.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.LocationInfo;
import com.teldevio.home.spriteData.PlantType;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.MapUtils;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SelectItemViewControllerActivity extends InstallBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnPermissionCallback {
    private static final String TAG = "SelectItemViewActivity";
    private Context mContext;
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private TextView text_about;
    private TextView topTitle;
    private Animation animation;
    private ListView listView;
    /**
     * Indexed by ProductType.index in initData, so each drawable must sit at the position of the
     * product index it belongs to.
     */
    private int[] productImage = {R.drawable.setting_controller,
                                    R.drawable.sensor_image,
                                    R.drawable.icon_valve_small,
                                    R.drawable.shopping_cart};

    /**
     * Parallel to modelOfDevice: showDeviceTypeSelection pairs entry i of both arrays, so both
     * must keep the same length and order.
     */
    private int[] controllerImage = {R.drawable.setting_controller,
                                        R.drawable.setting_controller,
                                        R.drawable.spark_small,
                                        R.drawable.spark_small};
    /**
     * In the model click handler the first two names select the irrigationDevice type and the
     * others select irrigationBleDevice.
     */
    private String[] modelOfDevice = {"Sprite-6", "Sprite-12", "Spark-8", "Spark-16"};
    private int accessoryImage = R.drawable.list_more;
    /**
     * Filled by setPlantImage together with imageListItems, one entry each per enabled zone, so
     * index i in one list matches index i in the other; setZoneData relies on that alignment.
     */
    private List<Zone> listZone = new ArrayList<>();
    /**
     * The adapter keeps this list object, so every stage changes it in place with clear and add
     * and then calls notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<Map<String, Object>> listItems = new ArrayList<>();
    private List<Map<String, Object>> imageListItems = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    /**
     * Taken from the clicked zone row's "zoneId"; 0 marks the Stand-alone row added in
     * setZoneData.
     */
    private int sensorSelectZoneId;

    private boolean isFromSetting = false;
    /**
     * Reused for each zone in setPlantImage; a plant type that no branch matches keeps the
     * previous zone's drawable, or 0 for the first zone.
     */
    private int images;
    private LocationManager gpsLocationManager;
    private PermissionHelper mPermissionHelper;
    private static String providerType;
    /**
     * Stays null until the MapUtils lookup calls back, and launches include the location extra
     * only once it is set.
     */
    private LocationInfo mLocationInfo = null;
    /**
     * Decremented once a second by gpsTask; the dialog is dropped once it goes below zero.
     */
    private int gpsTimeout = 30;                  // 30 seconds
    /**
     * Makes sure only the first fix delivered to myLocationListener starts a MapUtils lookup.
     */
    private boolean isFirstLocation = true;
    private MaterialDialog gpsProgress;
    private Timer gpsTimer;
    private TimerTask gpsTask;

    /**
     * Message codes for MyHandler, which compares msg.what with 1 and 2, the values of these two
     * constants.
     */
    private static final int CLICK_SENSOR = 1;
    private static final int CLICK_DEVICE = 2;
    /**
     * Request code for the system location settings screen; onActivityResult uses it to tell that
     * the user is back from that screen.
     */
    private static final int REQUEST_CODE_LOCATION = 100;
    /**
     * The first sensor tap without a current device group only shows a dialog and sets this flag;
     * the next tap goes on to standalone installation.
     */
    private boolean sensorWarningIssued = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item_view_controller);
        mContext = this;

        // initData must fill listItems before the adapter below wraps it, or the first list would
        // be empty.
        initView();
        initData();
        simpleAdapter = new SimpleAdapter(this, listItems,
                R.layout.setup_product_item,
                new String[]{"productImage", "itemNames", "accessoryImage"},
                new int[]{R.id.image1, R.id.name, R.id.image2});
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
        // Checked only after listView and the adapter exist, because the sensor path may rebuild
        // the list straight away.
        isFromSetting = getIntent().getBooleanExtra("fromSettingView", false);
        if (isFromSetting) {
            showSensorTypeSelection();
        }

        gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        /**
         * 设置定位精度: Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
         */
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        /**
         * 获取在当前的地理环境最符合条件的provider对象
         */
        providerType = gpsLocationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(providerType)) {
            providerType = LocationManager.NETWORK_PROVIDER;
        }
        // The helper reports back through the OnPermissionCallback methods at the end of this
        // class; only the granted and no-permission-needed paths go on to checkLocation.
        mPermissionHelper = PermissionHelper.getInstance(this);
        mPermissionHelper.request(MULTI_PERMISSIONS);
    }

    /**
     * Changes the instruction text for a new list stage. It returns early once the weak reference
     * is cleared.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<SelectItemViewControllerActivity> mActivity;
        SelectItemViewControllerActivity activity;

        public MyHandler(SelectItemViewControllerActivity activity) {
            mActivity = new WeakReference<SelectItemViewControllerActivity>(activity);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            if (msg.what == 1){
                // Code 1 comes from showZoneCollections and shows the zone-selection instruction.
                activity.text_about.setText(activity.getString(R.string.installationCollectionItemInstruction));
            }
            if (msg.what == 2) {
                // Code 2 comes from showDeviceTypeSelection and shows the model instruction with
                // the title cleared.
                activity.text_about.setText(activity.getString(R.string.installationListModelInstruction));
                activity.topTitle.setText("");
            }
        }
    }
    /**
     * Created while the activity is built on the main thread, so its messages run on the main
     * looper after the current click handler returns.
     */
    MyHandler sensorSelectedHandler = new MyHandler(this);

    private void initView() {
        text_about = (TextView) findViewById(R.id.text_about);
        ImageButton btn_close = (ImageButton) findViewById(R.id.top_finish_all);
        topTitle = (TextView)findViewById(R.id.top_title);
        btn_close.setOnClickListener(this);
        btn_close.setVisibility(View.VISIBLE);
        topTitle.setText(getString(R.string.installationListItemNav));
        text_about.setText(getString(R.string.installationListItemInstruction));
    }

    /**
     * Picks which product rows to show: corporation users and users of a shared group they do not
     * own get no sensor row, while owners, and users with no current group, also get the sensor
     * row.
     */
    private void initData() {
        ProductType [] products;
        if (User.getRole() == User.UserRole.CORPORATION) {
            products = new ProductType[] {ProductType.CONTROLLER, ProductType.VALVE, ProductType.SHOP};
        } else if (CurrentDeviceGroup.getCurrent() == null
                || CurrentDeviceGroup.getCurrent().relationship() == Share.ShareRelationship.OWNER) {
            products = new ProductType[] {ProductType. CONTROLLER, ProductType.VALVE,
                    ProductType.SENSOR, ProductType.SHOP};
        } else {
            products = new ProductType[] {ProductType. CONTROLLER, ProductType.VALVE, ProductType.SHOP};
        }

        for (int i = 0; i < products.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("productImage", productImage[products[i].index]);
            map.put("itemNames", SpriteUtils.getItemFromArray(mContext, products[i].res,
                    products[i].index));
            map.put("accessoryImage", accessoryImage);
            // The "id" key lets onItemClick map a row back to its ProductType through getByIndex.
            map.put("id", products[i].index);
            listItems.add(map);
        }
    }

    /**
     * Reverse-geocodes the coordinates asynchronously with Volley. On success the JSON is parsed;
     * on any error a LocationInfo with default values is used instead. Both paths stamp the
     * original coordinates. The result is only stored, so only launches that happen after the
     * callback carry it.
     */
    private void getLocationInfo(final float latitude, final float longitude) {
        MapUtils.getLocationInfo(this, latitude, longitude,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mLocationInfo = MapUtils.getLocationInfoFromJson(jsonObject);
                        mLocationInfo.latitude = latitude;
                        mLocationInfo.longitude = longitude;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mLocationInfo = new LocationInfo();
                        mLocationInfo.setDefaultValue();
                        mLocationInfo.latitude = latitude;
                        mLocationInfo.longitude = longitude;
                    }
                });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the end of listItems.
        if (position > (listItems.size() - 1)) return;

        Intent intent;
        // This listener only serves the first product list; later stages set their own listeners,
        // because their rows have no "id" key.
        switch (ProductType.getByIndex((Integer)listItems.get(position).get("id"))) {
        case CONTROLLER:
            showDeviceTypeSelection();
            break;
        case SENSOR:
            showSensorTypeSelection();
            break;
        case VALVE:
            intent = new Intent(this, InstallationControllerActivity.class);
            intent.putExtra(getString(R.string.intent_key_step_type),
                    InstallControllerData.InstallationType.valve.name());
            if (mLocationInfo != null) {
                intent.putExtra(getString(R.string.intent_key_location), mLocationInfo.toJson());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case SHOP:
            // The shop link comes from a string resource and opens in whatever app handles
            // ACTION_VIEW.
            Uri uri = Uri.parse(getString(R.string.shop_path));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Drops any pending single location update so it is not delivered while paused; the
        // timeout timer keeps running until it fires or onDestroy stops it.
        gpsLocationManager.removeUpdates(myLocationListener);
        super.onPause();
    }

    /**
     * Replaces the product rows with the four controller models, animates them in and installs a
     * listener that launches installation for the chosen model.
     */
    private void showDeviceTypeSelection() {
        sensorSelectedHandler.sendEmptyMessage(CLICK_DEVICE);
        listItems.clear();
        for (int i = 0; i < modelOfDevice.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("productImage", controllerImage[i]);
            map.put("itemNames", modelOfDevice[i]);
            map.put("accessoryImage", accessoryImage);
            listItems.add(map);
        }
        animation = AnimationUtils.loadAnimation(this,  R.anim.list_anim);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation's duration, so each row starts half an
        // animation length after the one before it.
        controller.setDelay(0.5f);
        listView.setLayoutAnimation(controller);
        simpleAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                String productName = (String) listItems.get(position).get("itemNames");
                Intent intent = new Intent(SelectItemViewControllerActivity.this,
                        InstallationControllerActivity.class);
                // Sprite-6 and Sprite-12 take the irrigationDevice flow; Spark-8 and Spark-16 take
                // irrigationBleDevice.
                if (productName == "Sprite-6" || productName == "Sprite-12") {
                    intent.putExtra(getString(R.string.intent_key_step_type),
                            InstallControllerData.InstallationType.irrigationDevice.name());
                } else {
                    intent.putExtra(getString(R.string.intent_key_step_type),
                            InstallControllerData.InstallationType.irrigationBleDevice.name());
                }
                if (mLocationInfo != null) {
                    intent.putExtra(getString(R.string.intent_key_location), mLocationInfo.toJson());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * A virtual current group goes straight to sensor installation. For a non-virtual group with
     * no zone free of sensors while some virtual group exists, a dialog explains why no sensor can
     * be added, and the text depends on zone_num. Any other non-virtual case lists the zones. With
     * no current group, the first call warns and later calls open standalone installation.
     */
    private void showSensorTypeSelection() {
        CurrentDeviceGroup deviceGroup = CurrentDeviceGroup.getCurrent();
        if (deviceGroup != null) {
            if (deviceGroup.isVirtual()) {
                gotoSensorInstallationActivity();
            } else if (deviceGroup.getNoSensorZones().size() == 0 && existVirtualDevice()) {
                if (deviceGroup.zone_num > 1) {
                    new MaterialDialog.Builder(mContext)
                            .iconRes(R.mipmap.logo)
                            .limitIconToDefaultSize()
                            .content(getString(R.string.addSensorNoZoneAvailable) + " " +
                                    getString(R.string.addSensorUnderPlantSensor))
                            .positiveText(R.string.okay)
                            .show();
                } else {
                    new MaterialDialog.Builder(mContext)
                            .iconRes(R.mipmap.logo)
                            .limitIconToDefaultSize()
                            .content(getString(R.string.addSensorNoDeviceAvailable) + " " +
                                    getString(R.string.addSensorUnderPlantSensor))
                            .positiveText(R.string.okay)
                            .show();
                }
            } else {
                // Also reached when every zone has a sensor but no virtual group exists; the list
                // then holds only the Stand-alone row.
                showZoneCollections();
            }
        } else if (sensorWarningIssued) {
            gotoStandaloneInstallationActivity();
        } else {
            new MaterialDialog.Builder(mContext)
                    .iconRes(R.mipmap.logo)
                    .limitIconToDefaultSize()
                    .content(R.string.addStandaloneSensor)
                    .positiveText(R.string.okay)
                    .show();
            sensorWarningIssued = true;
        }
    }

    /**
     * Collects every enabled zone into listZone and adds a plant drawable for each to
     * imageListItems; annual plants share the perennial drawable and both grass types share the
     * grass drawable.
     */
    private void setPlantImage() {
        if (CurrentDeviceGroup.getCurrent() != null) {
            List<Zone> zones = Zone.getEnabledZones();
            for (Zone i : zones) {
                listZone.add(i);
                if (i.plant == PlantType.ANNUAL) {
                    images = R.drawable.perennial;
                } else if (i.plant == PlantType.COOL_GRASS || i.plant == PlantType.WARM_GRASS) {
                    images = R.drawable.grass;
                } else if (i.plant == PlantType.PERENNIAL) {
                    images = R.drawable.perennial;
                } else if (i.plant == PlantType.SHRUBS) {
                    images = R.drawable.shrubs;
                } else if (i.plant == PlantType.TREES) {
                    images = R.drawable.tree;
                } else if (i.plant == PlantType.XERISCAPE) {
                    images = R.drawable.xeriscape;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("image", images);
                imageListItems.add(map);
            }
        } else {
            // With no current group nothing is added, so the zone list built afterwards holds no
            // zone rows.
            Toast.makeText(this, getString(R.string.toastUtilSelectItemViewControllerSelectZoneNoDevice), Toast.LENGTH_LONG).show();
        }
    }

    // 为没有安装传感器的分区设置数据
    public void setZoneData() {
        listItems.clear();
        for (int i = 0; i < listZone.size(); i++) {
            if (!listZone.get(i).hasSensor()) {
                Map map = new HashMap<>();
                map.put("productImage", imageListItems.get(i).get("image"));
                // Safe to read the current group here because showZoneCollections is reached only
                // when it is non-null; a single-zone group shows a generic garden label instead of
                // the zone name.
                if (CurrentDeviceGroup.getCurrent().zone_num == 1) {
                    map.put("itemNames", getString(R.string.settingGardenCell));
                } else {
                    map.put("itemNames", listZone.get(i).name);
                }
                map.put("accessoryImage", accessoryImage);
                map.put("zoneId", listZone.get(i).id);
                listItems.add(map);
            }
        }

        // The Stand-alone row, with zoneId 0, is offered only when no virtual device group exists.
        if (!existVirtualDevice()) {
            Map map = new HashMap<>();
            map.put("productImage", R.drawable.sensor_image);
            map.put("itemNames", "Stand-alone");
            map.put("accessoryImage", accessoryImage);
            map.put("zoneId", 0);
            listItems.add(map);
        }
    }

    private void showZoneCollections() {
        sensorSelectedHandler.sendEmptyMessage(CLICK_SENSOR);
        // Order matters: setZoneData reads listZone and imageListItems, which setPlantImage fills.
        setPlantImage();
        setZoneData();
        animation = AnimationUtils.loadAnimation(this,  R.anim.list_anim);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.5f);
        listView.setLayoutAnimation(controller);
        simpleAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sensorSelectZoneId = (int) listItems.get(position).get("zoneId");
                // Zone 0 with no virtual group means the Stand-alone row and opens standalone
                // installation; any other row installs a plant sensor on its zone.
                if (sensorSelectZoneId == 0 && !existVirtualDevice()) {
                    gotoStandaloneInstallationActivity();
                } else {
                    gotoSensorInstallationActivity();
                }
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_finish_all:
            finish();
            overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so that leaving uses the same close animation as the
        // close button.
        finish();
        overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
    }

    /**
     * Callers reach this only with a non-null current group. For a non-virtual group the new
     * sensor is tied to the selected zone as both its only zone and its master zone; for a virtual
     * group the sensor is left unbound. No location extra is added here.
     */
    private void gotoSensorInstallationActivity() {
        CurrentDeviceGroup deviceGroup = CurrentDeviceGroup.getCurrent();

        Intent intent = new Intent(this, InstallationControllerActivity.class);
        Sensor sensor = new Sensor();
        if (!deviceGroup.isVirtual()) {
            sensor.zones = new int[] {sensorSelectZoneId};
            sensor.master_zone = sensorSelectZoneId;
        }
        intent.putExtra(getString(R.string.intent_key_sensor), sensor);
        intent.putExtra(getString(R.string.intent_key_step_type),
                InstallControllerData.InstallationType.plantSensor.name());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 跳转至安装传感器页面
    private void gotoStandaloneInstallationActivity() {
        Intent intent = new Intent(this, InstallationControllerActivity.class);
        Sensor sensor = new Sensor();
        intent.putExtra(getString(R.string.intent_key_sensor), sensor);
        intent.putExtra(getString(R.string.intent_key_step_type),
                InstallControllerData.InstallationType.standalone.name());
        if (mLocationInfo != null) {
            intent.putExtra(getString(R.string.intent_key_location), mLocationInfo.toJson());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Scans every device group and stops at the first virtual one; an empty list yields false.
     */
    private boolean existVirtualDevice() {
        List<DeviceGroup> deviceGroups = DeviceGroup.get();
        for (DeviceGroup i : deviceGroups) {
            if (i.isVirtual()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses GPS directly when it is on. Otherwise it offers the system location settings, and the
     * result comes back to onActivityResult; cancel leaves the location unset.
     */
    private void checkLocation() {
        if (gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        } else {
            new MaterialDialog.Builder(mContext)
                    .content(R.string.locationDisabled)
                    .positiveText(R.string.okay)
                    .negativeText(R.string.commonCancelUpper)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_CODE_LOCATION);
                        }
                    })
                    .show();
        }
    }

    private void getLocation() {
        try {
            // A cached GPS fix skips the progress dialog, the timer and the live request
            // altogether.
            Location location = gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                getLocationInfo((float) location.getLatitude(), (float) location.getLongitude());
                return;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location error: " + e);
        }
        gpsProgress = new MaterialDialog.Builder(mContext)
                .content(getString(R.string.progressDialogPositioning))
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
        // Reset for each attempt. The task runs at once and then every second, so it reaches 29 at
        // 0 s and 0 at 29 s and drops below zero at 30 s, when the timeout fires.
        gpsTimeout = 30;
        gpsTimer = new Timer();
        gpsTask = new TimerTask() {
            @Override
            public void run() {
                gpsTimeout--;
                if (gpsTimeout < 0) {
                    SpriteUtils.hideDialog(gpsProgress);
                    // The task runs on the Timer thread, which has no Looper, so the toast is
                    // shown on the main thread and the Timer thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.Show(mContext, getString(R.string.toastUtilGetLocationFailed));
                        }
                    });
                    // Cancelling the timer from inside its own task is allowed and ends further
                    // runs.
                    stopGpsTimer();
                }
            }
        };
        gpsTimer.schedule(gpsTask, 0, 1000);
        try {
            // A null looper delivers the callback on the calling thread, here the main thread. The
            // provider is the one chosen in onCreate, which may be the network provider even
            // though the cached read above used GPS.
            gpsLocationManager.requestSingleUpdate(providerType,
                            myLocationListener,
                            null);
        } catch (SecurityException e) {
            Log.e(TAG, "request location error: " + e);
        }
    }
    /**
     * Can be called more than once, because it nulls both fields; the listener, the timeout task
     * and onDestroy all call it.
     */
    private void stopGpsTimer() {
        if (gpsTimer != null) {
            gpsTimer.cancel();
            if (gpsTask != null) {
                gpsTask.cancel();
            }
            gpsTimer = null;
            gpsTask = null;
        }
    }

    // 定义位置监听器：当位置发生变化的时候激发
    LocationListener myLocationListener = new LocationListener() {
        // 位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            // A real fix ends the wait: the timer stops and the dialog closes before the one-time
            // lookup starts.
            if (location != null) {
                Log.e(TAG, "location is obtained");
                stopGpsTimer();
                SpriteUtils.hideDialog(gpsProgress);
                if (isFirstLocation) {
                    isFirstLocation = false;
                    getLocationInfo((float) location.getLatitude(), (float) location.getLongitude());
                }
            } else {
                Log.e(TAG, "location is null");
            }
        }

        // provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
        }
        // 位置提供器被打开之后
        @Override
        public void onProviderEnabled(String provider) {
        }
        // 位置提供器被关闭之后
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that it cannot tick against a destroyed activity.
        stopGpsTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "-" + resultCode);
        if (requestCode == REQUEST_CODE_LOCATION) {
            // When the user comes back from settings with GPS still off, nothing more happens.
            if (gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                getLocation();
            }
        }
        // Also passes the result to the permission helper, which may be waiting on its own request
        // code.
        mPermissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper turns the raw result into calls on the OnPermissionCallback methods below.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        checkLocation();
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissions) {
        // Only logs, so no location is fetched and launches go without the location extra.
        Log.e(TAG, "onPermissionDeclined");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissions) {
        Log.e(TAG, "onPermissionPreGranted");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.e(TAG, "onPermissionNeedExplanation");
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.e(TAG, "onPermissionReallyDeclined");
    }

    @Override
    public void onNoPermissionNeeded() {
        // Same effect as a grant: the location flow starts.
        checkLocation();
    }
}
