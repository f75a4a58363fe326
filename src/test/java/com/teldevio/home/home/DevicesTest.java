/*
 * Drives the devices list and device details screens for an account with two controllers of two
 * zones each. The one test runs a valve test on the first device and removes the second. It then
 * removes the last device while a devices list sits stopped in the background, and checks that the
 * group goes with it. details builds DevicesActivity as Settings does and opens a row, and
 * Stage.next builds each started screen.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.DeviceDetailsActivity;
import com.teldevio.home.activity.DevicesActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The group's devices, opened as Settings opens them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void valveTestOfTheMainDeviceOfTwoThenRemoveTheOtherAndTheLast() throws Exception {
        Stage.account(s, "dora", "Austin", "Sprite-6", 2, "IRC8001", "IRC8002");
        Activity main = Stage.launch("dora");
        // Valve tests go over MQTT, so the test waits for MqttAPI to be ready and then idles one
        // more second.
        assertTrue(Stage.waitFor(MqttAPI::isReady, 5000));
        Stage.idle(1000);

        Activity details = details(0);
        // the other device's report is not this one's
        Dialog before = ShadowDialog.getLatestDialog();
        // Asks the second device for a diagnostic report; two seconds later the latest dialog must
        // still be the same object.
        MqttAPI.requestDiagnosticStatus("IRC8002");
        Stage.idle(2000);
        assertSame(before, ShadowDialog.getLatestDialog());
        details.findViewById(R.id.device_valve_test).performClick();
        // Waits for a MaterialDialog titled with the valve test string; its body has one line per
        // zone, and there are two zones here.
        assertTrue(Stage.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && details.getString(R.string.deviceSettingValveTestCell).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()), 5000));
        assertEquals("Zone 1: Normal\nZone 2: Normal\n", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // Row 1 is the second device. After confirming, a Success toast and a return to
        // MainActivity follow, leaving one device, IRC8001.
        Activity second = details(1);
        second.findViewById(R.id.device_remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Stage.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(MainActivity.class, Stage.next().getClass());
        Stage.idle(1000);
        assertEquals(1, Device.get().size());
        assertEquals("IRC8001", Device.get().get(0).serial);

        // the last one takes its group along: a list left open shows no rows when it comes back
        ActivityController<DevicesActivity> list = Robolectric.buildActivity(DevicesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class)).setup();
        ListView rows = list.get().findViewById(R.id.setting_restrictions_list);
        // Only one device is left, so row 0 is that device.
        rows.performItemClick(null, 0, 0);
        Activity last = Stage.next();
        // The list is paused and stopped while the details screen removes the device, as a screen
        // left underneath would be.
        list.pause().stop();
        last.findViewById(R.id.device_remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 10 seconds for there to be no current group.
        assertTrue(Stage.waitFor(() -> CurrentDeviceGroup.getCurrent() == null, 10000));
        // Bringing the list back through restart, start and resume must leave it with no rows.
        list.restart().start().resume();
        Stage.idle(500);
        assertEquals(0, rows.getChildCount());
    }

    /** Opens the devices list as Settings does and taps row i. */
    private static Activity details(int i) throws Exception {
        Activity devices = Robolectric.buildActivity(DevicesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class)).setup().get();
        ListView list = devices.findViewById(R.id.setting_restrictions_list);
        // The row position doubles as the item id.
        list.performItemClick(null, i, i);
        Activity details = Stage.next();
        assertEquals(DeviceDetailsActivity.class, details.getClass());
        return details;
    }
}
