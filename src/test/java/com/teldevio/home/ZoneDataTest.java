/*
 * Checks a zone's data screen, opened from the zone's tile in the home screen's garden grid.
 * Sensor readings are written to the cloud through CloudAdmin before launch. The day pies, the
 * week and month line and bar charts, and the live charts are then read back through their
 * MPAndroidChart data objects. reading() places each reading a number of days from today, at a
 * given hour and minute 10, so pie slots and chart days follow the local clock. entries() always
 * reads a chart's first data set, so each entry check looks only at that set.
 */
package com.teldevio.home;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.CloudAdmin;
import standin.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A zone's data: the day's AM and PM pies, the week and month charts, and the sensor's live readings over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class ZoneDataTest {
    private ZoneScreens world;

    @Before
    public void setUp() throws Exception {
        world = new ZoneScreens(true);
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void theDayPiesShowTodaysHoursAmAndPm() throws Exception {
        // Hours 3 and 9 fall in the AM pie. Hour 14 falls in the PM pie at slot 2, since the PM
        // pie starts at 12.
        reading(0, 3, 30);
        reading(0, 9, 60);
        reading(0, 14, 90);
        Activity data = zoneData(world.launch(), "Zone 1");
        PieChart sun = data.findViewById(R.id.item_my_garden_sunlight_pieChart);
        ZoneScreens.await(() -> sun.getData() != null);

        // The PM pie shows first, with twelve labels: 90 sits in slot 2, the slots before it read
        // "0", and the slots after the last reading are blank strings.
        assertEquals(Arrays.asList("0", "0", "90", "", "", "", "", "", "", "", "", ""), sun.getData().getXVals());
        ZoneScreens.click(data.findViewById(R.id.my_garden_am_day));
        // In the AM pie, hour 3 puts 30 in slot 3 and hour 9 puts 60 in slot 9. Every other slot
        // reads "0", including the ones after the last reading.
        assertEquals(Arrays.asList("0", "0", "0", "30", "0", "0", "0", "0", "0", "60", "0", "0"), sun.getData().getXVals());
    }

    @Test
    public void theWeekAndMonthChartsFollowTheStatistics() throws Exception {
        Activity data = zoneData(world.launch(), "Zone 2");
        LineChart moisture = data.findViewById(R.id.my_garden_chart_lin);
        BarChart rain = data.findViewById(R.id.my_garden_chart_bar_rain);
        // Only the rain chart is waited on; the moisture line is read straight after it.
        ZoneScreens.await(() -> rain.getData() != null);

        List<String> week = moisture.getData().getXVals();
        // The week's last label is today's abbreviated weekday name in the default locale, from
        // the EEE pattern.
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()), week.get(week.size() - 1));
        // One moisture entry and one rain entry for each labeled day.
        assertEquals(week.size(), entries(moisture).size());
        assertEquals(week.size(), entries(rain).size());
        assertFalse(text(data, R.id.garden_mp_week_text).isEmpty());
        ZoneScreens.click(data.findViewById(R.id.my_garden_text_month));
        // The month view has 24 labels, and the last one, index 23, is today in MM/dd form.
        ZoneScreens.await(() -> moisture.getData().getXVals().size() == 24);
        assertEquals(new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date()), moisture.getData().getXVals().get(23));
        assertFalse(text(data, R.id.garden_mp_month_text).isEmpty());
    }

    @Test
    public void liveReadingsArriveOverMqtt() throws Exception {
        Product sensor = world.standIns.product(ZoneScreens.SENSOR);
        // Sets the sensor product's i and t before the screen opens.
        sensor.i = 40;
        sensor.t = 21.5f;
        Activity data = zoneData(world.launch(), "Zone 1");
        ZoneScreens.click(data.findViewById(R.id.my_garden_live));
        LineChart sun = data.findViewById(R.id.sensor_realtime_chart_sun);
        LineChart temperature = data.findViewById(R.id.sensor_realtime_chart_temp);

        // Waiting for two entries shows that the live chart keeps adding points after the first
        // one.
        ZoneScreens.await(() -> entries(sun).size() >= 2);
        // The light and temperature charts grow together, with one x label for each light entry.
        assertEquals(entries(sun).size(), entries(temperature).size());
        assertEquals(sun.getData().getXVals().size(), entries(sun).size());
    }

    @Test
    public void theDayPiesKeepTodayAfterTheWeekAndEachSliceHasItsOwnPlace() throws Exception {
        // One reading three days back at 13:10 and one today at 14:10, so the week view has more
        // than today's data to load.
        reading(-3, 13, 70);
        reading(0, 14, 90);
        Activity data = zoneData(world.launch(), "Zone 1");
        PieChart sun = data.findViewById(R.id.item_my_garden_sunlight_pieChart);
        ZoneScreens.await(() -> sun.getData() != null);
        // Copied, so the later comparison uses the labels as they were before the week round trip.
        List<String> pm = new ArrayList<>(sun.getData().getXVals());
        List<Integer> places = new ArrayList<>();
        for (Entry e : entries(sun)) places.add(e.getXIndex());
        // Each of the twelve slices must have its own x index, equal to its position from 0 to 11.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), places);

        // Goes to the week view and waits for its light chart, then returns to the day view and
        // its PM pie, whose labels must match the copy.
        ZoneScreens.click(data.findViewById(R.id.my_garden_text_week));
        LineChart light = data.findViewById(R.id.my_garden_chart_sung);
        ZoneScreens.await(() -> light.getData() != null);
        ZoneScreens.click(data.findViewById(R.id.my_garden_text_day));
        ZoneScreens.click(data.findViewById(R.id.my_garden_pm_day));

        assertEquals(pm, sun.getData().getXVals());
    }

    @Test
    public void theWeekWithASensorShowsItsRangeAndOneBarPerDay() throws Exception {
        // Five readings, one on each day from four days back through today, all at 10:10 with
        // light 50.
        for (int day = -4; day <= 0; day++) reading(day, 10, 50);
        Activity data = zoneData(world.launch(), "Zone 1");
        BarChart watering = data.findViewById(R.id.my_garden_chart_bar_watering);

        ZoneScreens.click(data.findViewById(R.id.my_garden_text_week));
        ZoneScreens.await(() -> watering.getData() != null);

        // One label and one bar per day that has a reading, five in all, and the same count in the
        // light chart.
        assertEquals(5, watering.getData().getXVals().size());
        assertEquals(5, entries(watering).size());
        assertEquals(5, entries(data.findViewById(R.id.my_garden_chart_sung)).size());
        assertFalse(text(data, R.id.garden_mp_week_text).isEmpty());
    }

    @Test
    public void aDayWithOneReadingGivesItsPoint() throws Exception {
        // A single reading today at 8:10 with light 50.
        reading(0, 8, 50);
        Activity data = zoneData(world.launch(), "Zone 1");
        LineChart light = data.findViewById(R.id.my_garden_chart_sung);

        ZoneScreens.click(data.findViewById(R.id.my_garden_text_month));
        ZoneScreens.await(() -> light.getData() != null);

        // The month view reduces that day to one point, holding the reading's light value within
        // 0.01.
        assertEquals(1, light.getData().getXVals().size());
        assertEquals(1, entries(light).size());
        assertEquals(50f, entries(light).get(0).getVal(), 0.01f);
        assertFalse(text(data, R.id.garden_mp_month_text).isEmpty());
    }

    @Test
    public void eachLiveVisitPlotsFromTheStart() throws Exception {
        Activity main = world.launch();
        // Two visits from the same main screen. On each visit the first live entry must sit at x
        // index 0, so the second visit does not go on from the first visit's points.
        for (int visit = 0; visit < 2; visit++) {
            Activity data = zoneData(main, "Zone 1");
            ZoneScreens.click(data.findViewById(R.id.my_garden_live));
            LineChart sun = data.findViewById(R.id.sensor_realtime_chart_sun);
            ZoneScreens.await(() -> !entries(sun).isEmpty());

            assertEquals(0, entries(sun).get(0).getXIndex());
            // top_back closes the data screen before the next visit.
            ZoneScreens.click(data.findViewById(R.id.top_back));
        }
    }

    /** Taps the data icon of the zone's item in the home page's garden. */
    private Activity zoneData(Activity main, String zone) {
        GridView garden = main.findViewById(R.id.home_zone_list);
        for (int i = 0; i < garden.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new item view for each position, so its
            // name can be read and its icon clicked without the grid having laid out rows.
            View item = garden.getAdapter().getView(i, null, garden);
            if (zone.equals(((TextView) item.findViewById(R.id.zone_name)).getText().toString())) {
                ZoneScreens.click(item.findViewById(R.id.data_icon));
                return world.next();
            }
        }
        // Reached only if no item's name matches the zone.
        throw new AssertionError("no " + zone + " in the garden");
    }

    /** A reading of the sensor on zone 1, days from today at this hour, with this light. */
    private void reading(int day, int hour, double light) {
        Calendar at = Calendar.getInstance();
        // Days are added before the hour is set. For day -3 and hour 13, this gives three days
        // back at 13:10, with seconds and milliseconds taken from the current time.
        at.add(Calendar.DAY_OF_MONTH, day);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 10);
        // The two middle values are the same for every reading; only the time and the light
        // change.
        CloudAdmin.addReading(world.cloud, ZoneScreens.SENSOR, at.getTimeInMillis(), 0.3, 20, light);
    }

    private static List<? extends Entry> entries(Chart<? extends ChartData<?>> chart) {
        // Only the first data set is returned; any others on the chart are ignored.
        return chart.getData().getDataSets().get(0).getEntries();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
