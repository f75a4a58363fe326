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
        InstallSteps.tapRow(list, "Sensor");
        Activity page1 = steps.next();
        click(page1, R.id.button_setup);
        Activity page2 = steps.next();
        InstallSteps.type(page2, R.id.account_change_edit1, "Roses");
        assertTrue(InstallSteps.waitFor(() -> ((EditText) page2.findViewById(R.id.account_change_edit5)).length() > 0));
        click(page2, R.id.button4);
        Activity page3 = steps.next();
        click(page3, R.id.button_setup);
        Activity page4 = steps.next();

        steps.joinWifi("Teldevio_PLS_0001");
        click(page4, R.id.button_setup);
        Activity wifiPage = steps.next();
        ListView networks = wifiPage.findViewById(R.id.listView);
        assertTrue(InstallSteps.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 1));
        InstallSteps.tapRow(networks, "HomeGarden");
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password)).setText("sprinkle2024");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(InstallSteps.waitFor(() -> steps.standIns.broker.online(SERIAL)));

        InstallSteps.idleFor(15);
        Activity page5 = steps.next();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        Sensor added = Sensor.getBySerial(SERIAL);
        assertNotNull(added);
        assertEquals("Roses", added.name);

        click(page5, R.id.button_setup);
        assertTrue(InstallSteps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page5.getString(R.string.commonYes)));
        assertEquals(SensorDetailsActivity.class.getName(), steps.started().getComponent().getClassName());
    }
}
