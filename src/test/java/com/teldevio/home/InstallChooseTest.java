package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.teldevio.home.activity.InformationFromControllerActivity;
import com.teldevio.home.activity.InstallationControllerActivity;
import com.teldevio.home.activity.SelectItemViewControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.teldevio.home.InstallSteps.click;
import static com.teldevio.home.InstallSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Choosing the product to install, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallChooseTest {
    private InstallSteps steps;

    @Before
    public void setUp() throws Exception {
        steps = new InstallSteps("IRC0001", "SPRITE-6", "IRRIGATION_CONTROLLER", 6);
    }

    @After
    public void tearDown() throws Exception {
        steps.stop();
    }

    @Test
    public void secondSpriteIsAddedToTheCurrentGroupFromPageOne() throws Exception {
        Activity main = steps.ownerLaunch("ann", "IRC0002", "SPRITE-6", 6);
        click(main, R.id.home_addDevices);
        SelectItemViewControllerActivity choose = (SelectItemViewControllerActivity) steps.next();
        steps.allow(choose);
        tapRow((ListView) choose.findViewById(R.id.listView), "Controller");
        tapRow((ListView) choose.findViewById(R.id.listView), "Sprite-6");
        InstallationControllerActivity page1 = (InstallationControllerActivity) steps.next();

        click(page1, R.id.noButton);
        Dialog group = ShadowDialog.getLatestDialog();
        group.findViewById(R.id.dependent_button).performClick();
        Intent page2 = steps.started();
        assertEquals(InformationFromControllerActivity.class.getName(), page2.getComponent().getClassName());
        assertFalse(page2.getBooleanExtra(page1.getString(R.string.intent_key_is_new_group), true));
        assertFalse(page2.getBooleanExtra(page1.getString(R.string.intent_key_is_expand), true));
    }
}
