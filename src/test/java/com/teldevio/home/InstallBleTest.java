/*
 * Runs the Bluetooth LE install of a controller end to end. setUp blanks the adapter's static
 * connection state, turns Bluetooth on and has a product advertise at a fixed MAC. In the first
 * test, a home network and password are handed over BLE from the Wi-Fi page, and the test waits
 * for the product to come online and for page five to report success with the serial as the
 * group's master device. In the second test, the product leaves before the Wi-Fi page is built,
 * and only the manual entry row is expected.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.DeviceWifiControllerActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BleProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Installing a Spark over Bluetooth LE, against the BLE product stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallBleTest {
    private static final String SERIAL = "SPK0001";
    private InstallSteps steps;
    private BleProduct spark;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps(SERIAL, "SPARK-8", "IRRIGATION_CONTROLLER", 8);
        // connectMac is static and outlives a test, so it is blanked here; the first test later
        // reads it to prove the scan connected to this product's MAC.
        BluetoothClientBLEV2Adapter.connectMac = "";
        new BluetoothClientBLEV2Adapter(null).cleanAll();
        // The adapter is switched on through its Robolectric shadow, because page four scans only
        // with Bluetooth on.
        shadowOf(((BluetoothManager) steps.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        spark = new BleProduct(steps.standIns, "00:11:22:33:44:55");
        spark.advertise();
    }

    @After
    public void tearDown() throws Exception {
        spark.stop();
        steps.stop();
    }

    @Test
    public void sparkIsFoundOverBleGivenHomeWifiAndComesOnline() throws Exception {
        // page 4 scans at once with Bluetooth on, connects and reads device_info
        steps.toPage4(steps.signUpAndLaunch("ann"), "Backyard", "94107", "Controller", "Spark-8");
        DeviceWifiControllerActivity wifiPage = (DeviceWifiControllerActivity) steps.next();
        assertEquals("00:11:22:33:44:55", BluetoothClientBLEV2Adapter.connectMac);
        ListView networks = wifiPage.findViewById(R.id.listView);
        // The list always holds the manual row, as the second test shows, so a count above one
        // means the product's network scan has arrived.
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 1));
        InstallSteps.tapRow(networks, "HomeGarden");
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password)).setText("sprinkle2024");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The broker seeing the serial online shows the credentials reached the product; its
        // stored ssid is checked next.
        assertTrue(InstallSteps.waitFor(() -> steps.standIns.broker.online(SERIAL)));
        assertEquals("HomeGarden", spark.product.ssid);

        // Moves the main looper's clock 15 seconds without real waiting, so the delayed start of
        // page five can run.
        InstallSteps.idleFor(15);
        Activity page5 = steps.next();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        assertEquals(page5.getString(R.string.installationAddDeviceSuccessInstruction),
                ((android.widget.TextView) page5.findViewById(R.id.install_text)).getText().toString());
        assertEquals(SERIAL, CurrentDeviceGroup.getCurrent().getMasterDevice().serial);
    }

    @Test
    public void sparkOutOfRangeBeforeItsListLeavesThePhonesScanAndOther() throws Exception {
        Activity main = steps.signUpAndLaunch("ann");
        steps.toPage4(main, "Backyard", "94107", "Controller", "Spark-8");
        // started only takes the intent and builds no screen, so the product can leave before the
        // Wi-Fi page starts scanning.
        android.content.Intent wifiPage = steps.started();
        spark.leave();
        ListView networks = steps.start(wifiPage).findViewById(R.id.listView);
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 0));
        // With nothing in range the scan adds no networks, leaving the manual row alone.
        assertEquals(java.util.Collections.singletonList("Other..."), InstallSteps.rows(networks));
    }
}
