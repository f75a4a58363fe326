package com.teldevio.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.PlantsCache;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.Address;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;

import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import standin.CloudServer;
import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zone tests' world: an account with a 6-zone controller and a plant sensor on its first zone (or a standalone
 * sensor), the stand-ins, and the phone's part in moving between screens.
 */
final class ZoneScreens {
    static final String CONTROLLER = "IRC1101";
    static final String SENSOR = "PLS1101";
    final StandIns standIns;
    final CloudServer cloud;
    final Application app = RuntimeEnvironment.getApplication();
    /** What the app published on the controller's user topic. */
    final List<String> published = Collections.synchronizedList(new ArrayList<>());
    /** The zones' ids by index (1-6); a standalone sensor's zone is 1. */
    final int[] zoneIds = new int[7];
    private MqttClient listener;
    /** The screens built here, destroyed at the end so that none keeps a timer running into the next test. */
    private final List<Activity> screens = new ArrayList<>();

    /** With controller, a 6-zone controller and a sensor on its zone 1; without, a standalone sensor only. */
    ZoneScreens(boolean controller) throws Exception {
        standIns = StandIns.start(CONTROLLER, "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        standIns.pointApp();
        cloud = standIns.cloud;
        Cache.clearCache();
        PlantsCache.clearCache();
        ServerConnection.initConnection(app);
        Phone.bindMqttService();
        call(o -> User.signup("zed", "secret9", "zed@example.com", o::ok, o::fail));
        call(o -> User.login("zed", "secret9", "1.0", o::ok, o::fail));
        standIns.addProduct(SENSOR, "WHISPERER-1", "SENSOR", 0);
        Sensor sensor = new Sensor();
        sensor.name = "Bed sensor";
        sensor.serial = SENSOR;
        sensor.version = "1.0";
        sensor.sw_version = "1.0.0";
        if (controller) {
            standIns.addProduct(CONTROLLER, "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
            Device device = new Device();
            device.name = "Backyard";
            device.serial = CONTROLLER;
            device.model = "SPRITE-6";
            device.version = "1.0";
            device.sw_version = "1.0";
            device.zone_num = 6;
            call(o -> device.save(o::ok, o::fail));
            sensor.zones = new int[]{zone(1).id};
            sensor.master_zone = zone(1).id;
            call(o -> sensor.save(false, o::ok, o::fail));
        } else {
            sensor.address = new Address();
            call(o -> sensor.save(true, o::ok, o::fail));
        }
        for (Zone z : Zone.get()) zoneIds[z.ith] = z.id;
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName("zed");
        ServerConnection.UserPF.savePassword("secret9");
    }

    void stop() throws Exception {
        Phone.stopHomeTimer();
        Collections.reverse(screens);
        for (Activity screen : screens) {
            if (screen.isDestroyed()) continue;
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            system.callActivityOnPause(screen);
            system.callActivityOnStop(screen);
            system.callActivityOnDestroy(screen);
        }
        if (listener != null) listener.disconnectForcibly(1000);
        if (MqttConnection.hasClient()) MqttConnection.closeMqttClient();
        Cache.clearCache();
        standIns.stop();
    }

    /** The cached zone with this index (1-6), or the standalone sensor's zone for 1. */
    Zone zone(int ith) {
        for (Zone z : Zone.get()) {
            if (z.ith == ith) return z;
        }
        throw new AssertionError("no zone " + ith);
    }

    /** The zone with this index as the cloud now holds it, after the app reloads the group. */
    Zone reloaded(int ith) throws InterruptedException {
        call(o -> CurrentDeviceGroup.load(o::ok, o::fail));
        return Zone.get(zoneIds[ith]);
    }

    /** Listens on the controller's user topic as a second phone would. */
    void listen() throws Exception {
        listener = new MqttClient("tcp://127.0.0.1:" + standIns.broker.port, "zone-test-listener", new MemoryPersistence());
        listener.connect();
        listener.subscribe(CONTROLLER + "/user", (topic, message) -> published.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
    }

    /** Starts the app from the launcher, as a new process: the main screen. */
    Activity launch() throws Exception {
        Cache.clearCache();
        Activity main = Phone.launch(1000);
        screens.add(main);
        return main;
    }

    /** Starts the app from the launcher and opens the Settings tab of the main screen. */
    Activity settings() throws Exception {
        Activity main = launch();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();
        return main;
    }

    /** Builds the screen that was started last, as the system would. */
    Activity next() {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, Phone.parcelled(intent)).setup().get();
            screens.add(screen);
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks view, then builds the screen that click started. */
    Activity open(Activity from, int viewId) {
        click(from.findViewById(viewId));
        return next();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    void back(Activity caller, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " did not finish", done.isFinishing());
        Intent result = shadowOf(done).getResultIntent();
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result == null ? null : Phone.parcelled(result));
        idle();
    }

    /** Opens the zone list from Settings and the details of the zone with this index (all zones enabled). */
    Activity details(int ith) throws Exception {
        Activity zones = open(settings(), R.id.setting_zones);
        tapRow(zones.findViewById(R.id.zones_list1), ith - 1);
        return next();
    }

    /** Plays another app's answer (camera, album) to the screen that asked. */
    void answer(Activity caller, int resultCode, Intent data) {
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was asked", asked);
        shadowOf(caller).receiveResult(asked, resultCode, data);
        idle();
    }

    /** A JPEG picture of this size, Base64 as the app uploads it. */
    static String jpeg(int width, int height) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Whether the image view shows a picture loaded from its address (not its placeholder). */
    static boolean loaded(android.widget.ImageView view) {
        return view.getDrawable() instanceof com.teldevio.home.view.HKRoundedBitmapDisplayer.RoundedDrawable;
    }

    static void click(View view) {
        assertTrue("not clickable: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Clicks the shown view whose text this is, under root. */
    static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no \"" + text + "\" shown", found);
        found.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a condition, idling the main looper where replies arrive. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", Phone.waitFor(done));
    }

    /** Runs a model call and waits for its success. */
    static void call(Consumer<Outcome> request) throws InterruptedException {
        Outcome outcome = new Outcome();
        request.accept(outcome);
        await(() -> outcome.done);
        if (outcome.error != null) throw new AssertionError("request failed: " + outcome.error, outcome.error);
    }

    static final class Outcome {
        volatile boolean done;
        VolleyError error;

        void ok(Object value) {
            done = true;
        }

        void fail(VolleyError e) {
            error = e;
            done = true;
        }
    }
}
