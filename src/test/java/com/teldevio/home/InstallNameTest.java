/*
 * Covers page two of a valve install that a new user reaches from the chooser: the name and the
 * address fields filled from the location found. A US zip is looked up to fill city and state, and
 * typing another zip fills them again; an empty name is refused with a dialog. After another
 * country is picked from the wheel and a zip the lookup does not know is typed in, the page goes
 * on to page three with the device's name and address. The cloud then knows that zip's state.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.ZipcodeInfo;
import com.teldevio.home.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 2: the product's name and, for a new group, its address. */
@RunWith(RobolectricTestRunner.class)
public class InstallNameTest {
    private InstallSteps steps;
    private Activity page2;

    @Before
    public void setUp() throws Exception {
        // A one-zone valve; the new user has no group yet, so page two also asks for the address.
        steps = new InstallSteps("HFT0001", "VALVE-1", "VALVE_TIMER", 1);
        Activity main = steps.signUpAndLaunch("ann");
        click(main, R.id.home_addDevices);
        Activity choose = steps.next();
        steps.allow(choose);
        InstallSteps.tapRow((ListView) choose.findViewById(R.id.listView), "Valve");
        Activity page1 = steps.next();
        click(page1, R.id.button_setup);
        page2 = steps.next();
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void emptyNameIsRefusedAndTheUsZipFillsCityAndState() throws Exception {
        // the place found is looked up by its US zip
        assertTrue(InstallSteps.waitFor(() -> text(R.id.account_change_edit5).equals("CA")));
        assertEquals("94107", text(R.id.account_change_edit2));
        assertEquals("San Francisco", text(R.id.account_change_edit4));

        click(page2, R.id.button4);
        assertEquals(page2.getString(R.string.deviceNameError), InstallSteps.dialogTexts().get(0));
        // The button stays enabled after the refusal, so the name can be fixed and sent again.
        assertTrue(page2.findViewById(R.id.button4).isEnabled());

        InstallSteps.type(page2, R.id.account_change_edit2, "95014");
        assertTrue(InstallSteps.waitFor(() -> text(R.id.account_change_edit4).equals("Cupertino")));
    }

    @Test
    public void unknownZipAbroadIsPostedToTheCloud() throws Exception {
        assertTrue(InstallSteps.waitFor(() -> text(R.id.account_change_edit5).equals("CA")));
        InstallSteps.type(page2, R.id.account_change_edit1, "Balcony");
        click(page2, R.id.install_country);
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView countries = wheel.findViewById(R.id.wheel_view_wv);
        List<String> names = new ArrayList<>();
        // The country names are gathered by selecting each index and reading it back; a null or
        // empty item ends the list, and 400 bounds the loop.
        for (int i = 0; countries.getSeletedItem() != null && i < 400; i++) {
            countries.setSeletion(i);
            if (countries.getSeletedItem().isEmpty()) break;
            names.add(countries.getSeletedItem());
        }
        // Selecting by the gathered index means the test does not depend on where the country sits
        // in the wheel.
        countries.setSeletion(names.indexOf("Germany"));
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen country take effect before the zip is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        InstallSteps.type(page2, R.id.account_change_edit2, "10115");
        InstallSteps.type(page2, R.id.account_change_edit5, "Berlin");
        InstallSteps.type(page2, R.id.account_change_edit4, "Berlin");
        click(page2, R.id.button4);

        Intent page3 = steps.started();
        Device device = (Device) page3.getSerializableExtra(page2.getString(R.string.intent_key_device));
        assertEquals("Balcony", device.name);
        // The device holds the two-letter country code, not the name shown in the wheel.
        assertEquals("DE", device.setting.address.country);
        assertEquals("10115", device.setting.address.zipcode);
        // A one-slot array lets the callback hand its answer out of the lambda.
        ZipcodeInfo[] known = new ZipcodeInfo[1];
        WebAPI.getZipcodeInfo("10115", "DE", info -> known[0] = info, error -> { });
        assertTrue(InstallSteps.waitFor(() -> known[0] != null));
        // The lookup now returns the state typed on page two, which shows the unknown zip was
        // posted along with the device.
        assertEquals("Berlin", known[0].state);
    }

    private String text(int id) {
        return ((TextView) page2.findViewById(id)).getText().toString();
    }
}
