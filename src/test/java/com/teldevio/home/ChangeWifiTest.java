/*
 * Robolectric tests that reach a product's Wi-Fi page through InstallSteps, send it a network and
 * check what the product and the app do next. The SPARK-8 is reached over Bluetooth LE through an
 * advertising BleProduct, while the SPRITE-6 and VALVE-1 are joined through their own access point
 * with joinWifi. Each test makes its own InstallSteps, and tearDown stops it and any BleProduct,
 * so nothing carries over to the next test. reachWifiPage and sendWifi hold the screen order and
 * the password dialog that the tests share.
 */
package com.teldevio.home;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.activity.DeviceWifiControllerActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import standin.BleProduct;
import standin.Product;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the home Wi-Fi of a product already in the account, from its details. */
@RunWith(RobolectricTestRunner.class)
public class ChangeWifiTest {
    private InstallSteps steps;
    /**
     * Set only by the Spark test; reachWifiPage also reads it to choose how page 4 is passed.
     */
    private BleProduct spark;

    @After
    public void tearDown() throws Exception {
        if (spark != null) spark.stop();
        // Runs after every test, since each test assigns steps first.
        steps.stop();
    }

    @Test
    public void closingTheWifiScreenOfASparkGoesBackHome() throws Exception {
        steps = new InstallSteps("SPK0002", "SPARK-8", "IRRIGATION_CONTROLLER", 8);
        // Resets the adapter's remembered address and clears its state before the scan.
        BluetoothClientBLEV2Adapter.connectMac = "";
        new BluetoothClientBLEV2Adapter(null).cleanAll();
        // Bluetooth is switched on and fine location granted, both needed before the app can scan.
        shadowOf(((BluetoothManager) steps.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(steps.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The product advertises at this address for the app to find.
        spark = new BleProduct(steps.standIns, "00:11:22:33:44:77");
        spark.advertise();

        DeviceWifiControllerActivity wifiPage = reachWifiPage(steps.ownerLaunch("ann", "SPK0002", "SPARK-8", 8));
        sendWifi(wifiPage, "HomeGarden", "sprinkle2024");
        // the phone is not back on the home network yet: the cloud can't be reached
        try (ServerSocket closed = new ServerSocket(0)) {
            // Binding port 0 gets a free port and closing it at once leaves a port where nothing
            // listens, so every API call fails to connect.
            SpriteConfig.apiDomain = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        InstallSteps.idleFor(15);
        // With the cloud unreachable, the page shows its network error view.
        assertTrue(InstallSteps.waitFor(() -> wifiPage.findViewById(R.id.relate_network_error).isShown()));
        // Closing the flow returns to MainActivity rather than to the details screen.
        click(wifiPage, R.id.top_finish_all);
        Intent home = steps.started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void spriteWhoseInstallFailedIsSetUpAgainFromHome() throws Exception {
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        // The product behind the access point; its ssid field shows which network it was last
        // given.
        Product sprite = steps.standIns.accessPoint.product;
        Activity install = steps.toPage4(steps.signUpAndLaunch("ann"), "Front lawn", "94107", "Controller", "Sprite-6");
        steps.joinWifi("Teldevio_IRC_0001");
        click(install, R.id.button_setup);
        // The wrong password makes this install fail.
        sendWifi(steps.next(), "HomeGarden", "wrong");
        InstallSteps.idleFor(15);
        // After the idle, the failure page is the screen that started.
        Activity failed = steps.next();
        InstallSteps.runOutWait();
        assertTrue(InstallSteps.waitFor(() -> failed.findViewById(R.id.button_setup).isShown()));
        // On the failure page the setup button reads try again.
        assertEquals(failed.getString(R.string.installationStepTryAgain),
                ((TextView) failed.findViewById(R.id.button_setup)).getText().toString());

        // A fresh launch; the home screen offers setup again for the product that failed.
        Activity main = Phone.launch(1000);
        click(main, R.id.home_support_setup);
        Activity setup = steps.next();
        click(setup, R.id.setup_begin);
        Activity page3 = steps.next();
        click(page3, R.id.button_setup);
        Activity page4 = steps.next();
        steps.joinWifi("Teldevio_IRC_0001");
        click(page4, R.id.button_setup);
        DeviceWifiControllerActivity wifiPage = (DeviceWifiControllerActivity) steps.next();
        sendWifi(wifiPage, "HomeGarden", "sprinkle2024");
        // The product now holds the home network's name.
        assertTrue(InstallSteps.waitFor(() -> "HomeGarden".equals(sprite.ssid)));

        InstallSteps.idleFor(15);
        Activity page5 = steps.next();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        assertEquals(page5.getString(R.string.installationAddDeviceSuccessInstruction),
                ((TextView) page5.findViewById(R.id.install_text)).getText().toString());
        // After the second try the group's device reports ONLINE.
        assertEquals(Device.DeviceStatus.ONLINE, CurrentDeviceGroup.getCurrent().status());
        click(page5, R.id.button_setup);
        assertEquals(MainActivity.class.getName(), steps.started().getComponent().getClassName());
    }

    @Test
    public void valveTimerIsGivenAnotherNetworkFromItsDetails() throws Exception {
        steps = new InstallSteps("HFT0001", "VALVE-1", "VALVE_TIMER", 1);
        Product valve = steps.standIns.accessPoint.product;
        Device device = new Device();
        device.name = "Tap";
        device.serial = "HFT0001";
        device.version = "1.0";
        device.model = "VALVE-1";
        device.category = Device.DeviceCategory.VALVE_TIMER;
        device.zone_num = 1;
        steps.joinWifi("Teldevio_HFT_0001");
        DeviceWifiControllerActivity wifiPage = reachWifiPage(steps.ownerLaunch("ann", device));
        // The details flow marks this page as a valve password change through the step type extra.
        assertEquals("changeValveWifiPassword", wifiPage.getIntent().getStringExtra(wifiPage.getString(R.string.intent_key_step_type)));
        // The guest network is sent with an empty password.
        sendWifi(wifiPage, "HomeGarden_Guest", "");
        assertTrue(InstallSteps.waitFor(() -> "HomeGarden_Guest".equals(valve.ssid)));
    }

    /** Picks ssid from the product's list and sends it with password. */
    private static void sendWifi(Activity wifiPage, String ssid, String password) throws InterruptedException {
        ListView networks = wifiPage.findViewById(R.id.listView);
        // Waits until the list has more than one row before tapping.
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 1));
        InstallSteps.tapRow(networks, ssid);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the OK click posted run before the caller goes on.
        InstallSteps.idleFor(0);
    }

    /** Settings, the controller's details, Change Wi-Fi, then page 3's Next to the product's Wi-Fi list. */
    private DeviceWifiControllerActivity reachWifiPage(Activity main) throws Exception {
        InstallSteps.tab(main, "Settings");
        click(main, R.id.setting_controller);
        Activity details = steps.next();
        click(details, R.id.device_change_wifi);
        Activity page3 = steps.next();
        click(page3, R.id.button_setup);
        Activity page4 = steps.next();
        // With a BLE spark advertising, page 4 moves on by itself, so its button is pressed only
        // when spark is null.
        if (spark == null) click(page4, R.id.button_setup);
        return (DeviceWifiControllerActivity) steps.next();
    }
}
