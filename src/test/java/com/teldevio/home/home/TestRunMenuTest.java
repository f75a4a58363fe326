/*
 * Drives the sign-in screen's test-run button into the test-run list, then clicks each row in turn
 * and records the row's label and the activity that click starts, with its installationType extra.
 * setUp takes the StandIns from Stage.start and turns develop_mode off before anything launches,
 * and tearDown stops the home timer before stopping the StandIns.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.SensorRealtimeSetActivity;
import com.teldevio.home.activity.TestControllerIntroduceActivity;
import com.teldevio.home.activity.TestRunActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The test-run menu of the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class TestRunMenuTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
        // Set after Stage.start and before Phone.launch, so every launch in the test sees develop
        // mode off.
        SpriteConfig.develop_mode = false;
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void threeRowsOpenTheControllerValveAndSensorTests() throws Exception {
        Activity login = Phone.launch(500);
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.test_run).performClick();
        // The click starts the next activity; Stage.next returns it, and the class check confirms
        // the menu opened.
        Activity menu = Stage.next();
        assertEquals(TestRunActivity.class, menu.getClass());
        ListView rows = menu.findViewById(R.id.test_listView);

        List<String> names = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // Each row's item is read as a map keyed by "itemNames". The looper is idled after each
        // click so the click has started its activity before getNextStartedActivity takes it.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add((String) ((Map<?, ?>) rows.getAdapter().getItem(i)).get("itemNames"));
            rows.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A missing extra makes getStringExtra return null, which string concatenation writes
            // as "null", as the sensor row's expectation shows.
            opened.add(next.getComponent().getClassName() + " " + next.getStringExtra("installationType"));
        }

        assertEquals("[Controller, Valve, Sensor]", names.toString());
        // Controller and valve open the same introduce activity, told apart only by
        // installationType; the sensor row opens the realtime sensor screen with no extra.
        assertEquals("[" + TestControllerIntroduceActivity.class.getName() + " irrigationDevice, "
                + TestControllerIntroduceActivity.class.getName() + " valve, "
                + SensorRealtimeSetActivity.class.getName() + " null]", opened.toString());
    }
}
