/*
 * Exercises the Settings → Sensors list through the helpers of SensorScreens: opening a sensor's
 * details, deleting a sensor in edit mode, and the cases where deleting or editing is withheld.
 * Each test first builds its account through WebAPI. Outcomes are checked against the cloud in
 * standIns or against the sent request log. A delete goes from the row's delete image to its
 * delete text, then to Okay in the dialog.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.SensorsActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings → Sensors: the list, its details link and its edit mode's delete. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest extends SensorScreens {

    @Test
    public void listOpensDetailsAndEditModeDeletes() throws Exception {
        account(true);
        Activity list = openSensorList();
        ListView rows = list.findViewById(R.id.setting_restrictions_list);
        View bed = row(rows, "Bed sensor");
        assertNotNull(row(rows, "Lawn sensor"));

        rows.performItemClick(bed, rows.indexOfChild(bed), 0);
        SensorDetailsActivity details = next(list, SensorDetailsActivity.class);
        // The details intent carries the bed sensor's id; a missing extra would read as 0.
        assertEquals(Sensor.getBySerial(BED).id, details.getIntent().getIntExtra(app.getString(R.string.intent_key_common_sensor_id), 0));

        click(list.getWindow().getDecorView(), app.getString(R.string.edit));
        // The row is fetched again after Edit, so the delete controls come from the row as it is
        // now laid out.
        bed = row(rows, "Bed sensor");
        bed.findViewById(R.id.item_delete_image).performClick();
        bed.findViewById(R.id.item_delete_text).performClick();
        click(dialogWith(app.getString(R.string.sensorSettingDeleteSensorMsg)).getWindow().getDecorView(), app.getString(R.string.okay));

        // Waits until the cloud no longer lists the bed sensor, then checks that the lawn sensor
        // was kept.
        assertTrue(Phone.waitFor(() -> !standIns.cloud.deviceSerials().contains(BED)));
        assertTrue(standIns.cloud.deviceSerials().contains(LAWN));
    }

    @Test
    public void deleteRefusedInVirtualGroupWhileAProgramUsesTheZone() throws Exception {
        // Without a controller the lawn sensor stands alone in a virtual group, and the program
        // below uses that group's zone 1.
        account(false);
        Program program = new Program();
        program.name = "Morning";
        program.zones = new int[]{zone(1).id};
        program.durations = new int[]{10};
        Calendar at = Calendar.getInstance();
        // Only the hour is set, so the start keeps today's date and the current minute and second.
        at.set(Calendar.HOUR_OF_DAY, 6);
        program.start_time = at.getTime();
        boolean[] done = new boolean[1];
        WebAPI.addProgram(program, p -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        Activity list = openSensorList();
        ListView rows = list.findViewById(R.id.setting_restrictions_list);

        click(list.getWindow().getDecorView(), app.getString(R.string.edit));
        View lawn = row(rows, "Lawn sensor");
        lawn.findViewById(R.id.item_delete_image).performClick();
        lawn.findViewById(R.id.item_delete_text).performClick();
        click(dialogWith(app.getString(R.string.sensorSettingDeleteSensorMsg)).getWindow().getDecorView(), app.getString(R.string.okay));

        // The refusal dialog must name the program that uses the zone.
        dialogWith("Morning");
        // Volley's Method.DELETE is 3, so no DELETE to a /sensors/ URL may have been queued; a
        // failure names the URL.
        for (String[] r : sent) assertFalse(r[1], r[0].equals("3") && r[1].contains("/sensors/"));
        assertTrue(standIns.cloud.deviceSerials().contains(LAWN));
    }

    /** Mended: with no group left the list was emptied without telling its view, which kept the old row. */
    @Test
    public void listShownAgainAfterItsGroupWentHasNoRow() throws Exception {
        account(false);
        Phone.launch(1000);
        ActivityController<SensorsActivity> list = Robolectric.buildActivity(SensorsActivity.class, new Intent(app, SensorsActivity.class)).setup();
        ListView rows = list.get().findViewById(R.id.setting_restrictions_list);
        assertNotNull(row(rows, "Lawn sensor"));
        list.pause().stop();

        // the sensor is deleted from another phone, and its stand-alone group goes with it
        boolean[] done = new boolean[1];
        Sensor.getBySerial(LAWN).destroy(v -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        // Reloads the index with group -1, and the wait ends once no current group is left.
        WebAPI.loadIndex(-1, v -> { }, this::fail);
        assertTrue(Phone.waitFor(() -> CurrentDeviceGroup.getCurrent() == null));
        // Bringing the stopped screen back runs its restart path before the rows are counted.
        list.restart().start().resume();
        InstallSteps.settle(500);
        assertEquals(0, rows.getChildCount());
    }

    /** Mended: the edit action was decided before the current group was read, so every user got it. */
    @Test
    public void managerGetsNoEditActionNorDelete() throws Exception {
        account(true);
        shareWithBob(Share.ShareRelationship.MANAGER);
        // Bob's login is kept last, so the launch signs in bob, a manager of ann's group.
        keepLogin("bob");

        Activity list = openSensorList();
        // find returns null when no shown view carries the Edit text.
        assertNull(find(list.getWindow().getDecorView(), app.getString(R.string.edit)));

        ListView rows = list.findViewById(R.id.setting_restrictions_list);
        View lawn = row(rows, "Lawn sensor");
        rows.performItemClick(lawn, rows.indexOfChild(lawn), 0);
        Activity details = next(list, SensorDetailsActivity.class);
        assertFalse(details.findViewById(R.id.sensor_delete).isShown());
    }
}
