/*
 * Walks a new user through adding a stand-alone plant sensor. The sensor row is tapped twice, the
 * name is given on page two, and pages three and four run with the phone joined to the sensor's
 * own access point before the home network is sent from the Wi-Fi page. Once the broker sees the
 * sensor online and page five shows its button, the sensor is read back by serial with its name.
 * Confirming page five opens the sensor's details, and from there the Wi-Fi change is run with an
 * open guest network; sendWifi serves both Wi-Fi pages.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.spriteData.Sensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Installing a stand-alone plant sensor over its own access point. */
@RunWith(RobolectricTestRunner.class)
public class InstallSensorTest {
    private static final String SERIAL = "PLS0001";
    private InstallSteps steps;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps(SERIAL, "WHISPERER-1", "PLANT_SENSOR", 0);
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void standaloneSensorIsAddedAndOpensItsDetails() throws Exception {
        Activity main = steps.signUpAndLaunch("ann");
        click(main, R.id.home_addDevices);
        Activity choose = steps.next();
        steps.allow(choose);
        ListView list = choose.findViewById(R.id.listView);
        InstallSteps.tapRow(list, "Sensor");
        // The first tap shows the stand-alone dialog, and the second starts the install.
        InstallSteps.tapRow(list, "Sensor");
        Activity page1 = steps.next();
        click(page1, R.id.button_setup);
        Activity page2 = steps.next();
        InstallSteps.type(page2, R.id.account_change_edit1, "Roses");
        // The address fields fill from the location lookup; text in the state field means the
        // lookup has returned before the form is sent.
        assertTrue(InstallSteps.waitFor(() -> ((EditText) page2.findViewById(R.id.account_change_edit5)).length() > 0));
        click(page2, R.id.button4);
        Activity page3 = steps.next();
        click(page3, R.id.button_setup);
        Activity page4 = steps.next();

        // The phone now reports this network as its current one, as if joined to the sensor's
        // access point, before page four's button is pressed.
        steps.joinWifi("Teldevio_PLS_0001");
        click(page4, R.id.button_setup);
        sendWifi(steps.next(), "HomeGarden", "sprinkle2024");
        assertTrue(InstallSteps.waitFor(() -> steps.standIns.broker.online(SERIAL)));

        // Moves the main looper's clock 15 seconds so the delayed start of page five runs.
        InstallSteps.idleFor(15);
        Activity page5 = steps.next();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        Sensor added = Sensor.getBySerial(SERIAL);
        assertNotNull(added);
        assertEquals("Roses", added.name);

        click(page5, R.id.button_setup);
        // The dialog's yes choice is found by its text in the view tree; tapText returns false
        // when no shown view has it.
        assertTrue(InstallSteps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page5.getString(R.string.commonYes)));
        // started returns the details intent without building it, and start builds it.
        Activity details = steps.start(steps.started());
        assertEquals(SensorDetailsActivity.class, details.getClass());

        // and its Wi-Fi changed from its details
        click(details, R.id.sensor_change_wifi);
        Activity change3 = steps.next();
        click(change3, R.id.button_setup);
        Activity change4 = steps.next();
        click(change4, R.id.button_setup);
        // An empty password for the guest network; the access point's stored ssid then shows the
        // change arrived.
        sendWifi(steps.next(), "HomeGarden_Guest", "");
        assertTrue(InstallSteps.waitFor(() -> "HomeGarden_Guest".equals(steps.standIns.accessPoint.product.ssid)));
    }

    private static void sendWifi(Activity wifiPage, String ssid, String password) throws InterruptedException {
        ListView networks = wifiPage.findViewById(R.id.listView);
        // More than one row means the scanned networks have arrived besides the list's manual row.
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 1));
        InstallSteps.tapRow(networks, ssid);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
