/*
 * Drives the dashboard on MainActivity's first tab. Each test creates an account through Stage's
 * model calls and launches the app signed in. It then reads views, taps routes, or sends app calls
 * that change the group as another phone would. route taps a view and returns the intent it
 * started, refresh invokes the pull-to-refresh handler directly, and text reads a TextView.
 * Changes made behind the screen reach it through an MQTT push, an EventBus message or refresh, so
 * assertions on them poll with Stage.waitFor.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.NotificationActivity;
import com.teldevio.home.activity.SelectItemViewControllerActivity;
import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.SetupDeviceActivity;
import com.teldevio.home.activity.UserManualActivity;
import com.teldevio.home.activity.WaterNowActivity;
import com.teldevio.home.activity.ZoneDataActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.GardenItemViewNormal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import standin.CloudAdmin;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard of MainActivity's first tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Fresh per test; StandIns helpers such as addProduct and CloudAdmin.offline take it.
     */
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped before s so the home timer is no longer running once s.stop() ends.
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void dashboardShowsTodaysWeatherAndTheNextFiveDays() throws Exception {
        // One controller with two zones in San Francisco. The weather checks below depend on the
        // city, as the pull-to-refresh test shows by changing it.
        Stage.account(s, "wendy", "San Francisco", "Sprite-6", 2, "IRC1001");

        Activity main = Stage.launch("wendy");

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("San Francisco", text(main, R.id.home_city));
        assertEquals("Partly Cloudy", text(main, R.id.home_weather_name));
        assertEquals("H18˚C", text(main, R.id.home_temp_high));
        assertEquals("L11˚C", text(main, R.id.home_temp_low));
        assertEquals("10%", text(main, R.id.home_precip_prob));
        GridView strip = main.findViewById(R.id.home_weather_list);
        // The strip holds five days. Adapter views are built directly, and the first and last days
        // are read as slash-separated temperature pairs.
        assertEquals(5, strip.getAdapter().getCount());
        TextView day1 = strip.getAdapter().getView(0, null, strip).findViewById(R.id.weather_temp);
        TextView day5 = strip.getAdapter().getView(4, null, strip).findViewById(R.id.weather_temp);
        assertEquals("17/12", day1.getText().toString());
        assertEquals("19/12", day5.getText().toString());
    }

    @Test
    public void zoneThatNeverWateredShowsNoLastRun() throws Exception {
        Stage.account(s, "nora", "Austin", "Sprite-6", 2, "IRC1002");

        Activity main = Stage.launch("nora");

        GridView zones = main.findViewById(R.id.home_zone_list);
        View card = zones.getAdapter().getView(0, null, zones);
        // A zone that never ran shows "--" in place of a last-watered time.
        assertEquals("--", ((TextView) card.findViewById(R.id.watered_time_text)).getText().toString());
    }

    @Test
    public void mainDeviceOfATwoDeviceGroupStillReportsOverMqtt() throws Exception {
        // Two serials share one group: the first device creates it and the second joins through
        // its group_id, as Stage.account sets.
        Stage.account(s, "tess", "Austin", "Sprite-6", 2, "IRC1003", "IRC1004");
        Activity main = Stage.launch("tess");
        // MQTT must be ready, and 1.5 s of idling follows, so the app can receive the status push
        // before it is triggered.
        assertTrue(Phone.waitFor(MqttAPI::isReady));
        Stage.idle(1500);

        // another phone of the account puts the group on standby: the cloud reports it on the main device's topic
        Stage.<Void>call((ok, no) -> CurrentDeviceGroup.getCurrent().updateStatus(Device.DeviceStatus.STANDBY, ok, no));

        // Nothing here refreshes the screen, so the status text can change only through that push.
        assertTrue(Stage.waitFor(() -> "Standby".equals(text(main, R.id.status_text)), 5000));
    }

    @Test
    public void batteryIconOfAValveLeavesTheGroupOnline() throws Exception {
        // A model starting with "Pixie" makes Stage.account save a VALVE_TIMER device.
        Stage.account(s, "vera", "Austin", "Pixie-2", 2, "PIX1001");
        Activity main = Stage.launch("vera");

        main.findViewById(R.id.battery_icon).performClick();
        Stage.idle(1500);

        // Reloading the current group reads the status the server now holds, not a value the
        // screen may have set locally.
        Stage.<Void>call(CurrentDeviceGroup::load);
        assertEquals(Device.DeviceStatus.ONLINE, CurrentDeviceGroup.getCurrent().getMasterDevice().status);
    }

    @Test
    public void switchingFromASensorGroupToAControllerGroupShowsItsZones() throws Exception {
        Stage.account(s, "sam", "Austin", "Sprite-6", 2, "IRC1005");
        // Registers a sensor product with zero zones. After saving the Sensor, the group current
        // at launch is virtual, as the assertion below checks.
        s.addProduct("PLS1001", "WHISPERER-1", "SENSOR", 0);
        Sensor sensor = new Sensor();
        sensor.name = "Bed";
        sensor.serial = "PLS1001";
        sensor.version = "1.0";
        sensor.sw_version = "1.0";
        sensor.address.city = "Austin";
        Sensor added = Stage.<Sensor>call((ok, no) -> sensor.save(true, ok, no));
        Activity main = Stage.launch("sam");
        assertTrue(CurrentDeviceGroup.getCurrent().isVirtual());

        GridView zones = main.findViewById(R.id.home_zone_list);
        // A sensor group shows one card. Tapping its top opens SensorDetailsActivity with the
        // saved sensor's id.
        assertEquals(1, zones.getChildCount());
        Intent details = route(zones.getChildAt(0).findViewById(R.id.zone_top));
        assertEquals(SensorDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(added.id, details.getIntExtra(main.getString(R.string.intent_key_common_sensor_id), -1));

        // another screen makes the controller group current, then a GetDevices push redraws home
        DeviceGroup controller = DeviceGroup.get().get(0).isVirtual() ? DeviceGroup.get().get(1) : DeviceGroup.get().get(0);
        Stage.<Void>call((ok, no) -> controller.setAsCurrent(controller.id, ok, no));
        EventBus.getDefault().post(new MessageEvent(main.getString(R.string.intent_need_load_all_view)));
        Stage.idle(500);

        // The controller's two zones replace the sensor card, and the first is drawn as a
        // GardenItemViewNormal.
        assertEquals(2, zones.getChildCount());
        assertTrue(zones.getChildAt(0) instanceof GardenItemViewNormal);
    }

    @Test
    public void pullToRefreshShowsTheGroupAsTheCloudNowHasIt() throws Exception {
        Stage.account(s, "paul", "Austin", "Sprite-6", 2, "IRC1010");
        Activity main = Stage.launch("paul");
        assertEquals("Austin", text(main, R.id.home_city));
        // The city is changed behind the screen, so only a reload of the group after refresh can
        // show the new one.
        CurrentDeviceGroup moved = CurrentDeviceGroup.getCurrent();
        moved.setting.address.city = "Cupertino";
        Stage.<Void>call(moved::update);

        refresh(main);

        assertTrue(Stage.waitFor(() -> "Cupertino".equals(text(main, R.id.home_city)), 5000));
        assertEquals("Clear", text(main, R.id.home_weather_name));
    }

    @Test
    public void enableSwitchGoesToStandbyAndBackButNotWhileWateringOrOffline() throws Exception {
        Stage.account(s, "erin", "Austin", "Sprite-6", 2, "IRC1011");
        Activity main = Stage.launch("erin");
        // The switch starts checked for a new, online controller.
        Switch enabled = main.findViewById(R.id.enabled_switch);
        assertTrue(enabled.isChecked());

        // Each tap sends a status change; the text is polled because the reply arrives
        // asynchronously.
        enabled.performClick();
        assertTrue(Stage.waitFor(() -> "Standby".equals(text(main, R.id.status_text)), 5000));
        assertFalse(enabled.isChecked());
        enabled.performClick();
        assertTrue(Stage.waitFor(() -> "Online".equals(text(main, R.id.status_text)), 5000));

        Zone zone = CurrentDeviceGroup.getCurrent().getEnabledZones().get(0);
        // Water Now is started on the first enabled zone through the model, and refresh lets the
        // dashboard show it as watering.
        Stage.<Schedule[]>call((ok, no) -> Schedule.startWaterNow(new int[]{zone.id}, new int[]{5}, 0, ok, no));
        refresh(main);
        assertTrue(Stage.waitFor(() -> main.getString(R.string.homeWatering).equals(text(main, R.id.water_now_text)), 5000));
        // Recording starts only here. The two earlier status calls are therefore not in sent, and
        // the last check covers only taps made while watering or offline.
        List<String> sent = Stage.requests();
        enabled.performClick();
        // The tap is refused: the switch stays checked and a dialog shows the
        // zoneCellDeviceWatering text.
        assertTrue(enabled.isChecked());
        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.zoneCellDeviceWatering), refusal.getContentView().getText().toString());

        // Marks the device offline; after refresh the current group must report OFFLINE.
        CloudAdmin.offline(s, "IRC1011");
        refresh(main);
        assertTrue(Stage.waitFor(() -> CurrentDeviceGroup.getCurrent().status() == Device.DeviceStatus.OFFLINE, 5000));
        enabled.performClick();
        // A short idle gives any request time to queue before checking that none targets
        // status.json.
        Stage.idle(300);
        assertTrue(enabled.isChecked());
        assertTrue(sent.stream().noneMatch(r -> r.contains("status.json")));
    }

    @Test
    public void rainDelayTakesOneToFourteenDaysFromTodayOrTomorrow() throws Exception {
        Stage.account(s, "rory", "Austin", "Sprite-6", 2, "IRC1012");
        Activity main = Stage.launch("rory");
        List<String> sent = Stage.requests();
        // Dates are formatted as yyyy-MM-dd in the local time zone, matching the body's date
        // field.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // Runs the dialog twice, first without today and then with it, and expects a Success toast
        // each time.
        for (boolean includeToday : new boolean[]{false, true}) {
            main.findViewById(R.id.rain_delay_view).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            EditText days = dialog.getCustomView().findViewById(R.id.delay_days);
            View ok = dialog.getActionButton(DialogAction.POSITIVE);
            // OK stays disabled while the field is empty and also for 15, which shows the warning.
            // 3 is inside the accepted range.
            assertFalse(ok.isEnabled());
            days.setText("15");
            assertFalse(ok.isEnabled());
            assertTrue(dialog.getCustomView().findViewById(R.id.rain_delay_warn).isShown());
            days.setText("3");
            ((CheckBox) dialog.getCustomView().findViewById(R.id.include_today)).setChecked(includeToday);
            ok.performClick();
            assertTrue(Stage.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Resetting lets the second round wait for its own Success toast, not the first one's.
            ShadowToast.reset();
        }

        List<String> delays = new ArrayList<>();
        for (String r : sent) {
            // "POST " ends at index 4, so searching for a space from index 5 finds the one after
            // the URL; what follows is the JSON body.
            if (r.startsWith("POST") && r.contains("/no_water.json")) delays.add(r.substring(r.indexOf(' ', 5) + 1));
        }
        int gid = CurrentDeviceGroup.getCurrent().id;
        assertEquals(2, delays.size());
        // Entering 3 days starting from day D gives (D+1, 2 days) with today excluded and (D, 3
        // days) with today included, in request order.
        String[] expected = {day.format(tomorrow.getTime()) + " 2", day.format(new Date()) + " 3"};
        for (int i = 0; i < 2; i++) {
            JSONObject body = new JSONObject(delays.get(i));
            assertEquals("GROUP", body.getString("scope_type"));
            assertEquals(gid, body.getInt("scope_id"));
            assertEquals(expected[i], body.getString("date") + " " + body.getInt("days"));
        }
    }

    @Test
    public void dashboardRoutesOpenTheirScreens() throws Exception {
        Stage.account(s, "cara", "Austin", "Sprite-6", 2, "IRC1013");
        Activity main = Stage.launch("cara");
        // Only the first zone card is checked. Its two targets must carry that zone's id, one as
        // an int extra and one inside a serialized Zone.
        Zone first = CurrentDeviceGroup.getCurrent().getEnabledZones().get(0);
        View card = ((GridView) main.findViewById(R.id.home_zone_list)).getChildAt(0);

        assertEquals(NotificationActivity.class.getName(), route(main.findViewById(R.id.home_notification)).getComponent().getClassName());
        assertEquals(SelectItemViewControllerActivity.class.getName(), route(main.findViewById(R.id.home_addDevices)).getComponent().getClassName());
        assertEquals(WaterNowActivity.class.getName(), route(main.findViewById(R.id.water_now_view)).getComponent().getClassName());
        Intent help = route(main.findViewById(R.id.home_help));
        // The help URL is compared by prefix, so anything after the troubleshooting path is
        // allowed.
        assertTrue(help.getStringExtra(main.getString(R.string.support_intent_key_url)).startsWith(SpriteConfig.domain + "/support/SPRITE/troubleshooting"));
        Intent details = route(card.findViewById(R.id.zone_top));
        assertEquals(ZoneDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first.id, details.getIntExtra("zone_id", -1));
        Intent data = route(card.findViewById(R.id.data_icon));
        assertEquals(ZoneDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(first.id, ((Zone) data.getSerializableExtra("zone")).id);
    }

    @Test
    public void supportSetupAndSetUpZonesCards() throws Exception {
        // A user with no device sees the support cards instead of zones.
        Stage.user("una");
        Activity main = Stage.launch("una");
        assertEquals(SelectItemViewControllerActivity.class.getName(), route(main.findViewById(R.id.home_support_add)).getComponent().getClassName());
        Intent guide = route(main.findViewById(R.id.home_support_guide));
        assertEquals(SpriteConfig.domain + "/support/installation", guide.getStringExtra(main.getString(R.string.support_intent_key_url)));
        Intent feature = route(main.findViewById(R.id.home_support_feature));
        assertEquals(UserManualActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals(0, feature.getIntExtra(main.getString(R.string.support_intent_product_category), -1));
        Intent video = route(main.findViewById(R.id.home_support_video));
        assertEquals(main.getString(R.string.support_url_video), video.getStringExtra(main.getString(R.string.support_intent_key_url)));

        // a one-zone controller whose zone is off offers "Set Up Zones"
        Stage.account(s, "zeke", "Austin", "Sprite-6", 1, "IRC1014");
        // account() has just made the new controller's group current. Its only zone is disabled
        // before launch.
        Zone only = CurrentDeviceGroup.getCurrent().getZones().get(0);
        only.enabled = false;
        Stage.<Void>call(only::update);
        Activity zeke = Stage.launch("zeke");
        // shown is true only if the view exists and is visible along with its parents.
        assertTrue(Stage.shown(zeke, R.id.home_setup_zone));
        assertEquals(only.id, route(zeke.findViewById(R.id.home_setup_zone)).getIntExtra("zone_id", -1));

        // a controller back in SETUP gets only the setup card
        Stage.<Void>call((ok, no) -> CurrentDeviceGroup.getCurrent().updateStatus(Device.DeviceStatus.SETUP, ok, no));
        // The SETUP status reaches the screen only after refresh. The setup card then appears and
        // the add card is hidden.
        refresh(zeke);
        assertTrue(Stage.waitFor(() -> Stage.shown(zeke, R.id.home_support_setup), 5000));
        assertFalse(Stage.shown(zeke, R.id.home_support_add));
        Intent setup = route(zeke.findViewById(R.id.home_support_setup));
        assertEquals(SetupDeviceActivity.class.getName(), setup.getComponent().getClassName());
        // The setup screen is asked for the changeDeviceWifiPassword step.
        assertEquals("changeDeviceWifiPassword", setup.getStringExtra(zeke.getString(R.string.intent_key_step_type)));
    }

    /** Taps view and returns the screen it starts. */
    private static Intent route(View view) {
        // performClick returns false when the view has no click listener, so a view that does
        // nothing fails here.
        assertTrue(view.performClick());
        // Idling runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the oldest unread started intent, so a tap that starts
        // nothing fails the non-null check.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Starts the dashboard's pull-to-refresh handler, as the pull gesture does. */
    private static void refresh(Activity main) throws Exception {
        PtrFrameLayout ptr = main.findViewById(R.id.material_style_ptr_frame);
        // The handler is a private field of PtrFrameLayout. It is read by reflection and called
        // directly instead of simulating the pull gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
