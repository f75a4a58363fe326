package com.teldevio.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Response;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.spriteData.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part in the install tests: the stand-ins, a signed-in user, location and Wi-Fi, and the screens followed. */
final class InstallSteps {
    final StandIns standIns;
    final Application app = RuntimeEnvironment.getApplication();

    InstallSteps(String serial, String model, String category, int zones) throws Exception {
        Cache.clearCache();
        Phone.newEventBus();
        standIns = StandIns.start(serial, model, category, zones);
        standIns.pointApp();
        ServerConnection.initConnection(app);
        Phone.bindMqttService();
        // GPS on
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The user allows the permissions the screen asks for. */
    void allow(Activity screen) throws InterruptedException {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        shadowOf(app).getNextStartedActivity();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // the phone stands at the first place of places.json
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7697);
        fix.setLongitude(-122.3933);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(10);
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager location = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : location.getAllProviders()) {
            shadowOf(location).simulateLocation(provider, fix);
        }
        settle(1000);
    }

    /** Idles the main looper for ms of real time, as replies from the stand-ins come in. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        Phone.waitFor(() -> System.currentTimeMillis() >= end);
    }

    void stop() throws Exception {
        Phone.stopHomeTimer();
        Cache.clearCache();
        if (MqttConnection.hasClient())
            MqttConnection.closeMqttClient();
        standIns.stop();
    }

    /** Signs name up through the app's model, keeps the login as the sign-in screen does, and launches. */
    Activity signUpAndLaunch(String name) throws Exception {
        User[] made = new User[1];
        User.signup(name, "secret1", name + "@example.com", user -> made[0] = user, error -> {
            throw new AssertionError(error);
        });
        assertTrue(Phone.waitFor(() -> made[0] != null));
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword("secret1");
        return Phone.launch(1000);
    }

    /** name, who owns a group whose controller (serial, model, zones) is online, signs in and launches. */
    Activity ownerLaunch(String name, String serial, String model, int zones) throws Exception {
        Device device = new Device();
        device.name = "Garden";
        device.serial = serial;
        device.version = "1.0";
        device.model = model;
        device.zone_num = zones;
        return ownerLaunch(name, device);
    }

    /** name, who owns a group of device, its product online, signs in and launches. */
    Activity ownerLaunch(String name, Device device) throws Exception {
        standIns.addProduct(device.serial, device.model, device.category.name(), device.zone_num).ssid = "HomeGarden";
        boolean[] done = new boolean[1];
        Response.ErrorListener failed = error -> {
            throw new AssertionError(error);
        };
        WebAPI.signup(name, "secret1", name + "@example.com", user ->
                WebAPI.login(name, "secret1", "9.9", result ->
                        WebAPI.addDevice(device, added -> done[0] = true, failed), failed), failed);
        assertTrue(Phone.waitFor(() -> done[0]));
        Cache.clearCache();
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword("secret1");
        return Phone.launch(1000);
    }

    /** Opens the tab of the bottom bar named title. */
    static void tab(Activity main, String title) {
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Phone.texts(bar.getChildAt(i), new ArrayList<>()).contains(title)) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** screen goes behind the one it starts. */
    static void leave(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** screen comes back to the front as the one above it finishes. */
    static void back(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the home screen's add button through the product rows, page 1, the name (and for a new group the zip) on
     * page 2 and page 3, to page 4.
     */
    Activity toPage4(Activity main, String name, String zip, String... rows) throws Exception {
        click(main, R.id.home_addDevices);
        Activity choose = next();
        allow(choose);
        for (String row : rows) tapRow((ListView) choose.findViewById(R.id.listView), row);
        Activity page1 = next();
        click(page1, R.id.button_setup);
        Activity page2 = next();
        type(page2, R.id.account_change_edit1, name);
        if (zip != null) {
            type(page2, R.id.account_change_edit2, zip);
            waitFor(() -> ((TextView) page2.findViewById(R.id.account_change_edit5)).length() > 0);
        }
        click(page2, R.id.button4);
        Activity page3 = next();
        click(page3, R.id.button_setup);
        return next();
    }

    /** The phone joined the network ssid. */
    void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
    }

    /** Builds the screen started next, waiting for it on the main looper. */
    Activity next() throws InterruptedException {
        return start(started());
    }

    /** Builds the screen of intent as the system does. */
    Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The started screen's intent, waiting for it, or fails. */
    Intent started() throws InterruptedException {
        assertTrue("no screen started", Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view under root whose text is text; false if none. */
    static boolean tapText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the row of list whose texts hold text. */
    static void tapRow(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + Phone.texts(list, new ArrayList<>()));
    }

    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", Phone.texts(list.getChildAt(i), new ArrayList<>())));
        }
        return rows;
    }

    /** The texts of the dialog showing last, or an empty list. */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : Phone.texts(d.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * The page polls for a minute in one-second sleeps of a pool thread; a sleep cut short by an interrupt ends
     * that second early, so the minute runs out at once (once the poll has started).
     */
    static void runOutWait() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean polling = true, started = false;
        while ((polling || !started) && System.currentTimeMillis() < end) {
            polling = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                boolean poll = false, sleeping = false, done = false;
                for (StackTraceElement f : t.getValue()) {
                    poll |= f.getClassName().endsWith("InstallationControllerActivity$GetProductStatusThread");
                    sleeping |= f.getClassName().endsWith("SpriteUtils") && f.getMethodName().equals("sleep");
                    done |= f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop");
                }
                polling |= poll && !done;
                if (poll && sleeping) t.getKey().interrupt();
            }
            started |= polling;
            Thread.sleep(2);
        }
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return Phone.waitFor(done);
    }
}
