package com.teldevio.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.CloudServer;
import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the start, account, settings and support tests: the stand-ins, an account, and following screens. */
public abstract class SignInBase {
    static final String SERIAL = "IRC0901";
    StandIns standIns;
    /** The controller of the screen next() built last. */
    ActivityController<? extends Activity> shown;
    Application app;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        standIns.pointApp();
        app = RuntimeEnvironment.getApplication();
        // a new process: nothing cached, the stored login lives in this test's application
        Cache.clearCache();
        BaseActivity.setNeedReload(false);
        SpriteConfig.debug_server = false;
        SpriteConfig.develop_mode = false;
        closeMqtt();
        ServerConnection.initConnection(app);
        Phone.bindMqttService();
    }

    @After
    public void stopStandIns() throws Exception {
        Phone.stopHomeTimer();
        closeMqtt();
        standIns.stop();
    }

    /** The next test's MQTT client binds that test's service, as in a new process. */
    private static void closeMqtt() throws Exception {
        if (MqttConnection.hasClient()) MqttConnection.closeMqttClient();
        Field client = MqttConnection.class.getDeclaredField("mqttAndroidClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Hears the app's EventBus messages. */
    public static class Heard {
        public final List<String> messages = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            messages.add(event.getMessage());
        }
    }

    /** Makes an account (with a controller of this model when model is not null) and stores its login as the app does. */
    void storeLogin(String name, String password, String model) throws Exception {
        boolean[] done = new boolean[1];
        Response.ErrorListener failed = error -> {
            throw new AssertionError(error);
        };
        Response.Listener<Void> withDevice = v -> {
            Device device = new Device();
            device.name = "Garden";
            device.serial = SERIAL;
            device.model = model;
            device.zone_num = 6;
            device.version = "1.0";
            WebAPI.addDevice(device, added -> done[0] = true, failed);
        };
        WebAPI.signup(name, password, name + "@example.com", user -> {
            if (model == null) {
                done[0] = true;
            } else {
                WebAPI.login(name, password, "1.0", result -> withDevice.onResponse(null), failed);
            }
        }, failed);
        if (model != null) standIns.addProduct(SERIAL, model, "IRRIGATION_CONTROLLER", 6);
        assertTrue(Phone.waitFor(() -> done[0]));
        keepLogin(name, password);
    }

    /** Keeps a login as a signed-in app does, with nothing cached. */
    static void keepLogin(String name, String password) {
        Cache.clearCache();
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword(password);
    }

    /** Builds the next screen the app starts (waiting for it), as the phone would show it. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("no screen started", Phone.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]).setup();
        shown = controller;
        return controller.get();
    }

    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the shown view (under root) whose text is label. */
    static void clickText(View root, String label) {
        View found = find(root, label);
        assertNotNull(label, found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** The phone tokens the cloud holds (the cloud stand-in keeps them to itself). */
    @SuppressWarnings("unchecked")
    Set<String> phones() throws Exception {
        Field field = CloudServer.class.getDeclaredField("phones");
        field.setAccessible(true);
        synchronized (standIns.cloud) {
            return new HashSet<>(((Map<String, Integer>) field.get(standIns.cloud)).keySet());
        }
    }

    /** Taps the bottom bar's tab with this title. */
    static void tab(Activity main, int barId, String title) {
        ViewGroup bar = main.findViewById(barId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Phone.texts(bar.getChildAt(i), new ArrayList<>()).contains(title)) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
