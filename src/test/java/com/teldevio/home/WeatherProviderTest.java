/*
 * Checks the weather-provider screen opened from the Settings tab of an owner's main screen. A
 * station id typed into the PWS dialog is either refused with an error dialog or accepted and
 * stored in the current device group's setting. open() clicks the setting row, leaves main and
 * returns the next activity. saved() submits, waits for the screen to finish and brings main back,
 * so each open() needs a matching saved() before the next open(). The results are read through
 * CurrentDeviceGroup.getCurrent().
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.WeatherProviderActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The group's weather provider, opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    private InstallSteps steps;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        // ownerLaunch signs in and returns the main screen that every test opens the weather
        // screen from.
        main = steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        // The Settings tab must be showing, because open() clicks setting_weather on main.
        InstallSteps.tab(main, "Settings");
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void badStationIsRefusedAndGoodOneSaved() throws Exception {
        WeatherProviderActivity weather = open();
        ListView list = weather.findViewById(R.id.weather_provider_list);

        station(list, "NOSUCH1");
        // waitFor polls until some dialog text holds the invalid-station error string.
        assertTrue(InstallSteps.waitFor(() -> InstallSteps.dialogTexts().contains(weather.getString(R.string.deviceSettingWeatherPWSStationIdInvalidError))));
        // After the refusal, the list's checked row is still position 0 rather than the tapped PWS
        // row.
        assertEquals(0, list.getCheckedItemPosition());

        station(list, "KCASANFR58");
        // The loading dialog disappearing marks the end of the station check, so the save only
        // comes after the good station is accepted.
        assertTrue(InstallSteps.waitFor(() -> !InstallSteps.dialogTexts().contains(weather.getString(R.string.homeLoading))));
        saved(weather);
        // Both the source and the station id must reach the group's setting.
        assertEquals(Setting.WeatherSrc.WUNDERGROUND_PWS, CurrentDeviceGroup.getCurrent().setting.weather_src);
        assertEquals("KCASANFR58", CurrentDeviceGroup.getCurrent().setting.address.pws);
    }

    @Test
    public void refusedStationLeavesTheSourceAsItWasOnSubmit() throws Exception {
        // The source is captured before the screen opens, so the final assertion can compare
        // against it.
        Setting.WeatherSrc before = CurrentDeviceGroup.getCurrent().setting.weather_src;
        WeatherProviderActivity weather = open();
        station(weather.findViewById(R.id.weather_provider_list), "NOSUCH1");
        assertTrue(InstallSteps.waitFor(() -> InstallSteps.dialogTexts().contains(weather.getString(R.string.deviceSettingWeatherPWSStationIdInvalidError))));
        // The screen still closes on submit after a refused station, but the source must not
        // change.
        saved(weather);
        assertEquals(before, CurrentDeviceGroup.getCurrent().setting.weather_src);
    }

    @Test
    public void reopenedScreenShowsTheSavedSourceAndKeepsItOnSubmit() throws Exception {
        WeatherProviderActivity weather = open();
        // Picks a row other than PWS by its label and saves it, so the reopen below has a stored
        // choice to show.
        InstallSteps.tapRow(weather.findViewById(R.id.weather_provider_list), "AccuWeather");
        saved(weather);

        WeatherProviderActivity again = open();
        // The reopened screen must check position 1, the row saved above.
        assertEquals(1, ((ListView) again.findViewById(R.id.weather_provider_list)).getCheckedItemPosition());
        saved(again);
        // Submitting with no change keeps that source.
        assertEquals(Setting.WeatherSrc.ACCUWEATHER, CurrentDeviceGroup.getCurrent().setting.weather_src);
    }

    private WeatherProviderActivity open() throws InterruptedException {
        click(main, R.id.setting_weather);
        // main is left here before the next activity is taken; saved() later calls back(main) to
        // return to it.
        InstallSteps.leave(main);
        return (WeatherProviderActivity) steps.next();
    }

    /** Picks the PWS row and enters station in its dialog. */
    private static void station(ListView list, String station) {
        InstallSteps.tapRow(list, "Weather Underground PWS");
        // The PWS tap opens the station dialog, and the latest dialog Robolectric recorded is
        // taken to be that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.station_id_edit)).setText(station);
        // done_button starts the station check that the tests wait on.
        dialog.findViewById(R.id.done_button).performClick();
    }

    /** Submits and waits for the screen to close on the save. */
    private void saved(Activity weather) throws InterruptedException {
        // top_right_text is the submit action.
        click(weather, R.id.top_right_text);
        assertTrue(InstallSteps.waitFor(weather::isFinishing));
        // Returns to main so a later open() can click its weather row again.
        InstallSteps.back(main);
    }
}
