package com.teldevio.home.home;

import android.app.Activity;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.activity.WaterNowActivity;
import com.teldevio.home.spriteData.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

/** Water now, opened from the home tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WaterNowTest {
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
        water.findViewById(R.id.zones_time_plus).performClick();

        assertEquals("02:00", all.getText().toString());
    }
}
