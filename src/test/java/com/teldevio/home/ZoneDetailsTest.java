/*
 * Covers one zone's details screen, reached through ZoneScreens. Each row opens a picker or editor
 * activity that returns to details through world.back. The top-right action saves, and the cancel
 * action puts the zone back. watchPuts registers a Volley request-event listener that records the
 * body of every queued PUT in puts, so saves are checked by the exact JSON keys sent as well as by
 * the zone reloaded from the cloud. Cloud state is arranged first, either with CloudAdmin.setZone
 * or by saving the app's own model objects inside ZoneScreens.call.
 */
package com.teldevio.home;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.teldevio.home.activity.ZonesPreferencesActivity;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.VolleyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import standin.CloudAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One zone's details: each row, the checks, save and cancel; the virtual zone's rows. */
@RunWith(RobolectricTestRunner.class)
public class ZoneDetailsTest {
    private ZoneScreens world;
    /** The bodies of the PUT requests the app sent. */
    private final List<String> puts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        world = new ZoneScreens(true);
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void eachRowEditsItsFieldAndSaveSendsOnlyTheChanges() throws Exception {
        // Only this test calls listen(), and it is the only one that reads world.published below.
        world.listen();
        Activity details = world.details(2);
        // Registered after the details screen opens, so only requests queued from here on are
        // recorded.
        watchPuts();

        Activity name = world.open(details, R.id.zone_details_name);
        ((EditText) name.findViewById(R.id.edittext)).setText("Roses");
        // The name editor closes through top_back, and world.back then returns to details.
        ZoneScreens.click(name.findViewById(R.id.top_back));
        world.back(details, name);
        // The position picked maps to the saved value through getByIndex. For example, soil
        // position 6 must reload as SoilType.getByIndex(6). The sunlight row's position 2 is
        // checked as ShadeType index 2.
        pickImage(details, R.id.zone_details_plant, 1);
        pickImage(details, R.id.zone_details_soil, 6);
        pickImage(details, R.id.zone_details_sprinkler, 4);
        pickText(details, R.id.zone_details_sunlight, 2);
        pickText(details, R.id.zone_details_slope, 1);
        Activity area = world.open(details, R.id.zone_details_area);
        ((EditText) area.findViewById(R.id.zone_advanced_area)).setText("250");
        ZoneScreens.click(area.findViewById(R.id.top_back));
        world.back(details, area);
        assertEquals("Roses", text(details, R.id.zone_details_name_text));
        assertEquals("250", text(details, R.id.zone_details_area_text));

        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        // The save must both close the screen and lead to a published message containing
        // "GetZones".
        ZoneScreens.await(() -> details.isFinishing() && world.published.stream().anyMatch(m -> m.contains("\"GetZones\"")));

        // Exactly one PUT is sent. Its key set, compared as a sorted set so order does not matter,
        // must hold exactly the edited rows plus plant_species, even though no species row was
        // touched.
        assertEquals(1, puts.size());
        assertEquals(new TreeSet<>(Arrays.asList("name", "plant", "soil", "sprinkler", "shade", "slope", "area", "plant_species")),
                keys(new JSONObject(puts.get(0))));
        Zone saved = world.reloaded(2);
        assertEquals("Roses", saved.name);
        assertEquals(Zone.SoilType.getByIndex(6), saved.soil);
        assertEquals(Zone.SprinklerType.getByIndex(4), saved.sprinkler);
        assertEquals(Zone.ShadeType.getByIndex(2), saved.shade);
        assertEquals(Zone.SlopeType.getByIndex(1), saved.slope);
        assertEquals(250f, saved.area, 0f);
    }

    @Test
    public void anEmptyNameAndAnEmptyAreaAreRefused() throws Exception {
        Activity details = world.details(2);
        watchPuts();

        // An empty area is refused on the area screen itself: top_back leaves that screen open and
        // shows the empty-area warning toast.
        Activity area = world.open(details, R.id.zone_details_area);
        ((EditText) area.findViewById(R.id.zone_advanced_area)).setText("");
        ZoneScreens.click(area.findViewById(R.id.top_back));
        assertFalse(area.isFinishing());
        assertEquals(area.getString(R.string.toastUtilAdvanceActivityAreaIsEmptyWarning), ShadowToast.getTextOfLatestToast());
        Activity name = world.open(details, R.id.zone_details_name);
        ((EditText) name.findViewById(R.id.edittext)).setText(" ");
        ZoneScreens.click(name.findViewById(R.id.top_back));
        world.back(details, name);
        ZoneScreens.click(details.findViewById(R.id.top_right_text));

        assertFalse(details.isFinishing());
        assertEquals(details.getString(R.string.ruleEmptyName), ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any PUT is queued.
        assertTrue(puts.isEmpty());
    }

    @Test
    public void theEnableSwitchIsRefusedWhileAProgramUsesTheZone() throws Exception {
        // The program below is saved to the cloud under this sign-in.
        ZoneScreens.call(o -> User.login("zed", "secret9", "1.0", o::ok, o::fail));
        Program program = new Program();
        program.name = "Morning roses";
        // zoneIds[3] is the same zone that world.details(3) opens below.
        program.zones = new int[]{world.zoneIds[3]};
        program.durations = new int[]{10};
        // The program starts today at 6:00 and ends 30 days later.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 0);
        program.start_time = at.getTime();
        at.add(Calendar.DAY_OF_MONTH, 30);
        program.end_on = at.getTime();
        ZoneScreens.call(o -> program.save(o::ok, o::fail));
        Activity details = world.details(3);

        Switch enabled = details.findViewById(R.id.zone_details_toggleutton2);
        // Turning the switch off is undone: it reads checked straight afterwards, and an alert
        // names the program that uses the zone.
        enabled.setChecked(false);

        assertTrue(enabled.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ZoneScreens.find(dialog.getWindow().getDecorView(), details.getString(R.string.zonedDisableFailOnProgram)).isShown());
        // The alert's list holds the program's name as its first item.
        assertEquals("Morning roses", dialog.getListView().getAdapter().getItem(0));
    }

    @Test
    public void cancelPutsBackAZoneChangedWhileOpen() throws Exception {
        Activity details = world.details(2);
        // The zone's area is changed to 55 in the cloud while details is still open.
        Zone meanwhile = Zone.get(world.zoneIds[2]);
        meanwhile.area = 55;
        ZoneScreens.call(o -> meanwhile.update(o::ok, o::fail));

        ZoneScreens.click(details.findViewById(R.id.top_cancel_text));
        ZoneScreens.await(details::isFinishing);

        // After cancel, the reloaded area is 100 again rather than 55.
        assertEquals(100f, world.reloaded(2).area, 0f);
    }

    @Test
    public void aSensorsVirtualZoneShowsItsLocationAndContainer() throws Exception {
        // The default world is stopped before it is replaced with one built with false, whose
        // first garden item opens a sensor screen.
        world.stop();
        world = new ZoneScreens(false);
        Activity main = world.launch();
        GridView garden = main.findViewById(R.id.home_zone_list);
        ZoneScreens.click(garden.getAdapter().getView(0, null, garden).findViewById(R.id.zone_top));
        Activity sensor = world.next();
        Activity details = world.open(sensor, R.id.sensor_details_plant);

        assertTrue(details.findViewById(R.id.zone_details_location).isShown());
        assertTrue(details.findViewById(R.id.zone_details_container).isShown());
        pickText(details, R.id.zone_details_container, 1);
        // The container label must be the second entry of the containerTypes array.
        assertEquals(details.getResources().getStringArray(R.array.containerTypes)[1], text(details, R.id.zone_details_container_text));
    }

    @Test
    public void theSmartRowOpensAfterAFailedSave() throws Exception {
        Activity details = world.details(2);
        Activity species = world.open(details, R.id.zone_details_plant_name);
        Activity list = world.open(species, R.id.primary_species_add);
        ListView plants = list.findViewById(R.id.lv_plants);
        ZoneScreens.await(() -> plants.getAdapter().getCount() > 0);
        // Picks the first plant species, waiting first for the list to load, then backs out
        // through the list and species screens to details.
        ZoneScreens.tapRow(plants, 0);
        ZoneScreens.click(list.findViewById(R.id.top_back));
        world.back(species, list);
        species.onBackPressed();
        world.back(details, species);
        // With the cloud stopped, the save that follows cannot succeed.
        world.cloud.stop();
        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        // The latest dialog closing marks the end of the save attempt.
        ZoneScreens.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        Activity preferences = world.open(details, R.id.smart_zone_relative);

        assertEquals(ZonesPreferencesActivity.class, preferences.getClass());
        // The preferences screen must be told, through this extra, that the zone still needs
        // updating.
        assertTrue(preferences.getIntent().getBooleanExtra(details.getString(R.string.intent_key_preferences_need_update_zone), false));
    }

    @Test
    public void theDensityTheCloudHoldsIsKept() throws Exception {
        // The density is set in the cloud before launch, and the zone the app loads must keep LOW.
        CloudAdmin.setZone(world.cloud, world.zoneIds[2], "{\"density\":\"LOW\"}");

        world.launch();

        assertEquals(Zone.DensityType.LOW, Zone.get(world.zoneIds[2]).density);
    }

    @Test
    public void clearingThePlantTypeDropsTheSpecies() throws Exception {
        // The plant type is ALL with one species, which the details screen shows by its botanical
        // name.
        CloudAdmin.setZone(world.cloud, world.zoneIds[2], "{\"plant\":\"ALL\",\"plant_species\":[{\"id\":3,"
                + "\"botanical_name\":\"Buxus sempervirens\",\"category\":\"SHRUBS\",\"tag\":[\"SH\"],\"photo\":\"\"}]}");
        Activity details = world.details(2);
        assertEquals("Buxus sempervirens", text(details, R.id.zone_details_plant_name_text));

        // Picking plant position 1 clears the species text. After the save, the reloaded zone has
        // an empty species array.
        pickImage(details, R.id.zone_details_plant, 1);
        assertEquals("", text(details, R.id.zone_details_plant_name_text));
        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        ZoneScreens.await(details::isFinishing);

        assertEquals(0, world.reloaded(2).plant_species.length);
    }

    /**
     * pickImage and pickText differ only in the list id their picker uses.
     */
    private void pickImage(Activity details, int row, int position) {
        Activity picker = world.open(details, row);
        ZoneScreens.tapRow(picker.findViewById(R.id.zone_details_list), position);
        world.back(details, picker);
    }

    private void pickText(Activity details, int row, int position) {
        Activity picker = world.open(details, row);
        ZoneScreens.tapRow(picker.findViewById(R.id.zone_details_select_list), position);
        world.back(details, picker);
    }

    private void watchPuts() {
        VolleyUtil.getRequestQueue().addRequestEventListener((request, event) -> {
            // REQUEST_QUEUED fires once for each request added, so each PUT is recorded once. Its
            // body bytes are decoded with the platform default charset.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == Request.Method.PUT)
                puts.add(new String(((JsonRequest<?>) request).getBody()));
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static TreeSet<String> keys(JSONObject body) {
        TreeSet<String> keys = new TreeSet<>();
        // Collected into a TreeSet so the key comparison ignores order.
        for (Iterator<String> it = body.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }
}
