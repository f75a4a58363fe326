/*
 * Drives the group address screen that an owner opens from the Settings tab of the home screen.
 * The tests check that a blank street is refused with a dialog while the screen stays open, and
 * that a real street ends the screen and lands in the current group's settings. They also check
 * that a save which cannot reach the server still takes its progress dialog down. setUp builds
 * fresh steps for each test and tearDown stops them.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.activity.AddressActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static com.teldevio.home.InstallSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group's address, opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupAddressTest {
    private InstallSteps steps;
    private AddressActivity address;

    @Before
    public void setUp() throws Exception {
        // The owner launched next owns a different controller serial, so a group already exists by
        // the time Settings is opened.
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        Activity main = steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        InstallSteps.tab(main, "Settings");
        click(main, R.id.setting_location);
        // next waits for the intent the click started and builds that screen, so the cast fails if
        // the location row opens anything else.
        address = (AddressActivity) steps.next();
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void emptyStreetIsRefusedAndAStreetSaved() throws Exception {
        // Spaces only, so the screen must trim the text before it judges the street empty.
        InstallSteps.type(address, R.id.device_street_edit, "  ");
        click(address, R.id.top_right_text);
        assertEquals(address.getString(R.string.dialogInvalidStreet), InstallSteps.dialogTexts().get(0));
        assertFalse(address.isFinishing());

        InstallSteps.type(address, R.id.device_street_edit, "500 Terry A Francois Blvd");
        click(address, R.id.top_right_text);
        // The save goes over the network, so finishing is polled rather than asserted at once.
        assertTrue(InstallSteps.waitFor(address::isFinishing));
        assertEquals("500 Terry A Francois Blvd", CurrentDeviceGroup.getCurrent().setting.address.street);
    }

    @Test
    public void failedSaveTakesTheSavingDialogDown() throws Exception {
        // the phone loses the cloud
        try (ServerSocket closed = new ServerSocket(0)) {
            // Closing the socket at the end of the try block frees its port, so the API now points
            // at a local port with nothing listening and requests are refused.
            SpriteConfig.apiDomain = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        InstallSteps.type(address, R.id.device_street_edit, "500 Terry A Francois Blvd");
        click(address, R.id.top_right_text);
        // Read right after the click, before the failed request has had a chance to dismiss it.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertEquals(address.getString(R.string.progressDialogSaving), ((MaterialDialog) saving).getContentView().getText().toString());
        assertTrue(InstallSteps.waitFor(() -> !saving.isShowing()));
    }
}
