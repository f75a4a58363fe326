/*
 * Tests the sensor details screen. Each test taps rows that start sub-screens, carries their
 * results back with back or giveResult, saves with the top-right button, and then checks the
 * recorded requests and the cloud's copy of the sensor. puts narrows the shared sent log to one
 * sensor's PUT bodies, so a test can require that one save makes one request with only the changed
 * fields. The other helpers drive views directly. chooseColour measures and lays out the colour
 * grid itself so that its cells exist before one is clicked.
 */
package com.teldevio.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldevio.home.activity.EditTextActivity;
import com.teldevio.home.activity.ProgramZonesActivity;
import com.teldevio.home.activity.SensorContinuousMonitoringActivity;
import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.SensorSelfLearningActivity;
import com.teldevio.home.activity.SensorWateringActionActivity;
import com.teldevio.home.activity.SensorZonesActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.activity.ZoneDetailsSelectImageActivity;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.spriteData.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sensor's details screen: its settings, their save, and the owner's delete. */
@RunWith(RobolectricTestRunner.class)
public class SensorDetailsTest extends SensorScreens {

    @Test
    public void editsSaveOnlyTheChangesAndAskTheSensorOnce() throws Exception {
        account(true);
        Activity details = openDetails("Lawn sensor");
        int id = Sensor.getBySerial(LAWN).id;
        int z1 = zone(1).id, z3 = zone(3).id, z4 = zone(4).id;

        // no zone at all is refused at save
        Activity zones = open(details, R.id.sensor_details_zones, ProgramZonesActivity.class);
        // Tapping Zone 1 unticks the sensor's only zone. The save is then refused with the
        // empty-zone toast, and no PUT is sent.
        tapRow(zones, "Zone 1");
        back(details, zones);
        details.findViewById(R.id.top_right_text).performClick();
        assertEquals(app.getString(R.string.ruleEmptyZone), ShadowToast.getTextOfLatestToast());
        assertTrue(puts(id).isEmpty());

        // a sensor takes three zones at most
        zones = open(details, R.id.sensor_details_zones, ProgramZonesActivity.class);
        // Zone 1 is ticked again along with 3, 4 and 5. Only three are kept, so the row reads "3
        // Zones", and the saved zones are z1, z3 and z4, without Zone 5.
        for (String z : new String[]{"Zone 1", "Zone 3", "Zone 4", "Zone 5"}) tapRow(zones, z);
        back(details, zones);
        assertEquals("3 Zones", text(details, R.id.sensor_details_zones_text));

        Activity master = open(details, R.id.sensor_master_zone, SensorZonesActivity.class);
        tapRow(master, "Zone 4");
        // The master zone screen returns its pick through a result rather than the back button.
        giveResult(details, master);
        assertEquals("Zone 4", text(details, R.id.sensor_master_zone_text));

        Activity name = open(details, R.id.sensor_details_name, EditTextActivity.class);
        ((EditText) name.findViewById(R.id.edittext)).setText("Front lawn");
        back(details, name);

        details.findViewById(R.id.sensor_details_auto).performClick();
        details.findViewById(R.id.sensor_details_light).performClick();
        // Picks the grid's second colour, which is saved as light_color.
        chooseColour((FragmentActivity) details, 1);
        details.findViewById(R.id.sensor_details_report).performClick();
        // Wheel index 2 shows "3 hours", and report_interval is saved as 3.
        pickOnWheel(2);
        assertEquals("3 hours", text(details, R.id.sensor_details_report_text));

        details.findViewById(R.id.top_right_text).performClick();
        // Waits until the sensor has been asked for its settings, which happens after the cloud
        // accepted the save.
        assertTrue(Phone.waitFor(() -> standIns.product(LAWN).settingsRequests > 0));
        assertEquals(1, puts(id).size());
        JsonObject body = JsonParser.parseString(puts(id).get(0)).getAsJsonObject();
        // The body must hold exactly these six keys, one for each edited setting. A field that did
        // not change must not be sent.
        assertEquals(new TreeSet<>(Arrays.asList("name", "zones", "master_zone", "light_mode", "light_color", "report_interval")),
                new TreeSet<>(body.keySet()));
        Sensor saved = cloudSensor(LAWN);
        assertEquals("Front lawn", saved.name);
        assertArrayEquals(new int[]{z1, z3, z4}, saved.zones);
        assertEquals(z4, saved.master_zone);
        assertEquals(Sensor.LightMode.NIGHT, saved.light_mode);
        assertArrayEquals(new int[]{135, 206, 235}, saved.light_color);
        assertEquals(3, saved.report_interval);
        // After half a second the settings request count must still be 1, so one save asks the
        // sensor only once.
        Thread.sleep(500);
        assertEquals(1, standIns.product(LAWN).settingsRequests);
    }

    @Test
    public void ownerDeletesTheSensor() throws Exception {
        account(true);
        Activity details = openDetails("Bed sensor");

        details.findViewById(R.id.sensor_delete).performClick();
        // The delete is confirmed by clicking "okay" in the dialog that shows the delete message.
        click(dialogWith(app.getString(R.string.sensorSettingDeleteSensorMsg)).getWindow().getDecorView(), app.getString(R.string.okay));

        assertTrue(Phone.waitFor(() -> !standIns.cloud.deviceSerials().contains(BED) && details.isFinishing()));
    }

    @Test
    public void wateringAdjustmentInAControllerGroup() throws Exception {
        account(true);
        Activity details = openDetails("Lawn sensor");

        Activity watering = open(details, R.id.sensor_details_watering, SensorWateringActionActivity.class);
        watering.findViewById(R.id.moisture_skip_watering).performClick();
        // The wheel picks 4, 2 and 15 are saved as sys_mc_value 0.7, sys_mp_value 0.1 and
        // sys_mp_duration 15.
        pickOnWheel(4);
        watering.findViewById(R.id.zone_moisture_add_watering).performClick();
        pickOnWheel(2);
        watering.findViewById(R.id.zone_duration).performClick();
        pickOnWheel(15);
        back(details, watering);
        save(details);

        assertEquals(1, puts(Sensor.getBySerial(LAWN).id).size());
        Sensor saved = cloudSensor(LAWN);
        assertEquals(0.7f, saved.sys_mc_value, 0.001);
        assertEquals(0.1f, saved.sys_mp_value, 0.001);
        assertEquals(15, saved.sys_mp_duration);
    }

    @Test
    public void alertsOfAStandaloneSensor() throws Exception {
        account(false);
        Activity details = openDetails("Lawn sensor");

        Activity alerts = open(details, R.id.sensor_details_watering, SensorWateringActionActivity.class);
        alerts.findViewById(R.id.recommendation_switch).performClick();
        // Turning on recommendations reveals the moisture notification row; its wheel pick 5 is
        // saved as notify_low_threshold 0.3.
        assertTrue(alerts.findViewById(R.id.moisture_notification).isShown());
        alerts.findViewById(R.id.moisture_notification).performClick();
        pickOnWheel(5);
        alerts.findViewById(R.id.offline_switch).performClick();
        back(details, alerts);
        save(details);

        assertEquals(1, puts(Sensor.getBySerial(LAWN).id).size());
        Sensor saved = cloudSensor(LAWN);
        assertEquals(0.3f, saved.notify_low_threshold, 0.001);
        assertTrue(saved.notify_offline);
        assertFalse(saved.notify_rapid_increase);
        // Zone 1 of a standalone sensor stays TIMER after the alerts are saved.
        assertEquals(Zone.SmartType.TIMER, zone(1).smart);
    }

    @Test
    public void selfLearningShowsLikelySoilsResetsAndTurnsOff() throws Exception {
        account(true);
        // The 24 data points give the self-learning screen a result, ranking "Loam" first and
        // "Clay loam" second.
        for (int i = 0; i < 24; i++) standIns.cloud.addSensorData(LAWN, 30, 20, 1000);
        Activity details = openDetails("Lawn sensor");

        Activity learning = open(details, R.id.sensor_self_learning, SensorSelfLearningActivity.class);
        assertTrue(learning.findViewById(R.id.self_learning_result).isShown());
        assertEquals("Loam", text(learning, R.id.sl_soil_type1_name));
        assertEquals("Clay loam", text(learning, R.id.sl_soil_type2_name));

        learning.findViewById(R.id.self_learning_reset).performClick();
        // A reset swaps the result for the progress view starting at 0%.
        assertTrue(Phone.waitFor(() -> learning.findViewById(R.id.self_learning_progress).isShown()));
        assertEquals("0%", text(learning, R.id.sl_progress_text));
        assertFalse(learning.findViewById(R.id.self_learning_result).isShown());

        // Turning the switch off is saved as sl_en false in a single PUT.
        learning.findViewById(R.id.sl_enabled_switch).performClick();
        back(details, learning);
        save(details);
        assertEquals(1, puts(Sensor.getBySerial(LAWN).id).size());
        assertFalse(cloudSensor(LAWN).sl_en);
    }

    @Test
    public void continuousMonitoringFrom21Only() throws Exception {
        account(true);
        Activity list = openSensorList();
        ListView rows = list.findViewById(R.id.setting_restrictions_list);
        View lawn = row(rows, "Lawn sensor");
        rows.performItemClick(lawn, rows.indexOfChild(lawn), 0);
        // The lawn sensor's details hide the continuous monitoring row. The bed sensor's details,
        // opened next, show it.
        assertFalse(next(list, SensorDetailsActivity.class).findViewById(R.id.sensor_continuous_monitoring).isShown());
        View bed = row(rows, "Bed sensor");
        rows.performItemClick(bed, rows.indexOfChild(bed), 0);
        Activity details = next(list, SensorDetailsActivity.class);

        Activity monitoring = open(details, R.id.sensor_continuous_monitoring, SensorContinuousMonitoringActivity.class);
        // Turning on continuous monitoring is saved as dynamic_interval 10.
        monitoring.findViewById(R.id.continuous_monitoring_switch).performClick();
        back(details, monitoring);
        save(details);

        assertEquals(1, puts(Sensor.getBySerial(BED).id).size());
        assertEquals(10, cloudSensor(BED).dynamic_interval);
    }

    /** Mended: the row started the zone screen without a result and showed nothing. */
    @Test
    public void plantRowOfAStandaloneSensorShowsTheZonesPlant() throws Exception {
        account(false);
        Activity details = openDetails("Lawn sensor");
        // A standalone sensor's plant row shows its zone's plant, "Annuals" at first.
        assertEquals("Annuals", text(details, R.id.sensor_details_plant_text));

        Activity zone = open(details, R.id.sensor_details_plant, ZoneDetailsActivity.class);
        zone.findViewById(R.id.zone_details_plant).performClick();
        Activity plants = next(zone, ZoneDetailsSelectImageActivity.class);
        ListView list = plants.findViewById(R.id.zone_details_list);
        View shrubs = row(list, "Shrubs");
        list.performItemClick(shrubs, list.indexOfChild(shrubs), 0);
        // Each screen's result is handed back by hand: the plant screen returns to the zone
        // screen, and the zone screen, once saved and finishing, returns to the details screen.
        giveResult(zone, plants);
        zone.findViewById(R.id.top_right_text).performClick();
        assertTrue(Phone.waitFor(zone::isFinishing));
        giveResult(details, zone);

        assertEquals("Shrubs", text(details, R.id.sensor_details_plant_text));
    }

    /** Bodies of the PUTs of this sensor the app sent. */
    List<String> puts(int id) {
        List<String> bodies = new ArrayList<>();
        // The log is read under sent's lock, so it cannot change while the loop runs. Rows with
        // "2" in the first slot whose path ends in this sensor's .json give their bodies, in the
        // order they were sent.
        synchronized (sent) {
            for (String[] r : sent) {
                if (r[0].equals("2") && r[1].endsWith("/sensors/" + id + ".json")) bodies.add(r[2]);
            }
        }
        return bodies;
    }

    /** Saves, which closes the screen once the cloud has answered. */
    static void save(Activity details) throws Exception {
        details.findViewById(R.id.top_right_text).performClick();
        // Waits for the screen to finish, which comes only after the cloud has answered.
        assertTrue(Phone.waitFor(details::isFinishing));
    }

    <T extends Activity> T open(Activity details, int row, Class<T> type) throws Exception {
        details.findViewById(row).performClick();
        return next(details, type);
    }

    /** The screen's top back button, whose result goes to the details screen. */
    static void back(Activity details, Activity screen) {
        screen.findViewById(R.id.top_back).performClick();
        // Hands the sub-screen's result straight to the details screen, which otherwise would not
        // receive it.
        giveResult(details, screen);
    }

    static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.setting_program_zones_list);
        View row = row(list, text);
        // The position is the row's index among the list's children, and the item id is 0.
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the colour at index in the chooser's grid, then Done. */
    static void chooseColour(FragmentActivity screen, int index) throws Exception {
        ColorChooserDialog[] chooser = new ColorChooserDialog[1];
        // The chooser is shown as a fragment, so the fragments are polled until one is a
        // ColorChooserDialog.
        Phone.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof ColorChooserDialog) chooser[0] = (ColorChooserDialog) f;
            }
            return chooser[0] != null;
        });
        MaterialDialog dialog = (MaterialDialog) chooser[0].getDialog();
        GridView grid = grid(dialog.getWindow().getDecorView());
        // The grid is measured 1080 wide and at most 1920 tall, then laid out, so its cells exist;
        // the index counts from its first child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.getChildAt(index).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first GridView under root, or null if there is none.
     */
    private static GridView grid(View root) {
        if (root instanceof GridView) return (GridView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) root).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }
}
