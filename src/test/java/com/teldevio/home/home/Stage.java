package com.teldevio.home.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.Phone;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;

import standin.StandIns;

import static org.junit.Assert.assertTrue;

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

    /**
     * Signs up name, stores the login as the app keeps it, and adds one controller of zoneNum zones per serial, all in
     * one group at city (the first device makes the group). Returns the devices as saved.
     */
    static Device[] account(StandIns s, String name, String city, int zoneNum, String... serials) throws Exception {
        Stage.<User>call((ok, no) -> User.signup(name, name + "-pw", name + "@example.com", ok, no));
        Stage.<UpdateResult>call((ok, no) -> User.login(name, name + "-pw", "1.0", ok, no));
        Device[] saved = new Device[serials.length];
        for (int i = 0; i < serials.length; i++) {
            s.addProduct(serials[i], "Sprite-6", "IRRIGATION_CONTROLLER", zoneNum);
            Device d = new Device();
            d.name = "Yard " + (i + 1);
            d.serial = serials[i];
            d.model = "Sprite-6";
            d.version = "1.0";
            d.sw_version = "1.0";
            d.zone_num = zoneNum;
            d.setting.address.city = city;
            d.group_id = i == 0 ? -1 : saved[0].group_id;
            saved[i] = call(d::save);
        }
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword(name + "-pw");
        Cache.clearCache();
        return saved;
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
