/*
 * Exercises the product chooser opened by the home screen's add button. The tests cover its top
 * rows, the install type each row puts in the intent it starts, and the zone list an owner gets
 * for a sensor. They also cover losing the sensor row under the corporation role and the location
 * timeout. steps.allow grants the asked permissions and feeds a GPS fix, fresh builds a new
 * chooser directly from an intent, and list reads the chooser's ListView. Intents are taken with
 * steps.started without building their screens, so several rows can be tapped on one chooser.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.teldevio.home.activity.InformationFromControllerActivity;
import com.teldevio.home.activity.InstallationControllerActivity;
import com.teldevio.home.activity.SelectItemViewControllerActivity;
import com.google.gson.Gson;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.LocationInfo;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.CloudAdmin;

import static com.teldevio.home.InstallSteps.click;
import static com.teldevio.home.InstallSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the product to install, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallChooseTest {
    private InstallSteps steps;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void newUserChoosesEachProductWithTheLocationFound() throws Exception {
        Activity main = steps.signUpAndLaunch("ann");
        click(main, R.id.home_addDevices);
        SelectItemViewControllerActivity choose = (SelectItemViewControllerActivity) steps.next();
        // Granting the permissions also feeds a fix, and the zip and route checked below come from
        // the lookup of that fix.
        steps.allow(choose);
        assertEquals(Arrays.asList("Controller", "Valve", "Sensor", "Shop"), InstallSteps.rows(list(choose)));

        tapRow(list(choose), "Controller");
        // Tapping the controller row swaps the list to models; a model row then starts the install
        // with its type and the found location in the intent.
        tapRow(list(choose), "Sprite-6");
        Intent sprite = steps.started();
        assertEquals("irrigationDevice", sprite.getStringExtra(choose.getString(R.string.intent_key_step_type)));
        // The location extra is a Gson string, so it is parsed back into the same class.
        LocationInfo place = new Gson().fromJson(sprite.getStringExtra(choose.getString(R.string.intent_key_location)), LocationInfo.class);
        assertEquals("94107", place.zipcode);
        assertEquals("Terry A Francois Blvd", place.route);
        // The model rows are still there because started only consumed the intent and the chooser
        // stayed on this list.
        tapRow(list(choose), "Spark-8");
        assertEquals("irrigationBleDevice", steps.started().getStringExtra(choose.getString(R.string.intent_key_step_type)));

        // A new chooser brings back the top rows that the model list replaced.
        choose = fresh();
        tapRow(list(choose), "Valve");
        assertEquals("valve", steps.started().getStringExtra(choose.getString(R.string.intent_key_step_type)));
        // The first sensor tap only shows the stand-alone dialog checked here; the second tap on
        // the same row starts the standalone install.
        tapRow(list(choose), "Sensor");
        assertEquals(choose.getString(R.string.addStandaloneSensor), InstallSteps.dialogTexts().get(0));
        tapRow(list(choose), "Sensor");
        assertEquals("standalone", steps.started().getStringExtra(choose.getString(R.string.intent_key_step_type)));
        tapRow(list(choose), "Shop");
        Intent shop = steps.started();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(choose.getString(R.string.shop_path), shop.getDataString());
    }

    @Test
    public void ownerPutsASensorInAZoneAndACorporationGetsNoSensor() throws Exception {
        Activity main = steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        click(main, R.id.home_addDevices);
        SelectItemViewControllerActivity choose = (SelectItemViewControllerActivity) steps.next();
        // An owner gets a zone list instead: one row per zone of the six-zone controller plus a
        // stand-alone row at the end, so 6 + 1 = 7 rows.
        tapRow(list(choose), "Sensor");
        List<String> zones = InstallSteps.rows(list(choose));
        assertEquals(7, zones.size());
        assertEquals("Stand-alone", zones.get(6));
        // Row 1 must carry the id of the group's zone at index 1, which ties list position to the
        // group's zone order.
        tapRow(list(choose), zones.get(1));
        Intent plant = steps.started();
        assertEquals("plantSensor", plant.getStringExtra(choose.getString(R.string.intent_key_step_type)));
        Sensor sensor = (Sensor) plant.getSerializableExtra(choose.getString(R.string.intent_key_sensor));
        assertEquals(CurrentDeviceGroup.getCurrent().getZones().get(1).id, sensor.master_zone);

        // The role is changed on the server and the group reloaded; waiting for User.getRole to
        // report it makes sure the reload landed before the rows are read.
        CloudAdmin.setRole(steps.standIns.cloud, "ann", "CORPORATION");
        CurrentDeviceGroup.load(done -> { }, error -> { });
        assertTrue(InstallSteps.waitFor(() -> User.getRole() == User.UserRole.CORPORATION));
        // Built new so the rows reflect the corporation role, which drops the sensor row.
        assertEquals(Arrays.asList("Controller", "Valve", "Shop"), InstallSteps.rows(list(fresh())));
    }

    /** Mended: the timeout's toast kept its timer thread in a message loop that never ended. */
    @Test
    public void noFixWithinThirtySecondsSaysSoAndEndsItsTimer() throws Exception {
        Activity main = steps.signUpAndLaunch("ann");
        click(main, R.id.home_addDevices);
        SelectItemViewControllerActivity choose = (SelectItemViewControllerActivity) steps.next();
        // Permissions are granted without the fix that allow feeds, so no location ever arrives.
        ShadowActivity.PermissionsRequest asked = shadowOf(choose).getLastRequestedPermission();
        shadowOf(steps.app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        choose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        // 31 seconds of real time, one past the 30-second limit the test name gives.
        InstallSteps.settle(31000);
        assertTrue(InstallSteps.waitFor(() -> choose.getString(R.string.toastUtilGetLocationFailed).equals(ShadowToast.getTextOfLatestToast())));
        // Inner classes' names start with the outer class name, so this matches any live thread
        // running chooser code and passes once there are none.
        assertTrue("the timer thread still runs", InstallSteps.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith(SelectItemViewControllerActivity.class.getName()))));
    }

    private SelectItemViewControllerActivity fresh() throws InterruptedException {
        // Built straight from an intent naming the class, without going through the home screen's
        // button.
        return (SelectItemViewControllerActivity) steps.start(new Intent(steps.app, SelectItemViewControllerActivity.class));
    }

    private static ListView list(Activity choose) {
        return choose.findViewById(R.id.listView);
    }

    @Test
    public void secondSpriteIsAddedToTheCurrentGroupFromPageOne() throws Exception {
        Activity main = steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        click(main, R.id.home_addDevices);
        SelectItemViewControllerActivity choose = (SelectItemViewControllerActivity) steps.next();
        steps.allow(choose);
        tapRow((ListView) choose.findViewById(R.id.listView), "Controller");
        tapRow((ListView) choose.findViewById(R.id.listView), "Sprite-6");
        InstallationControllerActivity page1 = (InstallationControllerActivity) steps.next();

        // The no button opens a dialog about the group; its dependent choice adds the product to
        // the owner's current group.
        click(page1, R.id.noButton);
        Dialog group = ShadowDialog.getLatestDialog();
        group.findViewById(R.id.dependent_button).performClick();
        Intent page2 = steps.started();
        assertEquals(InformationFromControllerActivity.class.getName(), page2.getComponent().getClassName());
        // Both extras default to true here, so false can only come from page one setting them.
        assertFalse(page2.getBooleanExtra(page1.getString(R.string.intent_key_is_new_group), true));
        assertFalse(page2.getBooleanExtra(page1.getString(R.string.intent_key_is_expand), true));
    }
}
