package com.teldevio.home.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.VolleyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The setting of the home tests: every stand-in, an account with its devices made through the app's model, the launch. */
final class Stage {
    private Stage() {
    }

    /** Starts the stand-ins, points the app at them and resets what a new process would have fresh. */
    static StandIns start() throws Exception {
        StandIns s = StandIns.start("IRC0999", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        s.pointApp();
        for (String name : new String[]{"mqttAndroidClient", "mqttAndroidToken"}) {
            Field f = MqttConnection.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Cache.clearCache();
        ServerConnection.initConnection(RuntimeEnvironment.getApplication());
        Phone.bindMqttService();
        return s;
    }

    /** Signs up name (password name-pw, email name@example.com). */
    static void user(String name) throws Exception {
        Stage.<User>call((ok, no) -> User.signup(name, name + "-pw", name + "@example.com", ok, no));
    }

    /**
     * Signs up and signs in name, and adds one product of model ("Sprite-6", or "Pixie-2" for a valve timer) with
     * zoneNum zones per serial, all in one group at city (the first device makes the group).
     */
    static Device[] account(StandIns s, String name, String city, String model, int zoneNum, String... serials) throws Exception {
        user(name);
        Cache.clearCache();
        Stage.<UpdateResult>call((ok, no) -> User.login(name, name + "-pw", "1.0", ok, no));
        Device[] saved = new Device[serials.length];
        for (int i = 0; i < serials.length; i++) {
            boolean valve = model.startsWith("Pixie");
            s.addProduct(serials[i], model, valve ? "VALVE_TIMER" : "IRRIGATION_CONTROLLER", zoneNum);
            Device d = new Device();
            d.name = "Yard " + (i + 1);
            d.serial = serials[i];
            d.model = model;
            d.category = valve ? Device.DeviceCategory.VALVE_TIMER : Device.DeviceCategory.IRRIGATION_CONTROLLER;
            d.version = "1.0";
            d.sw_version = "1.0";
            d.zone_num = zoneNum;
            d.setting.address.city = city;
            d.group_id = i == 0 ? -1 : saved[0].group_id;
            saved[i] = call(d::save);
        }
        return saved;
    }

    /** Stores name's login as the app keeps it, for the next launch, and empties the cache as a new process has it. */
    static void keep(String name) {
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword(name + "-pw");
        Cache.clearCache();
    }

    /** Launches the app as name, already signed in. */
    static Activity launch(String name) throws Exception {
        keep(name);
        return Phone.launch(1000);
    }

    /** Builds the screen the app started last. */
    static Activity next() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Taps MainActivity's bottom tab index. */
    static void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs an app call and waits for its success listener; its error listener fails the test. */
    @SuppressWarnings("unchecked")
    static <T> T call(BiConsumer<Response.Listener<T>, Response.ErrorListener> request) throws Exception {
        Object[] out = new Object[2];
        request.accept(value -> {
            out[0] = value;
            out[1] = Boolean.TRUE;
        }, (VolleyError error) -> {
            throw new AssertionError(error);
        });
        assertTrue(Phone.waitFor(() -> out[1] != null));
        return (T) out[0];
    }

    /** Idles the main looper until done holds or ms pass. */
    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static void idle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Records "METHOD url body" of each request the app queues from now on. */
    static List<String> requests() {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        VolleyUtil.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event != RequestQueue.RequestEvent.REQUEST_QUEUED) return;
            String[] methods = {"GET", "POST", "PUT", "DELETE"};
            byte[] body = request instanceof JsonRequest ? ((JsonRequest<?>) request).getBody() : null;
            seen.add(methods[request.getMethod()] + " " + request.getUrl() + (body == null ? "" : " " + new String(body)));
        });
        return seen;
    }

    /** The fragment of this class shown in activity (MainActivity's tabs). */
    static <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
