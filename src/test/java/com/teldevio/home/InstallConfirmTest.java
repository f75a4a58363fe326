/*
 * Opens install page five directly for a new serial while an owner's group is already online, and
 * checks what may end its wait. A status report from the group's other device and an update push
 * must not count as the new product's answer. The page offers try again with the failure text only
 * once the status poll has run out. A valve's page five shows the confirm instruction.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teldevio.home.activity.InstallationControllerActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.utils.InstallControllerData.InstallationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Page 5: the new product's own answer confirms it online, nothing else does. */
@RunWith(RobolectricTestRunner.class)
public class InstallConfirmTest {
    private static final String NEW = "IRC0001";
    private InstallSteps steps;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps(NEW, "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
        steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        // The tests push MQTT messages, so the client must be ready before any page is opened.
        assertTrue(InstallSteps.waitFor(MqttAPI::isReady));
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void otherMessagesAreNoAnswerAndTheWaitEndsInTryAgain() throws Exception {
        Activity page5 = confirm(InstallationType.irrigationDevice);
        // another device of the account reports its status, and an index push comes in
        MqttAPI.setDevice("IRC0002");
        MqttAPI.notifyDeviceUpdate();
        InstallSteps.settle(1500);
        assertFalse(page5.findViewById(R.id.button_setup).isShown());

        // Interrupts the poll thread's one-second sleeps until the poll ends, so the one-minute
        // wait is over at once instead of in real time.
        InstallSteps.runOutWait();
        assertTrue(InstallSteps.waitFor(() -> page5.findViewById(R.id.button_setup).isShown()));
        assertEquals(page5.getString(R.string.installationStepTryAgain), text(page5, R.id.button_setup));
        assertEquals(page5.getString(R.string.installationConfirmFail), text(page5, R.id.install_text));
    }

    @Test
    public void valvePageFiveSaysWhatToDo() throws Exception {
        Activity page5 = confirm(InstallationType.valve);
        assertEquals(page5.getString(R.string.installationConfirmInstruction), text(page5, R.id.install_text));
    }

    /** Page 5 for the new serial, as the Wi-Fi screen opens it. */
    private Activity confirm(InstallationType type) {
        Intent intent = new Intent(steps.app, InstallationControllerActivity.class);
        intent.putExtra(steps.app.getString(R.string.intent_key_common_serial), NEW);
        intent.putExtra(steps.app.getString(R.string.intent_key_step_type), type.name());
        // Page number 5 makes the installation screen open straight at the confirm step.
        intent.putExtra(steps.app.getString(R.string.intent_key_page_num), 5);
        return steps.start(intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
