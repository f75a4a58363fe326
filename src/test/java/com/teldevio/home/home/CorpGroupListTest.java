/*
 * Checks the group list that a corporation account lands on, using the StandIns services that
 * Stage starts. The test makes two customer accounts, each owning a controller at a set location
 * and sharing its group with the corporation as manager. It then drives search, the customer
 * wheel, the map, the menu with its notification badge, and opening a group. customers reads names
 * in adapter order, markers counts map markers by reflection, and tap and next click a view and
 * take the screen it started.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.CorpHomeActivity;
import com.teldevio.home.activity.DeviceGroupListActivity;
import com.teldevio.home.activity.NotificationActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.CloudAdmin;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A corporation's group list, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CorpGroupListTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        // Stage.start returns the running services; tearDown stops the home timer before stopping
        // them.
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void sortSearchCustomerWheelMapOpenGroupMenuAndBadge() throws Exception {
        Stage.user("acme");
        // With the CORPORATION role, the launch lands on DeviceGroupListActivity, as checked
        // below.
        CloudAdmin.setRole(s.cloud, "acme", "CORPORATION");
        customer("zara", "Austin", 30.27f, -97.74f, "IRC7001");
        customer("bob", "Toronto", 43.64f, -79.38f, "IRC7002");
        Activity list = Stage.launch("acme");
        assertEquals(DeviceGroupListActivity.class, list.getClass());
        ListView groups = list.findViewById(R.id.group_list);
        EditText search = list.findViewById(R.id.group_search_title);

        // Rows are sorted by customer name, not by the order the accounts were made, so the
        // Toronto customer comes first.
        assertEquals("[bob, zara]", customers(groups).toString());
        // The search also matches the city, ignoring case: TORON keeps only the Toronto customer.
        search.setText("TORON");
        assertEquals("[bob]", customers(groups).toString());
        tap(list, R.id.group_search_clear);
        assertEquals("[bob, zara]", customers(groups).toString());

        // Confirming the customer wheel without moving it takes its first entry, which fills the
        // search field and filters the list to that customer.
        tap(list, R.id.group_customer_select);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", search.getText().toString());
        assertEquals("[bob]", customers(groups).toString());
        tap(list, R.id.group_search_clear);

        // The map replaces the list frame; markers come in later, so the test polls until both
        // customers' markers are there.
        tap(list, R.id.group_map_btn);
        assertTrue(Stage.shown(list, R.id.group_map));
        assertFalse(Stage.shown(list, R.id.group_list_frame));
        assertTrue(Stage.waitFor(() -> markers(list) == 2, 5000));
        tap(list, R.id.group_list_btn);
        assertTrue(Stage.shown(list, R.id.group_list));

        tap(list, R.id.group_menu_show);
        assertTrue(Stage.shown(list, R.id.group_menu));
        // the badge: acme has unread notifications of the two shares
        assertTrue(Stage.shown(list, R.id.menu_notify_tag));
        // Opening notifications starts NotificationActivity and also closes the menu.
        tap(list, R.id.menu_notify_icon);
        assertEquals(NotificationActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(Stage.shown(list, R.id.group_menu));

        // Row 1 is the Austin customer, and its group id goes in as the row id of the click.
        int zara = ((DeviceGroup) groups.getAdapter().getItem(1)).id;
        groups.performItemClick(null, 1, zara);
        // The group opens after a delay, so the test polls up to 5 seconds for a started screen;
        // after that, this group is the current one.
        assertTrue(Stage.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        assertEquals(CorpHomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(zara, CurrentDeviceGroup.getCurrent().id);
    }

    /** name owns a controller at city (lat, lng) and shares its group with acme as manager. */
    private void customer(String name, String city, float lat, float lng, String serial) throws Exception {
        // Stage.account leaves the new account's group current, so its address can be set and
        // updated to place the map marker.
        Stage.account(s, name, city, "Sprite-6", 2, serial);
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        group.setting.address.latitude = lat;
        group.setting.address.longitude = lng;
        Stage.<Void>call(group::update);
        // The share names the corporation account by email with the MANAGER relationship, which
        // lists this group for the corporation.
        Share share = new Share();
        share.email = "acme@example.com";
        share.relationship = Share.ShareRelationship.MANAGER;
        Stage.<Share>call(share::save);
    }

    private static List<String> customers(ListView groups) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = groups.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((DeviceGroup) adapter.getItem(i)).customer());
        return names;
    }

    private static int markers(Activity list) {
        try {
            // Reads the activity's mMap and then the map's mMarkers by reflection; it returns -1
            // while the map is not set, so waitFor keeps polling.
            Field map = DeviceGroupListActivity.class.getDeclaredField("mMap");
            map.setAccessible(true);
            GoogleMap google = (GoogleMap) map.get(list);
            if (google == null) return -1;
            Field markers = GoogleMap.class.getDeclaredField("mMarkers");
            markers.setAccessible(true);
            return ((List<?>) markers.get(google)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view bound with ButterKnife's @OnClick, whose debounce lets the next tap through once the looper ran. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes and removes the next started screen's intent, or null if there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
