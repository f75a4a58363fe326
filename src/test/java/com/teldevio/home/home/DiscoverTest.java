/*
 * Drives MainActivity's Discover tab under Robolectric. Each test builds an account through Stage,
 * launches the app signed in, taps the third bottom tab and inspects DiscoverFragment's view. One
 * test checks that a user shared in as PLAYER sees no add menu, even after leaving the tab and
 * coming back. The other counts chart points for the week, month and year periods. It then uses
 * the add menu to post a rainfall correction, captured through Stage.requests, and to open the
 * report screen.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.CustomerServiceActivity;
import com.teldevio.home.fragment.DiscoverFragment;
import com.teldevio.home.spriteData.Share;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's Discover tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Started fresh in setUp for each test and stopped in tearDown; Stage.account needs it to
     * register each product serial.
     */
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        // The home timer is stopped first, before s.stop() shuts down what the app was pointed at.
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void playerSeesNoRainfallMenuAfterSwitchingTabs() throws Exception {
        // This user owns no device. Stage.account leaves the app logged in as the owner, so the
        // Share saved below is stored under the owner's session with relationship PLAYER.
        Stage.user("pia");
        Stage.account(s, "olga", "Austin", "Sprite-6", 2, "IRC3001");
        Share share = new Share();
        share.email = "pia@example.com";
        share.relationship = Share.ShareRelationship.PLAYER;
        Stage.<Share>call(share::save);
        Activity main = Stage.launch("pia");

        // Index 2 is the Discover tab. The fragment is looked up only after the tap, since
        // Stage.fragment throws an AssertionError when no DiscoverFragment is attached.
        Stage.tab(main, 2);
        View menu = Stage.fragment(main, DiscoverFragment.class).getView().findViewById(R.id.menu_add);
        assertEquals(View.GONE, menu.getVisibility());
        // Leaving for tab 0 and returning shows the tab again. The same menu view is checked
        // afterwards, so a redraw that made it visible would fail the second assertion.
        Stage.tab(main, 0);
        Stage.tab(main, 2);

        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void chartsCorrectRainfallAndReportWeatherData() throws Exception {
        Stage.account(s, "dina", "Austin", "Sprite-6", 2, "IRC3002");
        Activity main = Stage.launch("dina");
        // Recording starts after launch, so only requests queued from the Discover tab onward are
        // collected.
        List<String> sent = Stage.requests();
        Stage.tab(main, 2);
        View discover = Stage.fragment(main, DiscoverFragment.class).getView();
        BarChart chart = discover.findViewById(R.id.discover_chart1);

        // These are parallel arrays. Tapping ids[i] selects a period, and the test waits until
        // titles[i] is shown before reading the chart's x-value count into points[i].
        int[] ids = {R.id.order_text_new, R.id.order_text_handle, R.id.order_text_complete};
        int[] titles = {R.id.discover_week_text, R.id.discover_month_text, R.id.discover_year_text};
        int[] points = new int[3];
        for (int i = 0; i < 3; i++) {
            discover.findViewById(ids[i]).performClick();
            View title = discover.findViewById(titles[i]);
            // waitFor idles the main looper every 20 ms for up to 5 s, giving the chart's data
            // time to load.
            assertTrue(Stage.waitFor(title::isShown, 5000));
            points[i] = chart.getData().getXVals().size();
        }
        // The week and month counts are compared as one string, so a failure reports both at once.
        assertEquals("8 24", points[0] + " " + points[1]);
        // the months the last 365 days touch
        assertTrue(points[2] == 12 || points[2] == 13);

        // correct yesterday's rainfall: 5 mm as the wheels offer it first; the cloud's GetSchedulesAndEvents ends the wait
        discover.findViewById(R.id.menu_add).performClick();
        // The add menu is a platform AlertDialog, while the wheel picker it opens is a
        // support-library AlertDialog, hence the cast and the two shadow lookups.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(R.id.repeat_program).performClick();
        android.support.v7.app.AlertDialog wheels = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming without turning the wheels accepts the values they offer first.
        wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waiting for the progress dialog to close means the request log already holds the
        // rainfall POST.
        assertTrue(Stage.waitFor(() -> !progress.isShowing(), 5000));
        // Entries read "METHOD url body", so the JSON body starts at the first '{'; get() fails
        // the test if no rainfall POST was queued.
        String rain = sent.stream().filter(r -> r.startsWith("POST") && r.contains("/rains.json")).findFirst().get();
        JSONObject body = new JSONObject(rain.substring(rain.indexOf('{')));
        assertEquals(-1, body.getInt("date"));
        assertEquals(5.0, body.getDouble("precip"), 0.001);
        // No toast means no error message was shown for the correction.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Reopening the menu and choosing the other row starts an activity instead of a dialog;
        // its intent is popped from the application shadow.
        discover.findViewById(R.id.menu_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.oneTime_program).performClick();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), report.getComponent().getClassName());
        // The default of -1 makes a missing "from" extra fail as well as a wrong one.
        assertEquals(4, report.getIntExtra("from", -1));
    }
}
