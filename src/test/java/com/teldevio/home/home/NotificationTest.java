/*
 * Builds a group with three notifications and opens NotificationActivity from the home tab's bell.
 * It then checks list order, tap to read, delete from a row, and read-all. Two status changes more
 * than a second apart precede launch, so each notification has a distinct time. texts reads each
 * item's text straight from the adapter. Requests are recorded only after the list first appears,
 * so the read-all POST must be the first one and the reload the only notifications GET.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.NotificationActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notifications, opened from the home tab's bell, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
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
    public void newestFirstTapReadsSwipeDeletesAndReadAll() throws Exception {
        Stage.account(s, "nina", "Austin", "Sprite-6", 2, "IRC6001");
        for (Device.DeviceStatus status : new Device.DeviceStatus[]{Device.DeviceStatus.STANDBY, Device.DeviceStatus.ONLINE}) {
            // The 1.1 s gap gives each notification a distinct time, so the newest-first order is
            // fixed.
            Thread.sleep(1100);
            Stage.<Void>call((ok, no) -> CurrentDeviceGroup.getCurrent().updateStatus(status, ok, no));
        }
        Activity main = Stage.launch("nina");
        main.findViewById(R.id.home_notification).performClick();
        Activity screen = Stage.next();
        assertEquals(NotificationActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.notification_list);
        assertTrue(Stage.waitFor(() -> list.getAdapter() != null, 5000));
        List<String> sent = Stage.requests();

        // Newest first: the second status change, then the first, then the notification of the
        // device being added.
        assertEquals("[Yard 1 is now ONLINE, Yard 1 is now STANDBY, Yard 1 was added to Yard 1]", texts(list).toString());
        // Tapping position 1 marks that item READ in place and opens a dialog for it.
        list.performItemClick(null, 1, 1);
        assertEquals(Notification.NotificationStatus.READ, ((Notification) list.getAdapter().getItem(1)).status);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(Stage.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("[Yard 1 is now STANDBY, Yard 1 was added to Yard 1]", texts(list).toString());

        // Read-all must replace the adapter with one built after a fresh GET, so the old adapter
        // is kept for comparison.
        ListAdapter before = list.getAdapter();
        screen.findViewById(R.id.top_right_text).performClick();
        assertTrue(Stage.waitFor(() -> sent.stream().filter(r -> r.startsWith("GET") && r.contains("/notifications.json")).count() == 1
                && list.getAdapter() != before && list.getAdapter().getCount() == 2, 5000));
        for (int i = 0; i < 2; i++) {
            assertEquals(Notification.NotificationStatus.READ, ((Notification) list.getAdapter().getItem(i)).status);
        }
        // The read-all POST must be the first recorded request, ahead of the reload. The whole log
        // is the failure message.
        assertTrue(sent.toString(), sent.get(0).startsWith("POST") && sent.get(0).contains("/read.json"));
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) texts.add(((Notification) adapter.getItem(i)).text);
        return texts;
    }
}
