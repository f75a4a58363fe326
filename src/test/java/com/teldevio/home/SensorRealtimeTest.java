/*
 * Runs the sensor test from a fresh install before sign-in: the test run on the sign-in screen,
 * the Sensor row, then Next on the setup screen. That Next checks the phone's Wi-Fi before reading
 * from the sensor. One test gets the wrong-network dialog naming both networks, then the live
 * readings once the phone is on the lawn sensor's access point. The other points the sensor host
 * at a port with no listener and expects the device-info error naming the sensor's network
 * pattern.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.SensorRealtimeSetActivity;
import com.teldevio.home.activity.TestRunActivity;
import com.teldevio.home.activity.TestSensorDataShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Testing a sensor before sign-in: its access point, then its live readings. */
@RunWith(RobolectricTestRunner.class)
public class SensorRealtimeTest extends SensorScreens {

    @Test
    public void wrongNetworkIsNamedThenLiveReadingsShow() throws Exception {
        // The lawn product's values are fixed here, and the expected texts at the end rest on
        // them.
        Product sensor = standIns.product(LAWN);
        sensor.i = 1000;
        sensor.t = 21.5f;
        sensor.mU = 250;
        sensor.mL = 250;
        Activity set = openSensorTest();

        joinWifi("HomeNet");
        set.findViewById(R.id.next).performClick();
        // The dialog names the current network and the pattern of a sensor's access point.
        dialogWith(app.getString(R.string.installInstallationControllerConnectDeviceNetwork, "HomeNet", "Teldevio_PLS_XXX"));

        joinWifi("Teldevio_PLS_0001");
        set.findViewById(R.id.next).performClick();
        Activity live = next(set, TestSensorDataShowActivity.class);
        assertTrue(set.isFinishing());
        TextView moisture = live.findViewById(R.id.data_moisture_lower);
        // The readings fill in after the screen opens, so all three are read only once moisture
        // has text.
        Phone.waitFor(() -> moisture.getText().length() > 0);
        assertEquals("120 K lux", ((TextView) live.findViewById(R.id.data_sunlight)).getText().toString());
        assertEquals("21.5 ˚C", ((TextView) live.findViewById(R.id.data_temperature)).getText().toString());
        assertEquals("86 %", moisture.getText().toString());
    }

    /** Mended: the error named the controller's network. */
    @Test
    public void noAnswerOnAnUnknownNetworkNamesTheSensorsNetwork() throws Exception {
        // Port 0 picks a free port, and the socket closes at the end of the try, which leaves that
        // port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.sensorApHost = "http://127.0.0.1:" + closed.getLocalPort();
        }
        Activity set = openSensorTest();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The connection info has no SSID set, so the phone's network is unknown.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().build());
        set.findViewById(R.id.next).performClick();

        dialogWith(app.getString(R.string.installInstallationControllerGetDeviceInfoError, "Teldevio_PLS_XXX"));
    }

    /** From the sign-in screen of a fresh install: test run → Sensor → Begin. */
    private Activity openSensorTest() throws Exception {
        // No account is made in these tests, so the launch lands on the sign-in screen.
        Activity login = Phone.launch(500);
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.test_run).performClick();
        Activity run = next(login, TestRunActivity.class);
        ListView products = run.findViewById(R.id.test_listView);
        View row = row(products, "Sensor");
        // row lays the list out first, so its children exist and can be clicked by index.
        products.performItemClick(row, products.indexOfChild(row), 0);
        Activity set = next(run, SensorRealtimeSetActivity.class);
        set.findViewById(R.id.next).performClick();
        return set;
    }
}
