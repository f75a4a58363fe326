/*
 * Drives a Robolectric phone through the install flow of a controller that is set up over its own
 * access point, from sign-up to the screen after provisioning. Each test gets a fresh
 * `InstallSteps` built in `setUp` and stopped in `tearDown`, and reaches the fourth install page
 * before choosing networks. The first test walks the success path: home Wi-Fi is refused, the
 * product's access point leads to the network list, and a chosen network brings the product
 * online. The second points the access-point host at a closed port and checks that the phone's own
 * scan results fill the list instead.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.DeviceWifiControllerActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import standin.Product;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Installing a Sprite over its own access point. */
@RunWith(RobolectricTestRunner.class)
public class InstallWifiTest {
    /**
     * One serial is passed in at construction and then asserted at every stage: hardware info,
     * broker presence and the saved device.
     */
    private static final String SERIAL = "IRC0001";
    /**
     * Rebuilt before each test and stopped after it, so tests share no install state.
     */
    private InstallSteps steps;
    /**
     * The product object behind the access point, read at the end to see which network it was told
     * to join.
     */
    private Product sprite;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps(SERIAL, "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        sprite = steps.standIns.accessPoint.product;
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even after a failed assertion, so a failing test still stops its steps.
        steps.stop();
    }

    @Test
    public void spriteIsReachedOnItsNetworkGivenHomeWifiAndConfirmedOnline() throws Exception {
        // The zone name and zipcode typed here are the values asserted on the saved device group
        // near the end.
        Activity page4 = steps.toPage4(steps.signUpAndLaunch("ann"), "Front lawn", "94107", "Controller", "Sprite-6");

        // While joined to the home network the setup button does not advance; it shows a dialog
        // naming that network.
        steps.joinWifi("HomeGarden");
        click(page4, R.id.button_setup);
        assertTrue(InstallSteps.dialogTexts().get(0).contains("HomeGarden"));
        // Dismissed so the next setup attempt starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss();

        // Only after joining the product's own access point does the same button open the Wi-Fi
        // controller screen.
        steps.joinWifi("Teldevio_IRC_0001");
        click(page4, R.id.button_setup);
        DeviceWifiControllerActivity wifiPage = (DeviceWifiControllerActivity) steps.next();
        // The serial travels inside a Map carried as the serializable hardware-info extra.
        assertEquals(SERIAL, ((java.util.Map<?, ?>) wifiPage.getIntent().getSerializableExtra(
                wifiPage.getString(R.string.intent_key_hardware_info))).get("serial"));
        ListView networks = wifiPage.findViewById(R.id.listView);
        // The network rows arrive asynchronously, so the test polls until the adapter holds more
        // than one row.
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 1));
        // Networks reported by the product, in order, followed by the fixed "Other..." row.
        assertEquals(Arrays.asList("HomeGarden", "HomeGarden_Guest", "Neighbour_5G", "Other..."), InstallSteps.rows(networks));
        InstallSteps.tapRow(networks, "HomeGarden");
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password)).setText("sprinkle2024");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is checked from both ends: the broker sees the serial online, and the product's
        // ssid becomes the chosen network.
        assertTrue(InstallSteps.waitFor(() -> steps.standIns.broker.online(SERIAL)));
        assertEquals("HomeGarden", sprite.ssid);

        InstallSteps.idleFor(15);
        // The screen started after provisioning is the one that shows the added device.
        Activity page5 = steps.next();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        // The group's master device keeps the serial and the name from page 4, and its setting
        // keeps the zipcode.
        Device added = CurrentDeviceGroup.getCurrent().getMasterDevice();
        assertEquals(SERIAL, added.serial);
        assertEquals("Front lawn", added.name);
        assertEquals("94107", CurrentDeviceGroup.getCurrent().setting.address.zipcode);

        click(page5, R.id.button_setup);
        // Confirms by tapping the text matching the app's own "yes" string, so the test follows
        // whatever that string holds.
        assertTrue(InstallSteps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page5.getString(R.string.commonYes)));
        Intent zones = steps.started();
        assertEquals(ZonesActivity.class.getName(), zones.getComponent().getClassName());
    }

    @Test
    public void unreadableProductListFallsBackToThePhonesScanAndOther() throws Exception {
        Activity page4 = steps.toPage4(steps.signUpAndLaunch("ann"), "Front lawn", "94107", "Controller", "Sprite-6");
        steps.joinWifi("Teldevio_IRC_0001");
        // The phone's own scan is set to a single network, so the fallback list is predictable.
        WifiManager wifi = (WifiManager) steps.app.getSystemService(Context.WIFI_SERVICE);
        ScanResult seen = new ScanResult();
        seen.SSID = "CornerCafe";
        seen.level = -70;
        shadowOf(wifi).setScanResults(Collections.singletonList(seen));
        click(page4, R.id.button_setup);
        // The Wi-Fi screen's intent is captured but not started yet, so the host can be redirected
        // before the screen makes its first request.
        Intent wifiPage = steps.started();
        // the product's access point stops answering
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.controllerApHost = "http://127.0.0.1:" + closed.getLocalPort();
        }
        ListView networks = steps.start(wifiPage).findViewById(R.id.listView);
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 0));
        // With the product unreadable, the list is the phone's scan results plus "Other...".
        assertEquals(Arrays.asList("CornerCafe", "Other..."), InstallSteps.rows(networks));
    }
}
