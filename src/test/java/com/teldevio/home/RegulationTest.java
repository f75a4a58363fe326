/*
 * Checks the regulations that follow from the group's address state. With CA set and saved, the
 * regulations screen shows three columns: switches in the first two are saved per regulation, and
 * the third column opens customer service. A second test reads the agenda's rows to find the
 * weekdays on which the smart zones water once a street number is set. save pushes the group with
 * update and waits for the success callback.
 */
package com.teldevio.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.teldevio.home.activity.CustomerServiceActivity;
import com.teldevio.home.activity.RegulationActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Regulation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Regulations of the group's state: Settings, Regulations. */
@RunWith(RobolectricTestRunner.class)
public class RegulationTest extends AgendaFixture {

    @Test
    public void regulationsAreOptedOutAndInAndTheContactColumnOpensSupport() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        group.setting.address.state = "CA";
        save(group);
        reloadIndex();

        RegulationActivity regulations = openFromTab(4, R.id.setting_regulation, RegulationActivity.class);
        GridView grid = regulations.findViewById(R.id.regulation_items);
        // With state CA the grid holds three columns; the third is the contact column that is
        // tapped further down.
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping switches 0 and 1 and saving is expected to leave the first regulation and its
        // first restriction at USER_NO and the second regulation at USER_YES.
        tapSwitch(grid, 0);
        tapSwitch(grid, 1);
        regulations.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(regulations::isFinishing));

        reloadIndex();
        Regulation first = Regulation.get().get(0);
        assertEquals(Regulation.RegulationStatus.USER_NO, first.status);
        assertEquals(Regulation.RegulationStatus.USER_NO, first.restriction_status.get(0).status);
        assertEquals(Regulation.RegulationStatus.USER_YES, Regulation.get().get(1).status);

        regulations = openFromTab(4, R.id.setting_regulation, RegulationActivity.class);
        grid = regulations.findViewById(R.id.regulation_items);
        // Item 2 is clicked through a view built by the adapter, and it must start
        // CustomerServiceActivity with the extra from set to 1.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent contact = shadowOf(regulations).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(1, contact.getIntExtra("from", 0));
    }

    @Test
    public void aGroupAtAnEvenNumberInCaliforniaWatersItsSmartZonesOnTheEvenDays() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        group.setting.address.state = "CA";
        save(group);
        // the street comes later, as on the address screen
        group.setting.address.street = "12 Main St";
        save(group);

        // the agenda's day rows from today on, with their weekdays
        Map<String, Integer> dates = new HashMap<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 40; i++, day.add(Calendar.DATE, 1)) {
            dates.put(DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime()), day.get(Calendar.DAY_OF_WEEK));
        }
        Set<Integer> watered = new TreeSet<>();
        int weekday = 0;
        List<String> rows = agendaRows(openSchedule());
        // A date header sets the current weekday, and a row such as "06:30 | name | Zone 2" adds
        // that weekday to the watered set. A watering row before any header would add 0 and fail
        // the check.
        for (String row : rows) {
            if (dates.containsKey(row)) weekday = dates.get(row);
            else if (row.matches("\\d\\d:\\d\\d \\| .* \\| Zone \\d+")) watered.add(weekday);
        }
        // the even rule's days only; the smart zones' 3-day period meets every weekday in the agenda's 30 days
        assertEquals(rows.toString(), new TreeSet<>(Arrays.asList(Calendar.SUNDAY, Calendar.TUESDAY, Calendar.THURSDAY)), watered);
    }

    private static void save(CurrentDeviceGroup group) throws Exception {
        // The one-element array lets the success lambda set the flag. An error fails with its
        // cause, and waitFor polls the flag.
        boolean[] saved = new boolean[1];
        group.update(r -> saved[0] = true, e -> { throw new AssertionError(e); });
        assertTrue(Phone.waitFor(() -> saved[0]));
    }

    /** Taps the enable switch of the regulation column at position, as a finger lifting off it. */
    private static void tapSwitch(GridView grid, int position) {
        View toggle = grid.getAdapter().getView(position, null, grid).findViewById(R.id.regulation_enable);
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at 0,0 whose down time and event time are both now, to the toggle
        // in the adapter's freshly built view of that column.
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
