package com.teldevio.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.VolleyUtil;
import com.teldevio.home.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sensor tests share: every stand-in (the access point offers the lawn sensor), an account made through the
 * app's WebAPI with a controller and two sensors (versions 2.0 and 2.1) or one standalone sensor, and the phone's part
 * in moving between screens.
 */
abstract class SensorScreens {
    static final String CONTROLLER = "SPRITE0001";
    static final String LAWN = "PLS0001";
    static final String BED = "PLS0002";
    StandIns standIns;
    Application app;
    /** Method, URL and body of every request the app queued on its Volley queue. */
    final List<String[]> sent = Collections.synchronizedList(new ArrayList<>());
    private final RequestQueue.RequestEventListener recorder = (request, event) -> {
        if (event != RequestQueue.RequestEvent.REQUEST_QUEUED) return;
        String body = "";
        try {
            byte[] b = request.getBody();
            body = b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            body = String.valueOf(e);
        }
        sent.add(new String[]{String.valueOf(request.getMethod()), request.getUrl(), body});
    };

    @Before
    public void setUpStandIns() throws Exception {
        standIns = StandIns.start(LAWN, "WHISPERER-1", "SENSOR", 0);
        standIns.product(LAWN).version = "2.0";
        standIns.pointApp();
        app = RuntimeEnvironment.getApplication();
        // as a new process: nothing cached, no MQTT client, no stored login but the one made here
        Cache.clearCache();
        if (MqttConnection.hasClient()) MqttConnection.closeMqttClient();
        ServerConnection.initConnection(app);
        Phone.bindMqttService();
        VolleyUtil.getRequestQueue().addRequestEventListener(recorder);
    }

    @After
    public void tearDownStandIns() throws Exception {
        Phone.stopHomeTimer();
        VolleyUtil.getRequestQueue().removeRequestEventListener(recorder);
        Cache.clearCache();
        if (MqttConnection.hasClient()) MqttConnection.closeMqttClient();
        standIns.stop();
    }

    /**
     * Signs ann up and in; with a controller (6 zones) the lawn sensor (2.0) watches zone 1 and the bed sensor (2.1)
     * zone 2, without one the lawn sensor stands alone in a virtual group. Keeps ann's login for the launch.
     */
    void account(boolean withController) throws Exception {
        signUp("ann");
        boolean[] done = new boolean[1];
        WebAPI.login("ann", "secret1", "9.9", r -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        if (withController) {
            standIns.addProduct(CONTROLLER, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
            Device device = new Device();
            device.name = "Garden";
            device.serial = CONTROLLER;
            device.version = "1.0";
            device.model = "Sprite-6";
            device.zone_num = 6;
            done[0] = false;
            WebAPI.addDevice(device, d -> done[0] = true, this::fail);
            assertTrue(Phone.waitFor(() -> done[0]));
            addSensor(LAWN, "Lawn sensor", "2.0", zone(1).id);
            standIns.addProduct(BED, "WHISPERER-1", "SENSOR", 0).version = "2.1";
            addSensor(BED, "Bed sensor", "2.1", zone(2).id);
        } else {
            addSensor(LAWN, "Lawn sensor", "2.0", -1);
        }
        keepLogin("ann");
    }

    void signUp(String name) throws Exception {
        boolean[] done = new boolean[1];
        WebAPI.signup(name, "secret1", name + "@example.com", u -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
    }

    /** Ann shares her group with bob, who is signed up here, as relationship. */
    void shareWithBob(Share.ShareRelationship relationship) throws Exception {
        signUp("bob");
        Share share = new Share();
        share.email = "bob@example.com";
        share.relationship = relationship;
        boolean[] done = new boolean[1];
        WebAPI.addShare(share, s -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
    }

    /** Keeps the login as the sign-in screen does, so that the launch signs this user in. */
    static void keepLogin(String name) {
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword("secret1");
    }

    private void addSensor(String serial, String name, String version, int zoneId) throws Exception {
        standIns.addProduct(serial, "WHISPERER-1", "SENSOR", 0);
        Sensor sensor = new Sensor();
        sensor.name = name;
        sensor.serial = serial;
        sensor.version = version;
        sensor.sw_version = "1.0.0";
        sensor.zones = zoneId > 0 ? new int[]{zoneId} : new int[0];
        sensor.master_zone = zoneId;
        boolean[] done = new boolean[1];
        WebAPI.addSensor(sensor, zoneId < 0, s -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
    }

    /** The cached zone with this number (ith). */
    static Zone zone(int ith) {
        for (Zone z : Cache.getZones()) {
            if (z.ith == ith) return z;
        }
        throw new AssertionError("no zone " + ith);
    }

    /** The sensor as the cloud holds it now, read back through a fresh index. */
    Sensor cloudSensor(String serial) throws Exception {
        boolean[] done = new boolean[1];
        WebAPI.loadIndex(CurrentDeviceGroup.getCurrent().id, v -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        return Sensor.getBySerial(serial);
    }

    /** Launches from the launcher intent and goes Settings → Sensors. */
    Activity openSensorList() throws Exception {
        Activity main = Phone.launch(1000);
        click(main.findViewById(R.id.bottom_bar), "Settings");
        Phone.waitFor(() -> main.findViewById(R.id.setting_sensor) != null);
        main.findViewById(R.id.setting_sensor).performClick();
        return next(main, com.teldevio.home.activity.SensorsActivity.class);
    }

    /** The list's row of this sensor opens its details. */
    Activity openDetails(String name) throws Exception {
        Activity sensors = openSensorList();
        ListView list = sensors.findViewById(R.id.setting_restrictions_list);
        View row = row(list, name);
        list.performItemClick(row, list.indexOfChild(row), 0);
        return next(sensors, com.teldevio.home.activity.SensorDetailsActivity.class);
    }

    /** Builds the screen that from started next, which must be of this type. */
    <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        Phone.waitFor(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null
                || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("nothing started", started[0]);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, Phone.parcelled(started[0])).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    static void giveResult(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        Intent data = shadowOf(done).getResultIntent();
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), data == null ? null : Phone.parcelled(data));
    }

    /** Turns the dialog's wheel to the entry at index and confirms. */
    void pickOnWheel(int index) throws Exception {
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        wheel(picker.getWindow().getDecorView()).setSeletion(index);
        click(picker.getWindow().getDecorView(), app.getString(R.string.okay));
        Phone.waitFor(() -> !picker.isShowing());
    }

    private static WheelView wheel(View root) {
        if (root instanceof WheelView) return (WheelView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WheelView w = wheel(((ViewGroup) root).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Taps the shown view under root whose text is text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" in " + Phone.texts(root, new ArrayList<>()), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The list's row showing text, laid out as the screen would. */
    static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + Phone.texts(list, new ArrayList<>()));
    }

    /** The dialog shown on top that shows text, after the replies it waits for. */
    static Dialog dialogWith(String text) throws Exception {
        Phone.waitFor(() -> shows(text));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shows " + text + "; on top: " + (d == null ? null : texts(d)), shows(text));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d).contains(text);
    }

    static List<String> texts(Dialog dialog) {
        return Phone.texts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The phone is on this Wi-Fi network. */
    void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
    }

    void fail(Object error) {
        throw new AssertionError("request failed: " + error);
    }
}
