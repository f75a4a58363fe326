/*
 * Exercises the zone preferences screen, opened from a zone's details or from the schedule, and
 * checks what the cloud holds after saving. The first test walks the smart-level wheel and a
 * customized recipe, reads the estimate text the screen fills in, then saves from the details
 * screen. The second test saves from the preferences screen itself and waits for the app to
 * publish a GetZones request on the controller's user topic. chooseSmart, type and text are the
 * shared steps for the wheel, the edit fields and reading labels.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevio.home.activity.ZonesPreferencesActivity;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A zone's watering preferences: smart level, recipe, customized values with the cloud's estimate; saved from the schedule. */
@RunWith(RobolectricTestRunner.class)
public class ZonePreferencesTest {
    private ZoneScreens world;

    @Before
    public void setUp() throws Exception {
        world = new ZoneScreens(true);
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void smartLevelsAndACustomizedRecipeWithItsEstimate() throws Exception {
        Activity details = world.details(2);
        Activity preferences = world.open(details, R.id.smart_zone_relative);
        assertEquals("Advanced", text(preferences, R.id.zone_smart_text));
        // The estimate is filled in asynchronously, so the test moves on only after it shows.
        ZoneScreens.await(() -> !text(preferences, R.id.zone_estimate_text).isEmpty());

        // Wheel row 0 is Disabled, which hides the recipe rows and clears the estimate; row 1 is
        // Basic.
        chooseSmart(preferences, 0);
        assertEquals("Disabled", text(preferences, R.id.zone_smart_text));
        assertFalse(preferences.findViewById(R.id.zone_recipe_layout).isShown());
        assertEquals("", text(preferences, R.id.zone_estimate_text));
        chooseSmart(preferences, 1);
        assertEquals("Basic", text(preferences, R.id.zone_smart_text));
        Activity recipes = world.open(preferences, R.id.zone_recipe_row);
        // Taps the CUSTOMIZED row by its index, then hands the recipe screen's result back so that
        // the customized fields show.
        ZoneScreens.tapRow(recipes.findViewById(R.id.zone_details_list), Zone.Recipe.CUSTOMIZED.index);
        world.back(preferences, recipes);
        assertTrue(preferences.findViewById(R.id.zone_customized_layout).isShown());
        type(preferences, R.id.zone_ad_edit, "0.4");
        type(preferences, R.id.zone_rl_edit, "8");
        type(preferences, R.id.zone_pr_edit, "1.5");
        // With AD 0.4, RL 8 and PR 1.5, the screen shows this estimate text.
        assertEquals("Waters every 3 days for 23 min", text(preferences, R.id.zone_estimate_text));

        ZoneScreens.click(preferences.findViewById(R.id.top_back));
        world.back(details, preferences);
        // Back on the details screen the smart label reads Enabled; after saving, the cloud holds
        // the Basic choice as ASSISTANT, together with the three values.
        assertEquals("Enabled", text(details, R.id.zone_smart_text));
        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        ZoneScreens.await(details::isFinishing);
        Zone saved = world.reloaded(2);
        assertEquals(Zone.SmartType.ASSISTANT, saved.smart);
        assertEquals(Zone.Recipe.CUSTOMIZED, saved.recipe);
        assertEquals(0.4f, saved.AD, 0.001f);
        assertEquals(8f, saved.RL, 0.001f);
        assertEquals(1.5f, saved.PR, 0.001f);
    }

    @Test
    public void fromTheScheduleItSavesTheZoneItself() throws Exception {
        // Listening starts before launch so that no publish is missed.
        world.listen();
        Activity main = world.launch();
        // Opens preferences for zone 4 directly with the fromSchedule flag set, with no details
        // screen in between.
        main.startActivity(new Intent(main, ZonesPreferencesActivity.class)
                .putExtra(main.getString(R.string.intent_key_preferences_zone), Zone.get(world.zoneIds[4]))
                .putExtra(main.getString(R.string.intent_key_preferences_fromSchedule), true));
        Activity preferences = world.next();

        chooseSmart(preferences, 0);
        ZoneScreens.click(preferences.findViewById(R.id.top_right_text));
        // Waits both for the screen to close and for a published message containing GetZones.
        ZoneScreens.await(() -> preferences.isFinishing() && world.published.stream().anyMatch(m -> m.contains("\"GetZones\"")));

        // Row 0, Disabled, is stored as TIMER.
        assertEquals(Zone.SmartType.TIMER, world.reloaded(4).smart);
    }

    private static void chooseSmart(Activity preferences, int row) {
        // Opens the wheel dialog, selects the row on its WheelView and confirms with the positive
        // button.
        ZoneScreens.click(preferences.findViewById(R.id.zone_smart_row));
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setSeletion(row);
        ZoneScreens.click(wheel.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void type(Activity screen, int id, String value) throws InterruptedException {
        ((EditText) screen.findViewById(id)).setText(value);
        // Each edit waits for a non-empty estimate before the next step.
        ZoneScreens.await(() -> !text(screen, R.id.zone_estimate_text).isEmpty());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
