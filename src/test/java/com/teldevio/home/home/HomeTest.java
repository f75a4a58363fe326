package com.teldevio.home.home;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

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
        Stage.account(s, "wendy", "San Francisco", 2, "IRC1001");

        Activity main = Phone.launch(1000);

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

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
