/*
 * Tests device-group preferences and a zone's area by driving their screens from the settings tab.
 * The base fixture provides sign-in, navigation (`openFromTab`, `next`), dialog access, string
 * lookup, toast text and index reloading. Each test signs in with a device, opens a screen and
 * changes a value through a wheel, list, time dialog or text field. It then checks the value after
 * reloading the index, in a result intent, in a shown dialog, or checks that the screen refused to
 * close. Wheel labels are read back rather than assumed, so the expected saved value is derived
 * from whatever the wheel shows.
 */
package com.teldevio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.teldevio.home.activity.ActiveWindowActivity;
import com.teldevio.home.activity.AdvancedActivity;
import com.teldevio.home.activity.PreferenceDetailActivity;
import com.teldevio.home.activity.PreferenceEffectDayActivity;
import com.teldevio.home.activity.SettingPreferencesActivity;
import com.teldevio.home.activity.SyncIntervalActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.WeatherConstraint;
import com.teldevio.home.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group's preferences (Settings, Preferences) and a zone's area. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest extends AgendaFixture {

    @Test
    public void wateringWindowSavesWithTwoPhasesOff() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        // Tab 4 holds the settings entries used by every test here.
        SettingPreferencesActivity preferences = openFromTab(4, R.id.setting_preference, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.preference_valid_time).performClick();
        PreferenceDetailActivity detail = next(preferences, PreferenceDetailActivity.class);

        detail.findViewById(R.id.preference_end_time).performClick();
        WheelView wheel = dialog().findViewById(R.id.wheel_view_wv);
        // Position 7 is chosen and its label is read back, so the test does not depend on the
        // wheel's contents.
        wheel.setSeletion(7);
        String end = wheel.getSeletedItem();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's positive-button handler update the screen
        // before saving.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.top_right_text).performClick();

        // The failure message carries the chosen label and the texts of any dialog shown, which
        // explains why the screen did not close.
        assertTrue(end + texts(dialog().getWindow().getDecorView(), new ArrayList<>()), Phone.waitFor(detail::isFinishing));
        reloadIndex();
        // The stored end is the label's hour field; for example, a label "07:00" gives 7.
        assertEquals(Integer.parseInt(end.split(":")[0]), CurrentDeviceGroup.getCurrent().setting.prefer_end);
    }

    @Test
    public void rainEffectDayZeroStaysInTheResultAsShown() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        SettingPreferencesActivity preferences = openFromTab(4, R.id.setting_preference, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.preference_rain_restriction).performClick();
        PreferenceDetailActivity detail = next(preferences, PreferenceDetailActivity.class);
        detail.findViewById(R.id.preference_rainfall_effect_day).performClick();
        PreferenceEffectDayActivity days = next(detail, PreferenceEffectDayActivity.class);

        ListView list = days.findViewById(R.id.preference_effect_day_list);
        // Finds the position of the enum constant whose value is 0 instead of hard-coding it; the
        // loop runs off the array if no such constant exists.
        int zero = 0;
        while (WeatherConstraint.EffectiveDay.values()[zero].toValue() != 0) zero++;
        // The click uses the laid-out child at that position, so the list must already show that
        // row.
        list.performItemClick(list.getChildAt(zero), zero, zero);
        // The check-mark image on the row shows that the choice was taken.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(zero).findViewById(R.id.item_program_zones_image1).getVisibility());
        days.findViewById(R.id.top_back).performClick();

        @SuppressWarnings("unchecked")
        List<Integer> chosen = (List<Integer>) shadowOf(days).getResultIntent().getSerializableExtra(text(R.string.intent_key_request_data));
        // Day 0 must stay in the returned list rather than be dropped as empty.
        assertTrue(chosen.toString(), chosen.contains(0));
    }

    @Test
    public void effectiveTimeOfTheSecondWindowAlone() throws Exception {
        signIn("PIX0001", "PIXIE-2", "VALVE_TIMER", 2);
        SettingPreferencesActivity preferences = openFromTab(4, R.id.setting_preference, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.active_window).performClick();
        ActiveWindowActivity windows = next(preferences, ActiveWindowActivity.class);

        // window one (off) starts late today, window two (on) at midnight, so it opens next tomorrow
        setTimeDialog(windows, R.id.window_one_start_time, 23, 58);
        // Each of the four times is set through its own time dialog.
        setTimeDialog(windows, R.id.window_one_end_time, 23, 59);
        setTimeDialog(windows, R.id.window_two_start_time, 0, 0);
        setTimeDialog(windows, R.id.window_two_end_time, 1, 0);
        ((Switch) windows.findViewById(R.id.window_one_enabled_switch)).setChecked(false);
        ((Switch) windows.findViewById(R.id.window_two_enabled_switch)).setChecked(true);
        // Saving shows an AlertDialog with the computed effective time.
        windows.findViewById(R.id.top_right_text).performClick();

        assertTrue(Phone.waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing()));
        // The expected time is tomorrow's date at midnight, in the JVM's default time zone and
        // locale.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String expected = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tomorrow.getTime()) + " 00:00:00";
        String shown = texts(dialog().getWindow().getDecorView(), new ArrayList<>()).toString();
        // The shown texts must contain the effective-time label, one space, and the expected
        // timestamp.
        assertTrue(shown, shown.contains(text(R.string.deviceSettingActiveWindowEffetiveTime) + " " + expected));
    }

    @Test
    public void valveTimerSyncIntervalIsSaved() throws Exception {
        signIn("PIX0001", "PIXIE-2", "VALVE_TIMER", 2);
        SettingPreferencesActivity preferences = openFromTab(4, R.id.setting_preference, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.sync_interval).performClick();
        SyncIntervalActivity sync = next(preferences, SyncIntervalActivity.class);

        sync.findViewById(R.id.sync_interval).performClick();
        WheelView wheel = dialog().findViewById(R.id.wheel_view_wv);
        // Position 2 is chosen, and its label is read back and compared with the screen text
        // below.
        wheel.setSeletion(2);
        String chosen = wheel.getSeletedItem();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, ((TextView) sync.findViewById(R.id.sync_interval_text)).getText().toString());
        sync.findViewById(R.id.top_right_text).performClick();

        // The toast text is the failure message if the screen never finishes.
        assertTrue(toast(), Phone.waitFor(sync::isFinishing));
        reloadIndex();
        // The stored interval is the first space-separated token of the label times 3600; for
        // example, a label starting "3" gives 10800.
        assertEquals(Integer.parseInt(chosen.split(" ")[0]) * 3600, CurrentDeviceGroup.getCurrent().setting.sync_interval);
    }

    @Test
    public void backKeyWithAnInvalidAreaStaysOnTheScreen() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        ZonesActivity zones = openFromTab(4, R.id.setting_zones, ZonesActivity.class);
        ListView list = zones.findViewById(R.id.zones_list1);
        // Opens the first zone's details, then its area screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ZoneDetailsActivity zone = next(zones, ZoneDetailsActivity.class);
        zone.findViewById(R.id.zone_details_area).performClick();
        AdvancedActivity area = next(zone, AdvancedActivity.class);

        ((TextView) area.findViewById(R.id.zone_advanced_area)).setText("0");
        // Back is sent as a key down and up pair through dispatchKeyEvent, so the key-handling
        // path runs instead of onBackPressed.
        area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // An area of 0 is rejected with this toast, and the screen stays open.
        assertEquals(text(R.string.toastUtilAdvanceActivityAreaNotInvalid), toast());
        assertFalse(area.isFinishing());
    }

}
