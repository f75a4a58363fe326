/*
 * Tests the actions on single agenda entries under Robolectric. Each test signs in, then seeds
 * programs, delays, restrictions, a sensor or group settings through WebAPI or the group's update.
 * It clears the matching Cache flag so the schedule fragment loads again, then taps an agenda row
 * and, where there is one, an item of its action sheet. Results are checked by counting exact row
 * strings, by the activity the tap starts, or by text in a dialog or toast. Callbacks write into
 * one-element arrays, and Phone.waitFor polls those arrays, so each asynchronous step is finished
 * before the next one starts.
 */
package com.teldevio.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldevio.home.activity.ProgramDetailsActivity;
import com.teldevio.home.activity.RegulationActivity;
import com.teldevio.home.activity.RestrictionDetailsActivity;
import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.ZonesPreferencesActivity;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Zone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions on an agenda entry, against the entries the cloud's scheduler derives. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleEntryTest extends AgendaFixture {
    /**
     * These are the exact rows that addProgram("Morning", 6, 30, 10, 10) gives. Zone 1 runs from
     * 06:30 for 10 minutes, ending at 06:40, and Zone 2 is listed at 06:41.
     */
    private static final String FIRST = "06:30 | 10 mins | Zone 1";
    private static final String SECOND = "06:41 | 10 mins | Zone 2";

    @Test
    public void runsAreSkippedOneByZoneDayOrAllZonesAndTheRecalculationIsAwaited() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        ScheduleFragment schedule = openSchedule();
        // These are the baselines over every day the agenda shows. Each skip below is judged by
        // how far these counts drop, not by their absolute values.
        int firsts = count(schedule, FIRST), seconds = count(schedule, SECOND);

        tapEntry(schedule, FIRST);
        sheet(R.string.scheduleSkipOne);
        // Skip one removes a single FIRST row, so the wait looks for exactly firsts - 1. SECOND
        // keeping its count shows the other zone's run on that day survives.
        assertTrue(Phone.waitFor(() -> count(schedule, FIRST) == firsts - 1));
        assertEquals(seconds, count(schedule, SECOND));

        tapEntry(schedule, SECOND);
        // Skipping the zone takes one SECOND row away. FIRST staying at firsts - 1 shows that Zone
        // 1's runs are untouched by this skip.
        sheet(R.string.scheduleSkipZone);
        assertTrue(Phone.waitFor(() -> count(schedule, SECOND) == seconds - 1));
        assertEquals(firsts - 1, count(schedule, FIRST));

        tapEntry(schedule, FIRST);
        sheet(R.string.scheduleSkipAllZones);
        // Skipping all zones for the tapped day removes one more of each row. FIRST goes from
        // firsts - 1 to firsts - 2 and SECOND from seconds - 1 to seconds - 2, so both drops are
        // awaited together.
        assertTrue(Phone.waitFor(() -> count(schedule, FIRST) == firsts - 2 && count(schedule, SECOND) == seconds - 2));

        // the cloud's messages no longer reach the broker, so no recalculation comes: the wait times out
        standIns.cloud.mqttOut = (topic, payload) -> { };
        // SpriteConfig.mqttTimeout is static, so the value is saved here and put back in the
        // finally block. Without that, the shortened timeout would carry into later tests in the
        // same JVM.
        int timeout = SpriteConfig.mqttTimeout;
        SpriteConfig.mqttTimeout = 1;
        try {
            tapEntry(schedule, FIRST);
            sheet(R.string.scheduleSkipOne);
            // The current toast is the failure message, so a timeout reports what was shown
            // instead of the expected timeout text.
            assertTrue(toast(), Phone.waitFor(() -> text(R.string.scheduleRecalcFailOnTimeout).equals(toast())));
        } finally {
            SpriteConfig.mqttTimeout = timeout;
        }
    }

    @Test
    public void waterNowIsStoppedFromTheAgendaAndItsValveReportShown() throws Exception {
        signIn("SPK0001", "SPARK-6", "IRRIGATION_CONTROLLER", 6);
        // These readings are what the valve report has to echo: the current as " 320" and the
        // voltage as " 24.1".
        standIns.product("SPK0001").current = 320;
        standIns.product("SPK0001").voltage = 24.1;
        Schedule[] started = new Schedule[1];
        // Starts a 10-minute run on the third enabled zone. The callback keeps the first returned
        // Schedule, and an error fails the test from the callback.
        WebAPI.startWaterNow(new int[]{Zone.getEnabledZones().get(2).id}, new int[]{10}, 0, s -> started[0] = s[0], e -> {
            throw new AssertionError(e);
        });
        assertTrue(Phone.waitFor(() -> started[0] != null));
        // Marking the schedule stale makes openSchedule fetch it again, so the new run appears.
        Cache.validSchedule = false;
        ScheduleFragment schedule = openSchedule();
        // the start's GetSchedulesAndEvents may redraw the agenda once more
        assertTrue(Phone.waitFor(() -> agendaList(schedule).getAdapter() != null
                && agendaRows(schedule).toString().contains("10 mins | Zone 3")));

        // the run's "HH:mm |" tells it from the day's smart runs still to come, which follow midnight
        String at = agendaRows(schedule).stream().filter(r -> r.contains("10 mins | Zone 3")).findFirst().get().substring(0, 7);
        tapEntry(schedule, "10 mins", "Zone 3");
        sheet(R.string.scheduleStopWatering);
        // Once the run is stopped, no row reads "10 mins | Zone 3" any more. The entry is then
        // found again by the start time saved in at, together with its zone.
        assertTrue(Phone.waitFor(() -> !agendaRows(schedule).toString().contains("10 mins | Zone 3")));

        tapEntry(schedule, at, "Zone 3");
        sheet(R.string.scheduleToValveReport);
        // All texts of the report dialog are joined into one string, so each check below is a
        // substring test, and a failure prints the whole report.
        String report = texts(dialog().getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(report, report.contains(text(R.string.scheduleValveReportCurrent) + " 320"));
        assertTrue(report, report.contains(text(R.string.scheduleValveReportVoltage) + " 24.1"));
        assertTrue(report, report.contains(text(R.string.ValveStatusNormal)));
    }

    @Test
    public void aFutureSkipIsCancelledAndARestrictionOpened() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        boolean[] done = new boolean[2];
        // Rain delay starting tomorrow for one day. It should show as one all-day row for all
        // zones.
        WebAPI.rainDelay(tomorrow.getTime(), 1, r -> done[0] = true, e -> {
            throw new AssertionError(e);
        });
        // The restriction covers only the third enabled zone, all day. Every month, every weekday
        // and an interval of 1 put it on each day from now until tomorrow.
        Constraint constraint = new Constraint();
        constraint.name = "Patio";
        constraint.zones = new int[]{Zone.getEnabledZones().get(2).id};
        constraint.enabled = true;
        constraint.start_on = new Date();
        constraint.end_on = tomorrow.getTime();
        constraint.repeat_opt = Constraint.RepeatOpt.WEEKLY;
        constraint.range_opt = Constraint.TimeConditionRange.ALLDAY;
        constraint.start_time = new Date();
        constraint.end_time = new Date();
        constraint.monthly = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true};
        constraint.weekly = new boolean[]{true, true, true, true, true, true, true};
        constraint.interval_days = 1;
        WebAPI.addConstraint(constraint, r -> done[1] = true, e -> {
            throw new AssertionError(e);
        });
        // Both the delay and the restriction must have been accepted before the events are
        // reloaded, or the agenda could miss one of them.
        assertTrue(Phone.waitFor(() -> done[0] && done[1]));
        Cache.validEvent = false;
        ScheduleFragment schedule = openSchedule();
        String skip = text(R.string.constraintAllDayOption) + " | " + text(R.string.commonAllZones);
        // The delay's row is the only one labelled "all day | all zones"; the restriction's row
        // names Zone 3.
        assertEquals(1, count(schedule, skip));

        tapEntry(schedule, skip);
        sheet(R.string.constraintEventToCancel);
        assertTrue(Phone.waitFor(() -> count(schedule, skip) == 0));

        // A restriction row opens its details directly, with no action sheet. The Constraint comes
        // back as a serializable extra, and its name "Patio" ties it to the one added above.
        tapEntry(schedule, text(R.string.constraintAllDayOption) + " | Zone 3");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RestrictionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Patio", ((Constraint) opened.getSerializableExtra(text(R.string.intent_key_restriction_data))).name);
    }

    @Test
    public void entriesOpenTheirProgramZonePreferencesSensorAndRegulation() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        addProgram("Morning", 6, 30, 10, 10);
        Zone second = Zone.getEnabledZones().get(1);
        standIns.addProduct("WSP0001", "WHISPERER-1", "SENSOR", 1);
        Sensor sensor = new Sensor();
        sensor.name = "Bed sensor";
        sensor.serial = "WSP0001";
        sensor.version = "1.0";
        sensor.sw_version = "1.0.0";
        // The sensor's master zone and only zone is the second enabled zone, so its skip shows on
        // Zone 2.
        sensor.master_zone = second.id;
        sensor.zones = new int[]{second.id};
        Sensor[] added = new Sensor[1];
        WebAPI.addSensor(sensor, false, s -> added[0] = s, e -> {
            throw new AssertionError(e);
        });
        assertTrue(Phone.waitFor(() -> added[0] != null));
        // the soil is wetter than the sensor's skip threshold (sys_mc_value 0.8)
        standIns.cloud.addSensorData("WSP0001", 0.9, 20, 1000);
        // Both flags are cleared because the program changes the runs and the sensor data changes
        // the events.
        Cache.validSchedule = false;
        Cache.validEvent = false;
        ScheduleFragment schedule = openSchedule();

        tapEntry(schedule, FIRST);
        sheet(R.string.scheduleToSetting);
        Intent program = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("Morning", ((Program) program.getSerializableExtra(text(R.string.intent_key_programs))).name);

        // The row timed 00:00 for Zone 1 is offered the preference action. The
        // ZonesPreferencesActivity it opens carries that Zone.
        tapEntry(schedule, "00:00 |", "Zone 1");
        sheet(R.string.scheduleToPreference);
        Intent preferences = shadowOf(main).getNextStartedActivity();
        assertEquals(ZonesPreferencesActivity.class.getName(), preferences.getComponent().getClassName());
        assertEquals("Zone 1", ((Zone) preferences.getSerializableExtra(text(R.string.intent_key_preferences_zone))).name);

        // The sensor's all-day skip on Zone 2 opens the sensor's details directly. The -1 default
        // makes the check fail when the id extra is missing.
        tapEntry(schedule, text(R.string.constraintAllDayOption) + " | Zone 2");
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SensorDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(added[0].id, details.getIntExtra(text(R.string.intent_key_common_sensor_id), -1));

        // a group in California follows the state's regulations: no watering from 09:00 to 18:00
        boolean[] moved = new boolean[1];
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        // Changing the state to "CA" triggers the 09:00 to 18:00 regulation row. reloadEvents then
        // redraws the agenda with it.
        group.setting.address.state = "CA";
        group.update(r -> moved[0] = true, e -> {
            throw new AssertionError(e);
        });
        assertTrue(Phone.waitFor(() -> moved[0]));
        reloadEvents(schedule);
        tapEntry(schedule, "09:00 - 18:00", text(R.string.eventAllSmartZones));
        assertEquals(RegulationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeatherEntryTellsItsReason() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        boolean[] moved = new boolean[1];
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        // The city and rain value are saved to the group before the events load, so the agenda
        // shows a weather entry for all smart zones.
        group.setting.address.city = "San Francisco";
        group.setting.sys_wc_rain_value = 5;
        group.update(r -> moved[0] = true, e -> {
            throw new AssertionError(e);
        });
        assertTrue(Phone.waitFor(() -> moved[0]));
        Cache.validEvent = false;
        ScheduleFragment schedule = openSchedule();

        tapEntry(schedule, text(R.string.constraintAllDayOption) + " | " + text(R.string.eventAllSmartZones));
        String reason = texts(dialog().getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(reason, reason.contains(text(R.string.eventWeatherRainReason)));
    }

    /**
     * Collections.frequency counts only rows equal to the whole string, so a row with extra text
     * is not counted. The result is 0 when the row is absent.
     */
    private static int count(ScheduleFragment schedule, String row) {
        return Collections.frequency(agendaRows(schedule), row);
    }

    /** Taps the item with this label in the action sheet on screen. */
    private static void sheet(int label) {
        ArrayList<View> found = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, text(label), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text(label) + " in " + texts(dialog().getWindow().getDecorView(), new ArrayList<>()), !found.isEmpty());
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text(label))) {
                v.performClick();
                return;
            }
        }
        found.get(0).performClick();
    }

    /** Marks the events stale and asks for the agenda's redraw, as a GetSchedulesAndEvents message does. */
    private static void reloadEvents(ScheduleFragment schedule) throws Exception {
        Cache.validEvent = false;
        EventBus.getDefault().post(new MessageEvent(text(R.string.intent_need_load_schedule_view)));
        assertNotNull(schedule);
        assertTrue(Phone.waitFor(() -> Cache.validEvent && !ScheduleFragment.isChangingUi));
    }
}
