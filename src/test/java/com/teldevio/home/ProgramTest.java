package com.teldevio.home;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.ProgramDetailsActivity;
import com.teldevio.home.activity.ProgramsActivity;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.view.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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
    static final String SERIAL = "IRC0001";

    @Test
    public void repeatingProgramAddedFromTheAgendaIsSaved() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        ScheduleFragment schedule = openSchedule();
        schedule.getView().findViewById(R.id.menu_add).performClick();
        dialog().findViewById(R.id.repeat_program).performClick();
        ProgramDetailsActivity details = next(main, ProgramDetailsActivity.class);

        ((EditText) details.findViewById(R.id.text_program_name)).setText("Morning");
        pickTime(details, R.id.program_details_time, 6, 30);
        details.findViewById(R.id.top_right_text).performClick();

        assertTrue(toast(), Phone.waitFor(details::isFinishing));
        assertEquals(text(R.string.commonSuccess), toast());
        reloadIndex();
        Program saved = program("Morning");
        assertEquals("06:30", DateStringUtil.getDateString("HH:mm", saved.start_time));
        assertEquals(6, saved.zones.length);
        assertArrayEquals(new int[]{10, 10, 10, 10, 10, 10}, saved.durations);
    }

    @Test
    public void waterNowToastsOnlyForItsOwnRequestAndItsTimeoutOnTheUiThread() throws Exception {
        signIn(SERIAL, "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        ProgramDetailsActivity details = openProgram(0);

        ShadowToast.reset();
        EventBus.getDefault().post(new MessageEvent(text(R.string.intent_key_device_status)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(text(R.string.textProgramStartWater), toast());

        int timeout = SpriteConfig.mqttTimeout;
        SpriteConfig.mqttTimeout = 0;
        try {
            details.findViewById(R.id.program_water_now).performClick();
            assertTrue(Phone.waitFor(() -> text(R.string.textProgramStartWater).equals(toast())));
        } finally {
            SpriteConfig.mqttTimeout = timeout;
        }
        Thread.sleep(200);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            assertFalse("a Timer thread waits in Looper.loop", Arrays.toString(stack).contains("ProgramDetailsActivity$"));
        }
    }

    /** Opens Settings' programs list and taps its repeating program at position. */
    private ProgramDetailsActivity openProgram(int position) throws Exception {
        ProgramsActivity programs = openFromTab(4, R.id.setting_program, ProgramsActivity.class);
        ListView list = programs.findViewById(R.id.setting_restrictions_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(programs, ProgramDetailsActivity.class);
    }

    /** Opens the row's time picker, turns its wheels to hour:minute and confirms. */
    static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        ((WheelView) dialog().findViewById(R.id.picker_hour)).setSeletion(hour);
        ((WheelView) dialog().findViewById(R.id.picker_minute)).setSeletion(minute);
        dialog().findViewById(R.id.picker_submit).performClick();
    }

    static Program program(String name) {
        for (Program p : Program.get()) {
            if (p.name.equals(name)) return p;
        }
        throw new AssertionError("no program " + name);
    }
}
