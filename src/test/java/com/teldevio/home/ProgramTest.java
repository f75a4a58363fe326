/*
 * Drives the program screens of a signed-in six-zone controller through Robolectric, starting each
 * flow from the agenda's add menu or from the Settings tab's programs list, and checks each result
 * by reloading the index and reading Program.get() back. A save is judged by its screen finishing
 * and by its toast, and a refusal by a toast or a dialog while the screen stays open. One test
 * also connects a second MQTT client to the local broker on SERIAL + "/user" and counts the
 * messages it hears; such clients are kept in peers and closed after each test. The helpers
 * pickTime and program are static and package-visible.
 */
package com.teldevio.home;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.teldevio.home.activity.ProgramDetailsActivity;
import com.teldevio.home.activity.ProgramsActivity;
import com.teldevio.home.activity.ProgramZonesActivity;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.view.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program screen: reached from the agenda's menu and from Settings' programs list. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest extends AgendaFixture {
    /**
     * Controller serial passed to signIn and used as the prefix of the topic the peer client
     * subscribes to.
     */
    static final String SERIAL = "IRC0001";

    @Test
    public void repeatingProgramAddedFromTheAgendaIsSaved() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        ScheduleFragment schedule = openSchedule();
        // Adding from the agenda goes through a choice dialog, and its repeat entry starts
        // ProgramDetailsActivity from main, which next returns.
        schedule.getView().findViewById(R.id.menu_add).performClick();
        dialog().findViewById(R.id.repeat_program).performClick();
        ProgramDetailsActivity details = next(main, ProgramDetailsActivity.class);

        ((EditText) details.findViewById(R.id.text_program_name)).setText("Morning");
        // pickTime uses wheel indexes as the values, so 6 and 30 are read back below as "06:30".
        pickTime(details, R.id.program_details_time, 6, 30);
        details.findViewById(R.id.top_right_text).performClick();

        // The current toast is the failure message, so a refused save shows why the screen never
        // finished.
        assertTrue(toast(), Phone.waitFor(details::isFinishing));
        assertEquals(text(R.string.commonSuccess), toast());
        // The index is reloaded before Program.get() is read, so the check sees what the save
        // stored.
        reloadIndex();
        Program saved = program("Morning");
        assertEquals("06:30", DateStringUtil.getDateString("HH:mm", saved.start_time));
        // With no zones or durations picked, the program is expected to get all six zones of the
        // signed-in group at 10 each.
        assertEquals(6, saved.zones.length);
        assertArrayEquals(new int[]{10, 10, 10, 10, 10, 10}, saved.durations);
    }

    @Test
    public void waterNowToastsOnlyForItsOwnRequestAndItsTimeoutOnTheUiThread() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        ProgramDetailsActivity details = openProgram(0);

        // Toasts are cleared, a device-status event that this screen never requested is posted,
        // and the main looper is idled to deliver it; that event must not raise the start-water
        // toast.
        ShadowToast.reset();
        EventBus.getDefault().post(new MessageEvent(text(R.string.intent_key_device_status)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(text(R.string.textProgramStartWater), toast());

        // mqttTimeout is a shared static. It is set to zero so the water-now click reaches its
        // timeout toast without a wait, and the finally restores the old value even when the wait
        // fails, so later tests keep their timeout.
        int timeout = SpriteConfig.mqttTimeout;
        SpriteConfig.mqttTimeout = 0;
        try {
            details.findViewById(R.id.program_water_now).performClick();
            assertTrue(Phone.waitFor(() -> text(R.string.textProgramStartWater).equals(toast())));
        } finally {
            SpriteConfig.mqttTimeout = timeout;
        }
        // After a short pause, no live thread may still have a nested class of
        // ProgramDetailsActivity on its stack. A thread left waiting in Looper.loop after the
        // timeout would fail this check.
        Thread.sleep(200);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            assertFalse("a Timer thread waits in Looper.loop", Arrays.toString(stack).contains("ProgramDetailsActivity$"));
        }
    }

    @Test
    public void programEditRefusesEmptyOrUsedNameNoZoneAndPassedOneTimeStart() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        // Tab 4's programs row opens ProgramsActivity, and its add button starts a new program's
        // details screen.
        ProgramsActivity programs = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        programs.findViewById(R.id.setting_programs_add).performClick();
        ProgramDetailsActivity details = next(programs, ProgramDetailsActivity.class);
        EditText name = details.findViewById(R.id.text_program_name);

        // Refusals are checked in order, each by its toast: an empty name, then the name Morning
        // that is already in use, then no zone.
        details.findViewById(R.id.top_right_text).performClick();
        assertEquals(text(R.string.ruleEmptyName), toast());
        name.setText("Morning");
        details.findViewById(R.id.top_right_text).performClick();
        assertEquals(text(R.string.ruleNameUsed), toast());

        name.setText("Evening");
        details.findViewById(R.id.program_details_zones).performClick();
        ProgramZonesActivity zones = next(details, ProgramZonesActivity.class);
        ListView rows = zones.findViewById(R.id.setting_program_zones_list);
        // Each visible zone row is clicked once. The empty-zone toast that follows shows that this
        // leaves no zone chosen.
        for (int i = 0; i < rows.getChildCount(); i++) rows.performItemClick(rows.getChildAt(i), i, i);
        zones.findViewById(R.id.top_back).performClick();
        // Robolectric does not pass one activity's result to another, so the zones screen's result
        // code and intent are delivered to details by hand, as onActivityResult would receive
        // them.
        shadowOf(details).receiveResult(zones.getIntent(), shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        details.findViewById(R.id.top_right_text).performClick();
        assertEquals(text(R.string.ruleEmptyZone), toast());

        programs.findViewById(R.id.setting_programs_oneTime_add).performClick();
        ProgramDetailsActivity once = next(programs, ProgramDetailsActivity.class);
        ((EditText) once.findViewById(R.id.text_program_name)).setText("Once");
        // A 00:00 start lies before the next controller sync, so saving this one-time program
        // shows a dialog naming that rule, and the screen stays open.
        pickTime(once, R.id.program_details_time, 0, 0);
        once.findViewById(R.id.top_right_text).performClick();
        // texts gathers the strings under the dialog's decor view; the joined list also serves as
        // the failure message.
        String shown = texts(dialog().getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(shown, shown.contains(text(R.string.programOneTimeEarlierThanNextSyncController)));
        assertFalse(once.isFinishing());
    }

    @Test
    public void intervalAndOneTimeProgramsArePostedChangedDeletedAndPeersTold() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        // The peer subscribes before any change, so it can hear the messages from all four changes
        // below.
        List<String> peer = listenAsPeer();

        ProgramsActivity programs = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        programs.findViewById(R.id.setting_programs_add).performClick();
        ProgramDetailsActivity details = next(programs, ProgramDetailsActivity.class);
        ((EditText) details.findViewById(R.id.text_program_name)).setText("Interval");
        // This row sets the repeat kind that is read back as INTERVAL. The interval row then opens
        // a wheel dialog in which index 1 is read back as 2 days.
        details.findViewById(R.id.program_details_text2).performClick();
        details.findViewById(R.id.program_details_interval).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog's positive button posted, before the
        // time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(details, R.id.program_details_time, 6, 0);
        details.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(details::isFinishing));

        programs.findViewById(R.id.setting_programs_oneTime_add).performClick();
        ProgramDetailsActivity once = next(programs, ProgramDetailsActivity.class);
        ((EditText) once.findViewById(R.id.text_program_name)).setText("Once");
        // Tomorrow is used so the one-time start is never in the past, whatever the time of the
        // run.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        once.findViewById(R.id.program_details_starton).performClick();
        WheelView year = dialog().findViewById(R.id.picker_year);
        // The year wheel moves by the year difference between tomorrow and today: zero on most
        // days, one step on 31 December. The month wheel takes Calendar's zero-based month and the
        // day wheel takes the day minus one, so 5 January is indexes 0 and 4.
        year.setSeletion(year.getSeletedIndex() + tomorrow.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        ((WheelView) dialog().findViewById(R.id.picker_month)).setSeletion(tomorrow.get(Calendar.MONTH));
        ((WheelView) dialog().findViewById(R.id.picker_day)).setSeletion(tomorrow.get(Calendar.DAY_OF_MONTH) - 1);
        dialog().findViewById(R.id.picker_submit).performClick();
        pickTime(once, R.id.program_details_time, 6, 30);
        once.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(once::isFinishing));

        reloadIndex();
        assertEquals(Program.RepeatOpt.INTERVAL, program("Interval").repeat_opt);
        assertEquals(2, program("Interval").interval_days);
        assertEquals(Program.RepeatOpt.NONE, program("Once").repeat_opt);
        assertEquals(DateStringUtil.getDateString("yyyy-MM-dd", tomorrow.getTime()),
                DateStringUtil.getDateString("yyyy-MM-dd", program("Once").start_on));

        // Interval is the only repeating program, so it sits at position 0. Renaming it must keep
        // interval_days at 2.
        ProgramDetailsActivity edit = openProgram(0);
        ((EditText) edit.findViewById(R.id.text_program_name)).setText("Every other day");
        edit.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(edit::isFinishing));
        reloadIndex();
        assertEquals(2, program("Every other day").interval_days);

        // Deleting the renamed program leaves only Once, hence a size of 1.
        ProgramDetailsActivity delete = openProgram(0);
        delete.findViewById(R.id.program_delete).performClick();
        assertTrue(toast(), Phone.waitFor(delete::isFinishing));
        reloadIndex();
        assertEquals(1, Program.get().size());
        // Four changes were made (two adds, an edit and a delete), so the peer waits for at least
        // four messages, and the first one it heard must contain GetIndex.
        assertTrue(peer.toString(), Phone.waitFor(() -> peer.size() >= 4));
        assertTrue(peer.get(0), peer.get(0).contains("GetIndex"));
    }

    @Test
    public void programsListHasItsSectionsDeletesInEditModeAndIsReadOnlyForAPlayer() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10);
        // Repeat option NONE puts this program in the one-time list, apart from Morning.
        addProgram("Once", Program.RepeatOpt.NONE, 23, 0, 10);
        ProgramsActivity programs = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        ListView repeating = programs.findViewById(R.id.setting_restrictions_list);
        ListView oneTime = programs.findViewById(R.id.setting_programs_oneTime_list);
        assertEquals("[Morning]", texts(repeating, new ArrayList<>()).toString());
        assertEquals("[Once]", texts(oneTime, new ArrayList<>()).toString());

        // The top-right text switches the list to edit mode, where the repeating list is disabled
        // so a row tap cannot open details.
        programs.findViewById(R.id.top_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(repeating.isEnabled());
        // A delete takes the row's delete image, then its delete text, then the confirmation
        // dialog's positive button. The adapter count is polled because the removal may finish
        // after the click returns.
        repeating.getChildAt(0).findViewById(R.id.item_delete_image).performClick();
        repeating.getChildAt(0).findViewById(R.id.item_delete_text).performClick();
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(() -> repeating.getAdapter().getCount() == 0));
        reloadIndex();
        assertEquals(1, Program.get().size());

        // As a player, the edit and one-time add controls are hidden, and an opened program's name
        // and time are disabled and its delete button is hidden.
        relaunchAsPlayer();
        ProgramsActivity read = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        assertFalse(read.findViewById(R.id.top_right_text).isShown());
        assertFalse(read.findViewById(R.id.setting_programs_oneTime_add).isShown());
        ListView list = read.findViewById(R.id.setting_programs_oneTime_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ProgramDetailsActivity details = next(read, ProgramDetailsActivity.class);
        assertFalse(details.findViewById(R.id.text_program_name).isEnabled());
        assertFalse(details.findViewById(R.id.program_details_time).isEnabled());
        assertFalse(details.findViewById(R.id.program_delete).isShown());
    }

    /** A second phone of the group: what it hears on the controller's user topic. */
    private List<String> listenAsPeer() throws Exception {
        // Synchronized because the MQTT callback adds from the client's own thread while the test
        // thread reads and sizes the list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Client id "peer" with in-memory persistence, connected to the local broker at the port
        // that standIns exposes.
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + standIns.broker.port, "peer", new MemoryPersistence());
        client.connect();
        client.subscribe(SERIAL + "/user", (topic, message) -> heard.add(new String(message.getPayload())));
        // Kept in peers so closePeers disconnects it even when the test fails.
        peers.add(client);
        return heard;
    }

    @After
    public void closePeers() throws Exception {
        // The forcible disconnect is bounded at 100 ms, which keeps teardown short; with no peers
        // the loop does nothing.
        for (MqttClient client : peers) client.disconnectForcibly(100);
    }

    private final List<MqttClient> peers = new ArrayList<>();

    /** Opens Settings' programs list and taps its repeating program at position. */
    private ProgramDetailsActivity openProgram(int position) throws Exception {
        ProgramsActivity programs = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        ListView list = programs.findViewById(R.id.setting_restrictions_list);
        // The row view is built by the adapter instead of taken from laid-out children, so the
        // click works before the list has drawn a row; position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(programs, ProgramDetailsActivity.class);
    }

    /** Opens the row's time picker, turns its wheels to hour:minute and confirms. */
    static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        ((WheelView) dialog().findViewById(R.id.picker_hour)).setSeletion(hour);
        ((WheelView) dialog().findViewById(R.id.picker_minute)).setSeletion(minute);
        // Wheel indexes stand for the values themselves, so index 6 on the hour wheel and index 30
        // on the minute wheel give 06:30.
        dialog().findViewById(R.id.picker_submit).performClick();
    }

    /**
     * Linear scan of Program.get() in which the first program with the name wins. When none is
     * found, the test fails with an AssertionError naming the program rather than a null.
     */
    static Program program(String name) {
        for (Program p : Program.get()) {
            if (p.name.equals(name)) return p;
        }
        throw new AssertionError("no program " + name);
    }
}
