package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.adapter.EventTypeSelectAdapter;
import com.teldevio.home.adapter.EventZoneSelectAdapter;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user signed in with one product, launched from the launcher intent to the main screen, for the schedule's tests. */
public abstract class AgendaFixture {
    protected StandIns standIns;
    protected Activity main;

    /** Starts the stand-ins, adds the product to a new account through WebAPI, keeps the login and launches the app. */
    protected void signIn(String serial, String model, String category, int zoneNum) throws Exception {
        standIns = StandIns.start(serial, model, category, zoneNum);
        standIns.pointApp();
        Phone.bindMqttService();
        // a new process: no cache, no running agenda, no filter ticks
        Cache.clearCache();
        ScheduleFragment.isChangingUi = false;
        EventZoneSelectAdapter.selectedZoneIds.clear();
        EventTypeSelectAdapter.selectedEventTypes.clear();
        standIns.addProduct(serial, model, category, zoneNum);
        boolean[] done = new boolean[1];
        Device device = new Device();
        device.name = "Garden";
        device.serial = serial;
        device.version = "1.0";
        device.sw_version = "1.2.0";
        device.model = model;
        device.zone_num = zoneNum;
        Sensor sensor = new Sensor();
        sensor.name = "Garden";
        sensor.serial = serial;
        sensor.model = model;
        sensor.version = "1.0";
        sensor.sw_version = "1.0.0";
        WebAPI.signup("ann", "secret1", "ann@example.com", user ->
                WebAPI.login("ann", "secret1", "9.9", result -> {
                    // a sensor alone starts a virtual group
                    if (category.equals("SENSOR")) {
                        WebAPI.addSensor(sensor, false, added -> done[0] = true, this::fail);
                    } else {
                        device.category = Device.DeviceCategory.valueOf(category);
                        WebAPI.addDevice(device, added -> done[0] = true, this::fail);
                    }
                }, this::fail), this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        ServerConnection.UserPF.saveLogin("0");
        ServerConnection.UserPF.saveName("ann");
        ServerConnection.UserPF.savePassword("secret1");
        Cache.clearCache();
        main = Phone.launch(1000);
    }

    private void fail(Object error) {
        throw new AssertionError("request failed: " + error);
    }

    @After
    public void stopStandIns() throws Exception {
        Phone.stopHomeTimer();
        closeTabs();
        Cache.clearCache();
        if (MqttConnection.hasClient())
            MqttConnection.closeMqttClient();
        if (standIns != null)
            standIns.stop();
    }

    /** Adds a weekly program of the group's first zones (minutes each) at hh:mm on today's date, as the app's model saves one. */
    protected Program addProgram(String name, int hour, int minute, int... minutes) throws Exception {
        return addProgram(name, Program.RepeatOpt.WEEKLY, hour, minute, minutes);
    }

    protected Program addProgram(String name, Program.RepeatOpt repeat, int hour, int minute, int... minutes) throws Exception {
        Program program = new Program();
        program.name = name;
        program.repeat_opt = repeat;
        List<Zone> zones = Zone.getEnabledZones();
        program.zones = new int[minutes.length];
        for (int i = 0; i < minutes.length; i++) program.zones[i] = zones.get(i).id;
        program.durations = minutes;
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        program.start_time = at.getTime();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 50);
        program.end_on = end.getTime();
        Program[] saved = new Program[1];
        program.save(p -> saved[0] = p, this::fail);
        assertTrue(Phone.waitFor(() -> saved[0] != null));
        return saved[0];
    }

    /** Shares the group with a new user bob as PLAYER, and launches the app again signed in as bob. */
    protected void relaunchAsPlayer() throws Exception {
        boolean[] done = new boolean[1];
        Share share = new Share();
        share.email = "bob@example.com";
        share.relationship = Share.ShareRelationship.PLAYER;
        WebAPI.signup("bob", "secret2", "bob@example.com", user -> WebAPI.addShare(share, s -> done[0] = true, this::fail), this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
        closeTabs();
        ServerConnection.UserPF.saveName("bob");
        ServerConnection.UserPF.savePassword("secret2");
        Cache.clearCache();
        main = Phone.launch(1000);
    }

    /** Loads the index again from the cloud, as the app does on GetIndex. */
    protected void reloadIndex() throws Exception {
        boolean[] done = new boolean[1];
        WebAPI.loadIndex(CurrentDeviceGroup.getCurrent().id, r -> done[0] = true, this::fail);
        assertTrue(Phone.waitFor(() -> done[0]));
    }

    /** Taps the bottom bar's tab at index, then the view with id on that tab, and returns the screen that starts. */
    protected <T extends Activity> T openFromTab(int tab, int id, Class<T> type) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(tab).performClick();
        assertTrue(main.getClass().getSimpleName(), Phone.waitFor(() -> main.findViewById(id) != null));
        main.findViewById(id).performClick();
        return next(main, type);
    }

    /** The tabs' timers stop with their views, as when the process ends. */
    private void closeTabs() {
        if (main instanceof FragmentActivity) {
            FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
            for (Fragment f : fragments.getFragments()) fragments.beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
    }

    /** Taps the bottom bar's Schedule tab and waits for the agenda to be drawn. */
    protected ScheduleFragment openSchedule() throws Exception {
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(1).performClick();
        ScheduleFragment[] found = new ScheduleFragment[1];
        assertTrue(Phone.waitFor(() -> {
            for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof ScheduleFragment && f.getView() != null) found[0] = (ScheduleFragment) f;
            }
            return found[0] != null && !ScheduleFragment.isChangingUi && agendaList(found[0]).getAdapter() != null;
        }));
        return found[0];
    }

    /** The agenda's list: its day rows and entry rows. */
    protected static ListView agendaList(ScheduleFragment schedule) {
        return (ListView) ((ViewGroup) schedule.getView().findViewById(R.id.agenda_calendar_view)).getChildAt(0);
    }

    /** The texts of the agenda's rows, each row's texts joined by " | ". */
    protected static ArrayList<String> agendaRows(ScheduleFragment schedule) {
        ListView list = agendaList(schedule);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return rows;
    }

    /** The texts of the visible TextViews under view (a row drawn off screen). */
    protected static ArrayList<String> texts(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    /** Taps the first agenda row whose texts contain every part. */
    protected static void tapEntry(ScheduleFragment schedule, String... parts) {
        ListView list = agendaList(schedule);
        ArrayList<String> rows = agendaRows(schedule);
        for (int i = 0; i < rows.size(); i++) {
            boolean all = true;
            for (String p : parts) all &= rows.get(i).contains(p);
            if (all) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no agenda row with " + String.join(", ", parts) + " in " + rows);
    }

    /** Builds and shows the activity the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), started);
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the row and sets hour:minute in the time dialog it opens. */
    protected static void setTimeDialog(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
