/*
 * Checks where a launch from the launcher lands for three stored states: nothing stored, a plain
 * user's login, and a corporation user's login. Unlike SignInBase, it starts only the cloud server
 * and points the SpriteConfig address fields at it by hand. The MQTT port is aimed at a socket
 * that is already closed. Its own storeLogin signs up through User.signup and writes the login
 * fields that ServerConnection.UserPF reads at start.
 */
package com.teldevio.home;

import android.app.Activity;

import com.teldevio.home.activity.DeviceGroupListActivity;
import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudAdmin;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start from the launcher intent against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // The cloud is started with 0, and its real port is read back through port() for every
        // address field below.
        cloud = CloudServer.start(0);
        SpriteConfig.web = "127.0.0.1";
        SpriteConfig.httpPort = String.valueOf(cloud.port());
        SpriteConfig.domain = "http://127.0.0.1:" + cloud.port();
        SpriteConfig.apiDomain = SpriteConfig.domain + "/api";
        // A free port is taken and released at once, so the MQTT address names a port where
        // nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.mqttDomain = "tcp://127.0.0.1";
            SpriteConfig.mqttPort = ":" + closed.getLocalPort();
        }
        // the stored login lives in this test's application
        ServerConnection.initConnection(RuntimeEnvironment.getApplication());
        Phone.bindMqttService();
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        cloud.stop();
    }

    @Test
    public void freshInstallReachesSignIn() throws Exception {
        // With no login stored, the launch stops at sign in.
        assertEquals(LoginActivity.class, Phone.launch(500).getClass());
    }

    @Test
    public void storedLoginReachesMainWithItsTabs() throws Exception {
        storeLogin("ann", "secret1");

        Activity main = Phone.launch(1000);

        assertEquals(MainActivity.class, main.getClass());
        List<String> tabs = Phone.texts(main.findViewById(R.id.bottom_bar), new ArrayList<>());
        // A plain user's bar lists these five tabs in this order.
        assertEquals(Arrays.asList("Home", "Schedule", "Discover", "Community", "Settings"), tabs);
    }

    @Test
    public void storedCorporationLoginReachesGroupList() throws Exception {
        storeLogin("acme", "secret2");
        // The role is changed after the signup and before the launch, so the start opens the group
        // list instead of MainActivity.
        CloudAdmin.setRole(cloud, "acme", "CORPORATION");

        Activity groups = Phone.launch(1000);

        assertEquals(DeviceGroupListActivity.class, groups.getClass());
        assertTrue(groups.findViewById(R.id.group_list).isShown());
    }

    /** Signs the user up through the app, as CreateAccountActivity does, and keeps the login as it does. */
    private void storeLogin(String name, String password) throws Exception {
        // The one-element array lets the callback hand the new user out. waitFor polls until it is
        // set, and an error fails the test from inside the callback.
        User[] made = new User[1];
        // in the order CreateAccountActivity passes them: its parameters are named (name, email, pw)
        User.signup(name, password, name + "@example.com", user -> made[0] = user, error -> {
            throw new AssertionError(error);
        });
        assertTrue(Phone.waitFor(() -> made[0] != null));
        // The login flag "0" with the name and password makes the start treat the user as signed
        // in, as keepLogin in SignInBase does, but here the cache is not cleared.
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName(name);
        ServerConnection.UserPF.savePassword(password);
    }
}
