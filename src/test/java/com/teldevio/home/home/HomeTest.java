package com.teldevio.home.home;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.view.GardenItemViewNormal;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home dashboard of MainActivity's first tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        s.stop();
    }

    @Test
    public void dashboardShowsTodaysWeatherAndTheNextFiveDays() throws Exception {
        Stage.account(s, "wendy", "San Francisco", "Sprite-6", 2, "IRC1001");

        Activity main = Stage.launch("wendy");

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("San Francisco", text(main, R.id.home_city));
        assertEquals("Partly Cloudy", text(main, R.id.home_weather_name));
        assertEquals("H18˚C", text(main, R.id.home_temp_high));
        assertEquals("L11˚C", text(main, R.id.home_temp_low));
        assertEquals("10%", text(main, R.id.home_precip_prob));
        GridView strip = main.findViewById(R.id.home_weather_list);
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
        assertEquals("--", ((TextView) card.findViewById(R.id.watered_time_text)).getText().toString());
    }

    @Test
    public void mainDeviceOfATwoDeviceGroupStillReportsOverMqtt() throws Exception {
        Stage.account(s, "tess", "Austin", "Sprite-6", 2, "IRC1003", "IRC1004");
        Activity main = Stage.launch("tess");
        assertTrue(Phone.waitFor(MqttAPI::isReady));
        Stage.idle(1500);

        // another phone of the account puts the group on standby: the cloud reports it on the main device's topic
        Stage.<Void>call((ok, no) -> CurrentDeviceGroup.getCurrent().updateStatus(Device.DeviceStatus.STANDBY, ok, no));

        assertTrue(Stage.waitFor(() -> "Standby".equals(text(main, R.id.status_text)), 5000));
    }

    @Test
    public void batteryIconOfAValveLeavesTheGroupOnline() throws Exception {
        Stage.account(s, "vera", "Austin", "Pixie-2", 2, "PIX1001");
        Activity main = Stage.launch("vera");

        main.findViewById(R.id.battery_icon).performClick();
        Stage.idle(1500);

        Stage.<Void>call(CurrentDeviceGroup::load);
        assertEquals(Device.DeviceStatus.ONLINE, CurrentDeviceGroup.getCurrent().getMasterDevice().status);
    }

    @Test
    public void switchingFromASensorGroupToAControllerGroupShowsItsZones() throws Exception {
        Stage.account(s, "sam", "Austin", "Sprite-6", 2, "IRC1005");
        s.addProduct("PLS1001", "WHISPERER-1", "SENSOR", 0);
        Sensor sensor = new Sensor();
        sensor.name = "Bed";
        sensor.serial = "PLS1001";
        sensor.version = "1.0";
        sensor.sw_version = "1.0";
        sensor.address.city = "Austin";
        Stage.<Sensor>call((ok, no) -> sensor.save(true, ok, no));
        Activity main = Stage.launch("sam");
        assertTrue(CurrentDeviceGroup.getCurrent().isVirtual());

        GridView zones = main.findViewById(R.id.home_zone_list);
        assertEquals(1, zones.getChildCount());

        // another screen makes the controller group current, then a GetDevices push redraws home
        DeviceGroup controller = DeviceGroup.get().get(0).isVirtual() ? DeviceGroup.get().get(1) : DeviceGroup.get().get(0);
        Stage.<Void>call((ok, no) -> controller.setAsCurrent(controller.id, ok, no));
        EventBus.getDefault().post(new MessageEvent(main.getString(R.string.intent_need_load_all_view)));
        Stage.idle(500);

        assertEquals(2, zones.getChildCount());
        assertTrue(zones.getChildAt(0) instanceof GardenItemViewNormal);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
