/*
 * Exercises the water-now screen reached from the home tab of a signed-in two-zone account. The
 * first test sets minutes per zone and for all zones, starts a run and checks the POST body and
 * countdown, stops it with a DELETE, then drops all outgoing MQTT to reach the timeout toast. The
 * second checks that a device-status redraw keeps the all-zones label and the value behind it in
 * step. The mqttTimeout field is read when the test instance is created, so tearDown can restore
 * the static after the first test lowers it.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.SignInBase;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.WaterNowActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Zone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Water now, opened from the home tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WaterNowTest {
    private StandIns s;
    private final int mqttTimeout = SpriteConfig.mqttTimeout;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        SpriteConfig.mqttTimeout = mqttTimeout;
        s.stop();
    }

    @Test
    public void minutesPerZoneAndForAllStartCountdownStopAndTimeout() throws Exception {
        Stage.account(s, "wade", "Austin", "Sprite-6", 2, "IRC4002");
        Activity main = Stage.launch("wade");
        main.findViewById(R.id.water_now_view).performClick();
        Activity water = Stage.next();
        GridView zones = water.findViewById(R.id.item_zone_list);
        // The all-zones plus sets each zone to one minute; zone 2's own plus then adds a minute,
        // giving "01:00 02:00".
        water.findViewById(R.id.zones_time_plus).performClick();
        assertTrue(Stage.waitFor(() -> zones.getChildCount() == 2, 5000));
        zones.getChildAt(1).findViewById(R.id.item_zone_time_plus).performClick();
        assertEquals("01:00 02:00", times(zones));
        // Taken before the start, so sent.get(0) is the start's POST; the later search for the
        // DELETE reads the same list after more requests have been added.
        List<String> sent = Stage.requests();
        // Collects EventBus messages from here on, so the schedule-reload broadcasts of the start
        // and the stop can be counted.
        SignInBase.Heard heard = new SignInBase.Heard();
        EventBus.getDefault().register(heard);
        String reloaded = water.getString(R.string.intent_need_load_schedule_view);

        water.findViewById(R.id.top_finish_all).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must show on the click and close once the start has been answered.
        assertTrue(progress.isShowing());
        assertTrue(Stage.waitFor(() -> !progress.isShowing(), 5000));
        List<Zone> enabled = CurrentDeviceGroup.getCurrent().getEnabledZones();
        // The JSON body follows the method and path in the recorded request, so it is cut from the
        // first brace. Expected: the two enabled zone ids in order, durations [1,2] in minutes,
        // and delay 0.
        JSONObject body = new JSONObject(sent.get(0).substring(sent.get(0).indexOf('{')));
        assertTrue(sent.get(0), sent.get(0).startsWith("POST") && sent.get(0).contains("/waternow.json"));
        assertEquals("[" + enabled.get(0).id + "," + enabled.get(1).id + "] [1,2] 0",
                body.getJSONArray("zones") + " " + body.getJSONArray("durations") + " " + body.getInt("delay"));
        // zone 1 counts down its minute (its clock ticks as the looper's time passes), zone 2 waits its turn
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds zone 1 reads something under a minute, such as 00:58, while zone 2
        // shows the pending label.
        assertTrue(times(zones), times(zones).matches("00:[0-5][0-9] " + water.getString(R.string.pending)));

        // A second click on the same button stops the run; the wait needs both the DELETE and a
        // closed dialog, after which both zones read 01:00.
        water.findViewById(R.id.top_finish_all).performClick();
        assertTrue(Stage.waitFor(() -> sent.stream().anyMatch(r -> r.startsWith("DELETE") && r.contains("/waternow.json"))
                && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("01:00 01:00", times(zones));
        // the start's and the stop's schedule reloads land before the next start, whose countdown they would end
        assertTrue(Stage.waitFor(() -> Collections.frequency(heard.messages, reloaded) >= 2, 5000));

        // no device answers: the countdown ends in the timeout toast
        s.cloud.mqttOut = (topic, payload) -> { };
        // A timeout of 1 ends the wait for a device answer quickly, since the no-op mqttOut means
        // nothing comes back.
        SpriteConfig.mqttTimeout = 1;
        water.findViewById(R.id.zones_time_plus).performClick();
        // Minutes are set again, and the grid must show its two rows before the start click.
        assertTrue(Stage.waitFor(() -> zones.getChildCount() == 2, 5000));
        water.findViewById(R.id.top_finish_all).performClick();
        assertTrue(Stage.waitFor(() -> water.getString(R.string.zoneWaternowMqttError).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Joins each grid child's time text with single spaces in child order, for example "01:00
     * 02:00"; an empty grid gives "".
     */
    private static String times(GridView zones) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < zones.getChildCount(); i++) {
            b.append(i == 0 ? "" : " ").append(((TextView) zones.getChildAt(i).findViewById(R.id.item_time_text)).getText());
        }
        return b.toString();
    }

    @Test
    public void redrawKeepsTheAllZonesMinutesAndItsLabelTogether() throws Exception {
        Stage.account(s, "walt", "Austin", "Sprite-6", 2, "IRC4001");
        Activity main = Stage.launch("walt");
        main.findViewById(R.id.water_now_view).performClick();
        Activity water = Stage.next();
        assertEquals(WaterNowActivity.class, water.getClass());
        Stage.idle(500);
        TextView all = water.findViewById(R.id.zones_time_text);
        water.findViewById(R.id.zones_time_plus).performClick();
        assertEquals("01:00", all.getText().toString());

        // a device status report redraws the screen
        EventBus.getDefault().post(new MessageEvent(water.getString(R.string.intent_key_device_status)));
        Stage.idle(200);
        assertEquals("01:00", all.getText().toString());
        // The label still read 01:00 after the redraw, and this plus must reach 02:00, showing the
        // minutes behind the label survived as well.
        water.findViewById(R.id.zones_time_plus).performClick();

        assertEquals("02:00", all.getText().toString());
    }
}
