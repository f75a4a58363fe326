/*
 * Drives the sign-in screen's test run under Robolectric. reachWater walks from the login activity
 * through the menu, introduction and connect screens to the watering screen. Each test then picks
 * a zone on the wheel dialog and presses the on/off button. The product object behind the
 * controller keeps one flag per valve in its open array, indexed from zero, while the screen
 * numbers zones from one. tearDown resets the static develop_mode and stops the BLE product, when
 * one was made, before the steps.
 */
package com.teldevio.home;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.teldevio.home.activity.TestControllerWaterActivity;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;
import com.teldevio.home.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;

import standin.BleProduct;
import standin.Product;

import static com.teldevio.home.InstallSteps.click;
import static com.teldevio.home.InstallSteps.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test run from the sign-in screen: a Sprite over its access point, a Spark over BLE. */
@RunWith(RobolectricTestRunner.class)
public class TestRunTest {
    private InstallSteps steps;
    /**
     * Only the BLE test assigns this, which is why tearDown checks it for null.
     */
    private BleProduct spark;

    @After
    public void tearDown() throws Exception {
        // develop_mode is a static field and only the BLE test turns it on, so it is switched off
        // here to keep later tests from starting with it on.
        SpriteConfig.develop_mode = false;
        if (spark != null) spark.stop();
        steps.stop();
    }

    @Test
    public void spriteWatersThePickedZoneUntilStoppedByHandOrAfterAMinute() throws Exception {
        // Six zones, which gives the open array checked below six slots.
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        Product sprite = steps.standIns.accessPoint.product;
        TestControllerWaterActivity water = reachWater("Controller", "Teldevio_IRC_0001");
        assertEquals(6, zoneCount(water));

        // Zone 3 on screen is open[2], since pickZone selects position zone - 1 on the wheel.
        pickZone(water, 3);
        click(water, R.id.new_home_offon);
        assertTrue(InstallSteps.waitFor(() -> sprite.open[2]));
        // Besides zone 3 opening, this checks that no other valve opened with it.
        assertArrayEquals(new boolean[]{false, false, true, false, false, false}, sprite.open);
        // The second press stops the zone by hand.
        click(water, R.id.new_home_offon);
        assertTrue(InstallSteps.waitFor(() -> !sprite.open[2]));

        // A third press starts the zone again, and this time nothing stops it; the valve must
        // close on its own once idleFor(60) has run.
        click(water, R.id.new_home_offon);
        assertTrue(InstallSteps.waitFor(() -> sprite.open[2]));
        InstallSteps.idleFor(60);
        assertTrue(InstallSteps.waitFor(() -> !sprite.open[2]));
    }

    @Test
    public void sparkOverBleWatersThePickedZoneAndStopsAfterAMinute() throws Exception {
        steps = new InstallSteps("SPK0001", "SPARK-8", "IRRIGATION_CONTROLLER", 8);
        // Switched on only for this test; tearDown turns it off again.
        SpriteConfig.develop_mode = true;
        // a Spark has no access point of its own
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.controllerApHost = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // connectMac and cleanAll both act on the static adapter state, so they run before the new
        // device starts advertising.
        BluetoothClientBLEV2Adapter.connectMac = "";
        new BluetoothClientBLEV2Adapter(null).cleanAll();
        // Turns on Robolectric's shadow of the phone's Bluetooth adapter before the product
        // advertises.
        shadowOf(((BluetoothManager) steps.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        spark = new BleProduct(steps.standIns, "00:11:22:33:44:66");
        spark.advertise();
        Product product = spark.product;

        // A null ssid skips the Wi-Fi join, and the "8 Zones" row is tapped after "Controller".
        TestControllerWaterActivity water = reachWater("8 Zones", null);
        assertEquals(8, zoneCount(water));
        pickZone(water, 5);
        click(water, R.id.new_home_offon);
        assertTrue(InstallSteps.waitFor(() -> product.open[4]));
        // With eight zones, zone 5 is open[4], and every other slot must stay false.
        assertArrayEquals(new boolean[]{false, false, false, false, true, false, false, false}, product.open);
        InstallSteps.idleFor(60);
        assertTrue(InstallSteps.waitFor(() -> !product.open[4]));
    }

    /** From the sign-in screen's test run to the watering screen; the phone on ssid, if any. */
    private TestControllerWaterActivity reachWater(String row, String ssid) throws Exception {
        Activity login = Phone.launch(500);
        click(login, R.id.test_run);
        Activity menu = steps.next();
        ListView list = menu.findViewById(R.id.test_listView);
        // "Controller" is always tapped first. The access-point test passes "Controller" as row,
        // so it gets no second tap, while the BLE test also taps its own sub-row.
        tapRow(list, "Controller");
        if (!row.equals("Controller")) tapRow(list, row);
        Activity introduce = steps.next();
        // The introduction and connect screens both use button4 as the button that moves on.
        click(introduce, R.id.button4);
        Activity connect = steps.next();
        // The Wi-Fi join, when there is one, comes before the connect press.
        if (ssid != null) steps.joinWifi(ssid);
        click(connect, R.id.button4);
        // The cast throws ClassCastException if the flow ends on any other screen.
        return (TestControllerWaterActivity) steps.next();
    }

    private static int zoneCount(Activity water) {
        // Reads the zone count the watering screen was started with. A missing extra gives 0,
        // which fails the zone-count assertions.
        return water.getIntent().getIntExtra(water.getString(R.string.intent_key_testRun_zone_number), 0);
    }

    private static void pickZone(Activity water, int zone) {
        // The click opens the wheel dialog, and ShadowDialog.getLatestDialog returns the last
        // dialog Robolectric saw, which is taken to be that wheel.
        click(water, R.id.test_controller_select_zone);
        android.support.v7.app.AlertDialog wheel = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setSeletion(zone - 1);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the label update has landed before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // For zone 3, the select-zone view must show the commonZone string followed by " 3".
        assertTrue(Phone.texts(water.findViewById(R.id.test_controller_select_zone), new ArrayList<>())
                .contains(water.getString(R.string.commonZone) + " " + zone));
    }
}
