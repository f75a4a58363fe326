/*
 * Follows the lawn sensor's Wi-Fi change from its details through install pages 3 and 4, the
 * network list and its password dialog, to page 5. The ssid that standIns holds for the lawn
 * product must become HomeGarden. After 15 s of main-looper time, the confirm page must show Done,
 * with a settings request count of exactly 1 on the lawn product.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.activity.DeviceWifiControllerActivity;
import com.teldevio.home.activity.InstallationControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing the sensor's Wi-Fi from its details: install page 3 to the confirm page. */
@RunWith(RobolectricTestRunner.class)
public class SensorWifiTest extends SensorScreens {

    @Test
    public void theSensorJoinsAnotherNetworkAndIsConfirmedOnline() throws Exception {
        account(true);
        Activity details = openDetails("Lawn sensor");
        details.findViewById(R.id.sensor_change_wifi).performClick();
        Activity prepare = next(details, InstallationControllerActivity.class);
        // The details screen opens the install flow at page 3. A missing extra would read as 0 and
        // fail here.
        assertEquals(3, prepare.getIntent().getIntExtra(app.getString(R.string.intent_key_page_num), 0));

        prepare.findViewById(R.id.button_setup).performClick();
        Activity reach = next(prepare, InstallationControllerActivity.class);
        joinWifi("Teldevio_PLS_0001");
        // The second page's button is tapped only after the phone is on the sensor's access point.
        reach.findViewById(R.id.button_setup).performClick();

        Activity networks = next(reach, DeviceWifiControllerActivity.class);
        ListView list = networks.findViewById(R.id.listView);
        // Waits for more than one listed network before looking for the HomeGarden row.
        Phone.waitFor(() -> list.getCount() > 1);
        View home = row(list, "HomeGarden");
        list.performItemClick(home, list.indexOfChild(home), 0);
        // The password dialog is found by its Done text.
        Dialog password = dialogWith(app.getString(R.string.done));
        ((EditText) password.findViewById(R.id.password)).setText("sprinkle2024");
        click(password.getWindow().getDecorView(), app.getString(R.string.done));
        assertTrue(Phone.waitFor(() -> "HomeGarden".equals(standIns.product(LAWN).ssid)));
        // the app gives the sensor 15 s to join before it looks
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

        Activity confirm = next(networks, InstallationControllerActivity.class);
        assertEquals(5, confirm.getIntent().getIntExtra(app.getString(R.string.intent_key_page_num), 0));
        TextView done = confirm.findViewById(R.id.button_setup);
        assertTrue(Phone.waitFor(() -> done.isShown() && app.getString(R.string.done).equals(done.getText().toString())));
        // The wait ends only on a count of exactly 1.
        assertTrue(Phone.waitFor(() -> standIns.product(LAWN).settingsRequests == 1));
    }
}
