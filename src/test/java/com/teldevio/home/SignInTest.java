package com.teldevio.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.teldevio.home.activity.AboutActivity;
import com.teldevio.home.activity.CorpHomeActivity;
import com.teldevio.home.activity.CreateAccountActivity;
import com.teldevio.home.activity.DeviceGroupListActivity;
import com.teldevio.home.activity.ForgotPasswordActivity;
import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.WelcomeActivity;
import com.teldevio.home.fragment.CommunityFragment;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.fragment.SettingsFragment;
import com.teldevio.home.serverAPI.ServerConnection;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.CloudAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: sign in, the hidden server dialog, a new account, a forgotten password, the tabs and the session check. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignInBase {

    /** An account whose login is not stored, so the app opens at sign in. */
    private LoginActivity signInScreen() throws Exception {
        // storeLogin saves the login flag "0"; saving "-1" right after replaces it, so the
        // launched app finds no stored sign-in and opens LoginActivity.
        storeLogin("annie", "secret1", null);
        ServerConnection.UserPF.saveLogin("-1");
        Activity login = Phone.launch(300);
        assertEquals(LoginActivity.class, login.getClass());
        return (LoginActivity) login;
    }

    /**
     * Joins all the texts Phone.texts gathers under the dialog's window into one string, so a test
     * can look for a message wherever the dialog places it.
     */
    private static String dialogTexts(Dialog dialog) {
        return Phone.texts(dialog.getWindow().getDecorView(), new ArrayList<>()).toString();
    }

    @Test
    public void signInRefusesEmptyFieldsAndAnOldVersionAndOffersANewOne() throws Exception {
        // Each refused press leaves its own toast: first for the empty name, then, once a name is
        // typed, for the missing password.
        LoginActivity login = signInScreen();
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.toastUtilLoginNameUnableEmpty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_user, "annie");
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.toastUtilLoginNeedPassword), ShadowToast.getTextOfLatestToast());

        // A minVersion above the app's version makes the cloud refuse the login. The test waits
        // for the out-of-date alert and presses its positive button, which must start a market
        // intent for this package's id.
        standIns.cloud.minVersion = "2.0";
        type(login, R.id.login_pass, "secret1");
        click(login, R.id.login_button);
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && login.getString(R.string.toastUtilLoginAppOutOfDate).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        blocked.dismiss();

        // With minVersion back at 1.0 and latestVersion at 2.0, the login goes through but offers
        // an update. The negative button declines it, so the app goes on to MainActivity and the
        // login flag reads "0" again.
        standIns.cloud.minVersion = "1.0";
        standIns.cloud.latestVersion = "2.0";
        click(login, R.id.login_button);
        assertTrue(Phone.waitFor(() -> login.getString(R.string.loginFoundNewVersion).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(MainActivity.class);
        assertEquals("0", ServerConnection.UserPF.readLogin());
    }

    @Test
    public void eighthTapOnTheLogoSetsTheServer() throws Exception {
        // The cloud's host and port are saved before the API domain is broken below, so the dialog
        // can be given them later.
        String host = SpriteConfig.web;
        String port = SpriteConfig.httpPort;
        LoginActivity login = signInScreen();
        // Binding to port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there. The API domain now points nowhere, so only a server entered in the
        // dialog can make the login below work.
        try (ServerSocket closed = new ServerSocket(0)) {
            SpriteConfig.apiDomain = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        // Lets ten seconds of delayed main-looper work run before the logo taps start.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Seven taps must open no dialog; the assertion after them and the tap that follows show
        // that the dialog appears on the eighth tap only.
        for (int i = 0; i < 7; i++) click(login, R.id.teldevio_logo);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(login, R.id.teldevio_logo);

        // After the dialog takes the saved host and port and OK is pressed, debug_server is on. A
        // login with the typed fields then reaches MainActivity, showing that the dialog's server
        // replaced the unreachable apiDomain.
        AlertDialog server = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) server.findViewById(R.id.change_server_editText)).setText(host);
        ((EditText) server.findViewById(R.id.server_port_editText)).setText(port);
        server.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpriteConfig.debug_server);

        type(login, R.id.login_user, "annie");
        type(login, R.id.login_pass, "secret1");
        click(login, R.id.login_button);
        next(MainActivity.class);
    }

    @Test
    public void createAccountChecksItsFieldsAndSignsIn() throws Exception {
        LoginActivity login = signInScreen();
        click(login, R.id.login_create);
        CreateAccountActivity create = next(CreateAccountActivity.class);
        type(create, R.id.create_user, "bob");
        click(create, R.id.create_button);
        // "bob" has three letters, one short of the four that the toast asks for.
        assertEquals("The user name must be at least 4 characters.", ShadowToast.getTextOfLatestToast());
        type(create, R.id.create_user, "annie");
        type(create, R.id.create_email1, "bobby@example.com");
        type(create, R.id.create_email2, "bob@example.com");
        click(create, R.id.create_button);
        // With the name long enough, the two differing email fields give the mismatch toast.
        assertEquals(create.getString(R.string.registerEmailDiff), ShadowToast.getTextOfLatestToast());
        type(create, R.id.create_email2, "bobby@example.com");
        type(create, R.id.creat_password1, "secret2");
        type(create, R.id.creat_password2, "secret3");
        click(create, R.id.create_button);
        assertEquals(create.getString(R.string.registerPasswordDiff), ShadowToast.getTextOfLatestToast());

        type(create, R.id.creat_password2, "secret2");
        click(create, R.id.create_button);
        // "annie" was already made by signInScreen, so the cloud's error text is expected in a
        // dialog, not in a toast.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts(ShadowDialog.getLatestDialog()).contains("Name has already been taken")));

        type(create, R.id.create_user, "bobby");
        // An address with a plus sign and a long top-level domain is accepted. The signup goes on
        // through WelcomeActivity to MainActivity, and the stored name becomes the new one.
        type(create, R.id.create_email1, "bobby+garden@example.photography");
        type(create, R.id.create_email2, "bobby+garden@example.photography");
        click(create, R.id.create_button);
        next(WelcomeActivity.class);
        next(MainActivity.class);
        assertEquals("bobby", ServerConnection.UserPF.readName());
    }

    @Test
    public void forgotPasswordSendsTheResetForTheTypedName() throws Exception {
        LoginActivity login = signInScreen();
        type(login, R.id.login_user, "annie");
        click(login, R.id.login_forgot);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        // The name typed on the sign-in screen is carried into the field of the forgot-password
        // screen.
        assertEquals("annie", text(forgot, R.id.name_email));

        click(forgot, R.id.email_psw);
        // The reset for "annie" succeeds. "nobody" has no account, and the cloud's message for
        // that case comes back as a toast.
        assertTrue(Phone.waitFor(() -> forgot.getString(R.string.resetPasswordSuccess).equals(ShadowToast.getTextOfLatestToast())));
        type(forgot, R.id.name_email, "nobody");
        click(forgot, R.id.email_psw);
        assertTrue(Phone.waitFor(() -> "No account with this name or email".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void mainTabsShowTheirPagesAndBackTwiceLeaves() throws Exception {
        // The login is stored with no device. In the loop, pages and titles pair up by index, and
        // each tab tap must leave exactly one visible fragment: the one for that title.
        storeLogin("ann", "secret1", null);
        MainActivity main = (MainActivity) Phone.launch(300);
        Class<?>[] pages = {ScheduleFragment.class, CommunityFragment.class, SettingsFragment.class};
        String[] titles = {"Schedule", "Community", "Settings"};
        for (int i = 0; i < pages.length; i++) {
            tab(main, R.id.bottom_bar, titles[i]);
            List<Class<?>> visible = new ArrayList<>();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) visible.add(f.getClass());
            }
            assertEquals(Collections.singletonList(pages[i]), visible);
        }

        // The first back press only shows the press-again toast and keeps the activity; the second
        // press finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toastUtilMainClickAgainToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void corporationOpensAGroupsHome() throws Exception {
        // The account gets a Sprite-6 controller, and the cloud then gives it the CORPORATION
        // role, so the launch opens the group list instead of MainActivity. The test waits until
        // the list holds one row and taps it.
        storeLogin("acme", "secret2", "Sprite-6");
        CloudAdmin.setRole(standIns.cloud, "acme", "CORPORATION");
        DeviceGroupListActivity groups = (DeviceGroupListActivity) Phone.launch(500);
        ListView list = groups.findViewById(R.id.group_list);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));

        CorpHomeActivity home = next(CorpHomeActivity.class);
        // The corporation home's bar has three tabs, without the Discover and Community tabs that
        // StartTest finds on MainActivity's bar.
        assertEquals(List.of("Home", "Schedule", "Settings"), Phone.texts(home.findViewById(R.id.main_bottom_bar), new ArrayList<>()));
        home.onBackPressed();
        // Back from the corporation home must start the group list again, not just close the
        // screen.
        assertEquals(DeviceGroupListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenStartedAfterTheSessionEndedSignsInAgainAndOneBackFromTheBackgroundReloads() throws Exception {
        storeLogin("ann", "secret1", null);
        MainActivity main = (MainActivity) Phone.launch(300);
        Heard heard = new Heard();
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_about);
        next(AboutActivity.class);

        // A made-up process record lets ActivityManager report the app as cached while About
        // stops, and as in the foreground when About restarts. next set shown to About's
        // controller, so pause, stop and restart act on that screen.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        shown.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Heard is registered only around the restart, which must post the load-all message. It is
        // unregistered in finally, so a failed wait leaves no subscriber on the default bus.
        EventBus.getDefault().register(heard);
        try {
            shown.restart();
            assertTrue(Phone.waitFor(() -> heard.messages.contains(app.getString(R.string.intent_need_load_all_view))));
        } finally {
            EventBus.getDefault().unregister(heard);
        }

        // Saving an expiry in the past ends the session. Opening About then sends the app through
        // Welcome to MainActivity, and the stored access token must differ from the one read here,
        // which shows that a new sign-in took place.
        String token = ServerConnection.UserPF.readAccessToken();
        ServerConnection.UserPF.saveExpiresDate("2020-01-01 00:00:00");
        click(main, R.id.setting_about);
        next(AboutActivity.class);
        next(WelcomeActivity.class);
        next(MainActivity.class);
        assertNotEquals(token, ServerConnection.UserPF.readAccessToken());
    }
}
