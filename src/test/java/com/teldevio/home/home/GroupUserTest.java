/*
 * Exercises GroupUserActivity, built directly with Robolectric after the owner's app launch, to
 * add and remove shared users. The add helper taps a manager or player row, builds the
 * GroupUserAddActivity that row starts, types an email and saves. An empty email keeps that screen
 * open with an error dialog, while a valid one makes it finish. After a pause and resume, the two
 * lists are read through their adapters. Then a delete removes the player, and the manager must
 * remain.
 */
package com.teldevio.home.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.Phone;
import com.teldevio.home.R;
import com.teldevio.home.activity.GroupUserActivity;
import com.teldevio.home.activity.GroupUserAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group's shared users, opened as Settings opens them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GroupUserTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        Phone.stopHomeTimer();
        s.stop();
    }

    @Test
    public void emptyEmailRefusedThenManagerAndPlayerAddedAndOneRemoved() throws Exception {
        Stage.user("mia");
        Stage.user("pete");
        Stage.account(s, "gina", "Austin", "Sprite-6", 2, "IRC5001");
        // Launching as the owner leaves the app signed in as that account before the users screen
        // is built.
        Stage.launch("gina");
        // setup() runs create, start and resume, so both lists are drawn before any tap.
        ActivityController<GroupUserActivity> users = Robolectric.buildActivity(GroupUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupUserActivity.class)).setup();
        Activity a = users.get();

        // With an empty email the helper does not wait, so the add screen must still be open and
        // show the shareEmptyEmail text in a MaterialDialog.
        Activity add = add(a, R.id.manager_add, "");
        assertFalse(add.isFinishing());
        assertEquals(a.getString(R.string.shareEmptyEmail), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        add(a, R.id.manager_add, "mia@example.com");
        add(a, R.id.player_add, "pete@example.com");
        // The lists are read only after a pause and resume, which the test relies on to show the
        // two new users.
        users.pause().resume();
        ListView managers = a.findViewById(R.id.manager_list);
        ListView players = a.findViewById(R.id.player_list);
        assertEquals("mia", name(managers));
        assertEquals("pete", name(players));

        // The top-right text is tapped first. Then the delete control of a freshly built player
        // row opens the confirm dialog.
        a.findViewById(R.id.top_right_text).performClick();
        players.getAdapter().getView(0, null, players).findViewById(R.id.item_device_user_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removal is asynchronous, so the player list is polled until empty. The manager list must
        // still hold exactly one user.
        assertTrue(Stage.waitFor(() -> players.getAdapter().getCount() == 0, 5000));
        assertEquals("mia", name(managers));
    }

    /** Taps the add row, types email on the screen it opens and saves; returns that screen once it finished or refused. */
    private static Activity add(Activity users, int row, String email) throws Exception {
        users.findViewById(row).performClick();
        // Stage.next idles the looper and builds whichever activity the tap started, so the class
        // check catches a row that opened something else.
        Activity add = Stage.next();
        assertEquals(GroupUserAddActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.user_email)).setText(email);
        add.findViewById(R.id.top_right_text).performClick();
        // Only a non-empty email is expected to finish the screen. The empty case returns at once
        // so the caller can check the refusal dialog.
        if (!email.isEmpty()) assertTrue(Stage.waitFor(add::isFinishing, 5000));
        return add;
    }

    private static String name(ListView list) {
        // Asserts exactly one row, then builds row 0 from the adapter, which works without the
        // ListView having laid out its children.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.item_device_user_name)).getText().toString();
    }
}
