/*
 * Checks the zones screen opened from settings. Enabled and disabled zones land in two separate
 * lists. An account signed in through a PLAYER share gets a list that cannot be tapped. A zones
 * screen started from an install hides its back button and opens the manual on finish. row()
 * builds one list item with a new view and returns its name and status texts. Cloud state is
 * arranged through CloudAdmin or the app's own model classes before the screen opens.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.activity.UserManualActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.InstallControllerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.CloudAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zone list: enabled and disabled zones, a PLAYER's read-only list, and finishing the zones after an install. */
@RunWith(RobolectricTestRunner.class)
public class ZoneListTest {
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
    public void listsEnabledAndDisabledZonesAndOpensOne() throws Exception {
        // zoneIds[6] belongs to the zone shown below as "Zone 6", so disabling it in the cloud
        // moves it to the second list.
        CloudAdmin.setZone(world.cloud, world.zoneIds[6], "{\"enabled\":false}");

        Activity zones = world.open(world.settings(), R.id.setting_zones);

        ListView enabled = zones.findViewById(R.id.zones_list1);
        ListView disabled = zones.findViewById(R.id.zones_list2);
        assertEquals(Arrays.asList("Zone 1", "Enabled"), row(enabled, 0));
        assertEquals(Arrays.asList("Zone 5", "Enabled"), row(enabled, 4));
        assertEquals(Arrays.asList("Zone 6", "Disabled"), row(disabled, 0));
        // Five enabled zones plus one disabled zone, six in all.
        assertEquals(5, enabled.getAdapter().getCount());
        assertEquals(1, disabled.getAdapter().getCount());
        ZoneScreens.tapRow(disabled, 0);
        Activity details = world.next();
        assertEquals(ZoneDetailsActivity.class, details.getClass());
        // The details screen gets its zone through the zone_id extra, and 0 means the extra is
        // missing.
        assertEquals(world.zoneIds[6], details.getIntent().getIntExtra("zone_id", 0));
        assertEquals("Zone 6", ((TextView) details.findViewById(R.id.zone_details_name_text)).getText().toString());
    }

    @Test
    public void aPlayerCannotOpenAZone() throws Exception {
        // A new account signs up, then the owner account signs in and shares with that email as
        // PLAYER.
        ZoneScreens.call(o -> User.signup("pat", "secret8", "pat@example.com", o::ok, o::fail));
        ZoneScreens.call(o -> User.login("zed", "secret9", "1.0", o::ok, o::fail));
        Share share = new Share();
        share.email = "pat@example.com";
        share.relationship = Share.ShareRelationship.PLAYER;
        ZoneScreens.call(o -> share.save(o::ok, o::fail));
        // The cache is cleared and the new account's name and password are stored, so the screen
        // opened next runs as the player.
        Cache.clearCache();
        ServerConnection.UserPF.saveName("pat");
        ServerConnection.UserPF.savePassword("secret8");

        Activity zones = world.open(world.settings(), R.id.setting_zones);

        ListView enabled = zones.findViewById(R.id.zones_list1);
        // The player sees all six zones in the first list, but the list is disabled and its item
        // image is hidden.
        assertEquals(6, enabled.getAdapter().getCount());
        assertFalse(enabled.isEnabled());
        assertFalse(enabled.getAdapter().getView(0, null, enabled).findViewById(R.id.item_zones_image).isShown());
    }

    @Test
    public void finishAfterAnInstallOpensTheManual() throws Exception {
        Activity main = world.launch();
        main.startActivity(new Intent(main, ZonesActivity.class)
                .putExtra("zoneSource", InstallControllerData.fromWhereConfigureZone.fromInstallDevice.name()));
        Activity zones = world.next();
        assertFalse(zones.findViewById(R.id.top_back).isShown());

        ZoneScreens.click(zones.findViewById(R.id.top_finish_all));
        // Waits until the application shadow records an activity start.
        ZoneScreens.await(() -> shadowOf(world.app).peekNextStartedActivity() != null);

        Intent manual = shadowOf(world.app).getNextStartedActivity();
        assertEquals(UserManualActivity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getBooleanExtra("from_install", false));
        // The manual is opened with from_install set to true and with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((manual.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static java.util.List<String> row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, so the row can be read without
        // the list laying it out.
        android.view.View view = list.getAdapter().getView(position, null, list);
        return Arrays.asList(((TextView) view.findViewById(R.id.item_text)).getText().toString(),
                ((TextView) view.findViewById(R.id.item_delete_text)).getText().toString());
    }
}
