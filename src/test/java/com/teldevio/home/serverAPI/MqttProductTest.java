/*
 * Runs the app's MQTT, web and access-point code against a StandIns environment with a product, a
 * broker and a cloud. setUp starts it, points the app at it, binds the MQTT service and registers
 * this test on EventBus, so each posted MessageEvent lands in events. The MQTT tests sign in
 * through WebAPI first, then connect with listenToMqtt, whose listener puts each message into
 * heard, and only then call MqttAPI.setDevice. await drives the main looper until a condition
 * holds. tearDown unregisters, clears the Cache and closes any MQTT client.
 */
package com.teldevio.home.serverAPI;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.presenterimpl.InstallationControllerPM;
import com.teldevio.home.presenterimpl.InstallationControllerView;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.utils.InstallControllerData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's MQTT and access-point code against the product, broker and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MqttProductTest {
    private static final String SERIAL = "SPRITE0001";
    private StandIns standIns;
    private Application app;
    /**
     * Filled by onMessageEvent with each event's message; tests clear it between phases.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** What the screens' MQTT listener was told: action, source, params per message. */
    private final List<String[]> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shared error listener that turns any failed web call into a test failure thrown from inside
     * the callback.
     */
    private final Response.ErrorListener failed = error -> { throw new AssertionError("request failed: " + error); };

    @Before
    public void setUp() throws Exception {
        // Serial, model, type and zone count match the device that signInWithDevice registers.
        standIns = StandIns.start(SERIAL, "SPRITE-8", "IRRIGATION_CONTROLLER", 8);
        standIns.pointApp();
        app = RuntimeEnvironment.getApplication();
        Phone.bindMqttService();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        Cache.clearCache();
        // the next test's client binds that test's service
        if (MqttConnection.hasClient())
            MqttConnection.closeMqttClient();
        standIns.stop();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getMessage());
    }

    @Test
    public void setDeviceGetsProductNetworkStatusToListenerAndScreens() throws Exception {
        // The ssid set on the product is what the network-status report must carry back in its
        // params.
        standIns.addProduct(SERIAL, "SPRITE-8", "IRRIGATION_CONTROLLER", 8).ssid = "HomeNet";
        signInWithDevice();
        listenToMqtt();

        MqttAPI.setDevice(SERIAL);
        await(() -> !heard.isEmpty());

        // Exactly one report must arrive, from source "device_" plus the serial, and the screens
        // get exactly one network-status event.
        assertEquals(1, heard.size());
        assertEquals("ReportNetworkStatus", heard.get(0)[0]);
        assertEquals("device_" + SERIAL, heard.get(0)[1]);
        assertTrue(heard.get(0)[2], heard.get(0)[2].contains("HomeNet"));
        assertEquals(Collections.singletonList(app.getString(R.string.intent_key_network_status)), events);
    }

    @Test
    public void cloudDeviceStatusPushReloadsIndexAndTellsScreensOnce() throws Exception {
        standIns.addProduct(SERIAL, "SPRITE-8", "IRRIGATION_CONTROLLER", 8);
        signInWithDevice();
        listenToMqtt();
        MqttAPI.setDevice(SERIAL);
        await(() -> !heard.isEmpty());
        heard.clear();
        events.clear();

        boolean[] sent = new boolean[1];
        // Putting the group to sleeping through the cloud must come back as a device-status push;
        // after the reply and the first event, settle runs the looper another 1.5 s so a duplicate
        // event or report would be counted.
        WebAPI.updateCurrentDeviceGroupStatus(CurrentDeviceGroup.getCurrent(), Device.DeviceStatus.SLEEPING,
                response -> sent[0] = true, failed);
        await(() -> sent[0] && !events.isEmpty());
        settle(1500);

        assertEquals(Device.DeviceStatus.SLEEPING, Device.get().get(0).status);
        assertEquals(Collections.singletonList(app.getString(R.string.intent_key_device_status)), events);
        assertEquals(1, heard.size());
        assertEquals("ReportDeviceStatus", heard.get(0)[0]);
    }

    @Test
    public void productDeviceInfoReachesTheWifiPage() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone's SSID is the controller's expected wifi name followed by "_123".
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder()
                .setSsid((ProductType.CONTROLLER.getCorrectWifi() + "_123").getBytes()).build());
        Map<String, Object> told = new HashMap<>();
        // A dynamic proxy plays the view, recording each called method's name with its first
        // argument, or null when it has none.
        InstallationControllerView view = (InstallationControllerView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{InstallationControllerView.class}, (proxy, method, args) -> {
                    told.put(method.getName(), args == null ? null : args[0]);
                    return null;
                });

        new InstallationControllerPM(view, app).getListNetWork(InstallControllerData.InstallationType.irrigationDevice);
        // Waits for either outcome, so a no-device answer fails at assertNotNull with the recorded
        // calls instead of by timing out.
        await(() -> told.containsKey("gotoDeviceWifiControlAct") || told.containsKey("alertDialogShowNoDevice"));

        @SuppressWarnings("unchecked")
        Map<String, String> info = (Map<String, String>) told.get("gotoDeviceWifiControlAct");
        assertNotNull("the wifi page was not reached: " + told, info);
        assertEquals(SERIAL, info.get("serial"));
        assertEquals("SPRITE-8", info.get("model"));
        assertEquals("8", info.get("zone_num"));
    }

    /** Signs up and in through WebAPI and adds the product as a device, as the install flow does. */
    private void signInWithDevice() throws InterruptedException {
        // Signup, login and addDevice are chained through success callbacks, so each starts only
        // after the one before succeeds; done is set by the last.
        boolean[] done = new boolean[1];
        Device device = new Device();
        device.name = "Garden";
        device.serial = SERIAL;
        device.version = "1.0";
        device.model = "SPRITE-8";
        device.zone_num = 8;
        WebAPI.signup("ann", "secret1", "ann@example.com", user ->
                WebAPI.login("ann", "secret1", "9.9", result ->
                        WebAPI.addDevice(device, added -> done[0] = true, failed), failed), failed);
        await(() -> done[0]);
        // Adding the device must make it the current group's master device.
        assertEquals(SERIAL, CurrentDeviceGroup.getCurrent().getMasterDevice().serial);
    }

    /** Connects the app's MQTT client and sets a screen's listener, as the home and install screens do. */
    private void listenToMqtt() {
        MqttAPI.initMqttAPI(app);
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                heard.add(new String[]{action, source, params});
            }

            @Override
            public void onFailure(String topic, Throwable e) {
            }

            @Override
            public void onFailNetwork(VolleyError error) {
                // A failed reload fails the test from inside the callback.
                throw new AssertionError("reload failed: " + error);
            }
        });
    }

    /** Runs the main looper, where broadcasts and Volley replies arrive, until done or 10 s pass. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper and sleeps 20 ms per round; at the 10 s limit it returns without
        // failing, leaving the next assertion to catch it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Keeps idling for the full time whatever arrives, so late duplicate messages are delivered
     * before anything is counted.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }
}
