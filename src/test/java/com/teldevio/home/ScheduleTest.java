/*
 * Tests the Schedule tab's agenda as a whole: day headers and run rows, a redraw on an EventBus
 * request, and the rain delay from the add menu. It also covers the zone filter dialog, a redraw
 * after a failed load, and a virtual group's filter. Sign-in, opening the agenda and reading its
 * rows come from AgendaFixture. openFilter and tickZone here are static and package-visible
 * helpers for the filter dialog.
 */
package com.teldevio.home;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.widget.ListView;

import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Event;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.utils.DateStringUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agenda, the Schedule tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AgendaFixture {
    /**
     * Every test here except the virtual-group one signs in with this serial.
     */
    static final String SERIAL = "IRC0001";

    @Test
    public void agendaShowsEachDaysRunsWithTheirOwnTimesAndRedrawsOnRequest() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 20);
        ScheduleFragment schedule = openSchedule();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // The day header is the date two days ahead in the default locale's FULL format. at > 0
        // requires earlier rows above it.
        String dayRow = DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime());
        List<String> rows = agendaRows(schedule);
        int at = rows.indexOf(dayRow);
        assertTrue(rows.toString(), at > 0);
        // The runs sit two and three rows below the header. Zone 2 starts at 06:41 because Zone 1
        // runs for 10 minutes; its own 20 minutes does not move its start.
        assertEquals(Arrays.asList("06:30 | 10 mins | Zone 1", "06:41 | 20 mins | Zone 2"), rows.subList(at + 2, at + 4));

        // Zones 1 and 2 get 0 minutes and Zone 3 gets 5. The expected row puts Zone 3 at the
        // program's own start of 18:00.
        addProgram("Evening", 18, 0, 0, 0, 5);
        Cache.validSchedule = false;
        // Clearing validSchedule before the post makes the redraw fetch the new program rather
        // than reuse the cached runs.
        EventBus.getDefault().post(new MessageEvent(text(R.string.intent_need_load_schedule_view)));
        assertTrue(Phone.waitFor(() -> agendaRows(schedule).contains("18:00 | 5 mins | Zone 3")));
    }

    @Test
    public void rainDelayFromTheMenuSkipsTheNextDays() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        ScheduleFragment schedule = openSchedule();
        schedule.getView().findViewById(R.id.menu_add).performClick();
        dialog().findViewById(R.id.rain_delay).performClick();
        MaterialDialog delay = (MaterialDialog) dialog();
        ((EditText) delay.findViewById(R.id.delay_days)).setText("3");
        ((CheckBox) delay.findViewById(R.id.include_today)).setChecked(false);
        delay.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(Phone.waitFor(() -> text(R.string.commonSuccess).equals(toast())));
        boolean[] loaded = new boolean[1];
        // Reloads the events so the group's user constraint events reflect the delay just saved.
        Event.load(r -> loaded[0] = true, e -> { throw new AssertionError(e); });
        assertTrue(Phone.waitFor(() -> loaded[0]));
        List<String> days = new ArrayList<>();
        for (Event e : CurrentDeviceGroup.getCurrent().getUserConstraintEvents()) days.add(DateStringUtil.getDateString("yyyy-MM-dd", e.date));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String first = DateStringUtil.getDateString("yyyy-MM-dd", day.getTime());
        day.add(Calendar.DATE, 1);
        assertEquals(Arrays.asList(first, DateStringUtil.getDateString("yyyy-MM-dd", day.getTime())), days);
    }

    @Test
    public void filterKeepsTicksMadeAfterClearAll() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        ScheduleFragment schedule = openSchedule();
        assertTrue(agendaRows(schedule).toString().contains("Zone 2"));

        Dialog filter = openFilter(schedule);
        // Ticking the first zone row limits the agenda to that zone, so no Zone 2 row is left.
        tickZone(filter, 0);
        filter.findViewById(R.id.sure).performClick();
        assertFalse(agendaRows(schedule).toString().contains("Zone 2"));

        filter = openFilter(schedule);
        // After Clear all, ticking the second row must leave only Zone 2. The tick made after
        // clearing has to survive the confirm.
        filter.findViewById(R.id.clear_all).performClick();
        tickZone(filter, 1);
        filter.findViewById(R.id.sure).performClick();
        String rows = agendaRows(schedule).toString();
        assertTrue(rows, rows.contains("Zone 2"));
        assertFalse(rows, rows.contains("Zone 1"));
    }

    @Test
    public void failedLoadLetsTheAgendaRedrawLater() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        String api = SpriteConfig.apiDomain;
        // A socket bound to a free port and closed by try-with-resources leaves a local port that
        // refuses connections, so every API call fails fast.
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.apiDomain = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        Cache.validSchedule = false;
        // Earlier toasts are cleared so that only the failed load's network error can satisfy the
        // wait.
        ShadowToast.reset();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        assertTrue(toast(), Phone.waitFor(() -> text(R.string.commonNetworkError).equals(toast())));
        // A dialog showing the loading text must not still be visible after the error.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            boolean loading = texts(shown.getWindow().getDecorView(), new ArrayList<>()).contains(text(R.string.homeLoading));
            assertFalse("the loading dialog stays up", loading && shown.isShowing());
        }

        // Takes the fragment from the activity's fragment manager, because the tab was opened by a
        // tap and not through openSchedule.
        ScheduleFragment schedule = (ScheduleFragment) ((AppCompatActivity) main).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ScheduleFragment).findFirst().get();
        // With the real domain back and the schedule marked stale, the same fragment must redraw
        // when asked. The failed load must not have left it unable to do so.
        SpriteConfig.apiDomain = api;
        addProgram("Morning", 6, 30, 10, 10);
        Cache.validSchedule = false;
        EventBus.getDefault().post(new MessageEvent(text(R.string.intent_need_load_schedule_view)));
        assertTrue(Phone.waitFor(() -> agendaList(schedule).getAdapter() != null && agendaRows(schedule).toString().contains("Zone 2")));
    }

    @Test
    public void virtualGroupFilterNamesProgramsReminders() throws Exception {
        signIn("WSP0001", "WHISPERER-1", "SENSOR", 1);
        ScheduleFragment schedule = openSchedule();
        // a virtual group's filter button is hidden (initMenuView); this opens its dialog as the button does
        schedule.showFilterDialog();

        ListView types = dialog().findViewById(R.id.listview_event_types);
        ArrayList<String> labels = new ArrayList<>();
        // texts appends each event-type row's texts to labels. The adapter's getView builds each
        // row without a parent list layout.
        for (int i = 0; i < types.getAdapter().getCount(); i++) texts(types.getAdapter().getView(i, null, types), labels);
        assertTrue(labels.toString(), labels.contains(text(R.string.settingRemindersCell)));
        // A sensor-only group lists reminders among its event types but not programs.
        assertFalse(labels.toString(), labels.contains(text(R.string.settingProgramsCell)));
    }

    static Dialog openFilter(ScheduleFragment schedule) {
        schedule.getView().findViewById(R.id.filter).performClick();
        return dialog();
    }

    /** Ticks the zone row at position in the filter's zones tab. */
    static void tickZone(Dialog filter, int position) {
        ListView zones = filter.findViewById(R.id.listview_zones);
        ((CheckBox) zones.getAdapter().getView(position, null, zones).findViewById(R.id.cb)).performClick();
    }
}
