/*
 * Robolectric tests that sign users in through the inherited SignInBase helpers, launch the app
 * and drive its Settings tab and the screens behind it. Row visibility is read as one string of 1s
 * and 0s over ROWS, so each role (owner, shared player, corporation, standalone sensor group) is
 * checked in one assertion, and OWNER_SCREENS pairs index by index with the first rows to check
 * where each row leads. Child screens are built from the intent their caller started, and where a
 * screen answers its caller the result is fed back by hand with receiveResult. Asynchronous cloud
 * calls report into one-element arrays that Phone.waitFor polls.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.activity.AboutActivity;
import com.teldevio.home.activity.AccountActivity;
import com.teldevio.home.activity.AddressActivity;
import com.teldevio.home.activity.ActiveWindowActivity;
import com.teldevio.home.activity.ChangeActivity;
import com.teldevio.home.activity.CommunityActivity;
import com.teldevio.home.activity.EditTextActivity;
import com.teldevio.home.activity.MultiSelectActivity;
import com.teldevio.home.activity.PlantSelectActivity;
import com.teldevio.home.activity.CorpHomeActivity;
import com.teldevio.home.activity.DeviceDetailsActivity;
import com.teldevio.home.activity.DeviceGroupListActivity;
import com.teldevio.home.activity.EmailDetailActivity;
import com.teldevio.home.activity.GroupUserActivity;
import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.ProgramsActivity;
import com.teldevio.home.activity.RegulationActivity;
import com.teldevio.home.activity.RestrictionsActivity;
import com.teldevio.home.activity.SensorsActivity;
import com.teldevio.home.activity.SettingPreferencesActivity;
import com.teldevio.home.activity.SubscriptionActivity;
import com.teldevio.home.activity.SupportProductListActivity;
import com.teldevio.home.activity.UnitActivity;
import com.teldevio.home.activity.WeatherProviderActivity;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.activity.WelcomeActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.view.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudAdmin;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub's rows, and the account screen: email, password, reset by mail, unit, language and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SignInBase {
    /**
     * Settings row ids in the order shownRows writes their digits; the first 15 line up with
     * OWNER_SCREENS, while the last three (garden, plant data, group owner) have no screen there.
     */
    private static final int[] ROWS = {R.id.setting_controller, R.id.setting_location, R.id.setting_weather, R.id.setting_sensor,
            R.id.setting_zones, R.id.setting_program, R.id.setting_restriction, R.id.setting_regulation, R.id.setting_preference,
            R.id.setting_shares, R.id.setting_subscribe, R.id.setting_support, R.id.setting_account, R.id.setting_about,
            R.id.setting_refer, R.id.setting_garden, R.id.setting_plant_data, R.id.setting_group_owner};
    /**
     * Screen each of the first 15 ROWS must start for an owner, matched by index: for example
     * ROWS[14], setting_refer, maps to WebSupportActivity.
     */
    private static final Class<?>[] OWNER_SCREENS = {DeviceDetailsActivity.class, AddressActivity.class,
            WeatherProviderActivity.class, SensorsActivity.class, ZonesActivity.class, ProgramsActivity.class,
            RestrictionsActivity.class, RegulationActivity.class, SettingPreferencesActivity.class, GroupUserActivity.class,
            SubscriptionActivity.class, SupportProductListActivity.class, AccountActivity.class, AboutActivity.class,
            WebSupportActivity.class};

    /**
     * Opens Settings on the bottom bar, taps the account row and returns the AccountActivity that
     * next builds from the intent the tap started.
     */
    private AccountActivity openAccount(Activity main) throws Exception {
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_account);
        return next(AccountActivity.class);
    }

    /** Which of ROWS the settings tab shows, as 1 (shown) and 0. */
    private static String shownRows(Activity screen) {
        StringBuilder shown = new StringBuilder();
        // One digit per row in ROWS order, so the string always has 18 characters; isShown also
        // needs every ancestor visible, so a row inside a hidden section reads 0.
        for (int id : ROWS) shown.append(screen.findViewById(id).isShown() ? 1 : 0);
        return shown.toString();
    }

    @Test
    public void theOwnersRowsEachOpenTheirScreen() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Settings");
        // An owner with a Sprite-6 sees the first 15 rows; garden, plant data and group owner stay
        // hidden.
        assertEquals("111111111111111000", shownRows(main));
        for (int i = 0; i < OWNER_SCREENS.length; i++) {
            // Each tap queues one started intent and getNextStartedActivity takes it off again, so
            // the i-th check sees the screen the i-th row opened.
            click(main, ROWS[i]);
            assertEquals(OWNER_SCREENS[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPlayerAndACorporationSeeFewerRowsAndTheCorporateMenuOpensCommunity() throws Exception {
        storeLogin("pat", "secret3", null);
        storeLogin("ann", "secret1", "Sprite-6");
        // One-element array so the callback lambda can set a flag that the test then polls.
        boolean[] shared = new boolean[1];
        Share share = new Share();
        share.email = "pat@example.com";
        share.relationship = Share.ShareRelationship.PLAYER;
        // The share is sent only from inside login's success callback, so it runs with ann signed
        // in; no error callback is given for either call.
        WebAPI.login("ann", "secret1", "1.0", r -> WebAPI.addShare(share, s -> shared[0] = true, null), null);
        assertTrue(Phone.waitFor(() -> shared[0]));
        keepLogin("pat", "secret3");
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Settings");
        // Reading the digits: a player keeps controller through program, support through refer and
        // the group owner row, but restrictions, regulation, preferences, shares and subscription
        // (positions 7 to 11) read 0.
        assertEquals("111111000001111001", shownRows(main));

        // With ann's role set to CORPORATION, the next launch opens the group list, a
        // DeviceGroupListActivity as the cast below relies on.
        CloudAdmin.setRole(standIns.cloud, "ann", "CORPORATION");
        keepLogin("ann", "secret1");
        Activity corporate = Phone.launch(500);
        ListView groups = corporate.findViewById(R.id.group_list);
        // Waits until the list has loaded exactly one group, ann's, before clicking it.
        assertTrue(Phone.waitFor(() -> groups.getAdapter().getCount() == 1));
        groups.performItemClick(null, 0, groups.getAdapter().getItemId(0));
        CorpHomeActivity home = next(CorpHomeActivity.class);
        // The corporate home has its own bar, main_bottom_bar, not bottom_bar.
        tab(home, R.id.main_bottom_bar, "Settings");
        // Corporate settings show the first 11 rows, controller through subscribe, and none from
        // support onward.
        assertEquals("111111111110000000", shownRows(home));

        // the corporate menu's community page (the first commit's binding wires no view to it)
        ((DeviceGroupListActivity) corporate).showCommunity();
        WebView web = next(CommunityActivity.class).findViewById(R.id.home_web);
        assertEquals(SpriteConfig.domain + "/community", shadowOf(web).getLastLoadedUrl());
        // The page carries the session: its Authorization header is "Bearer " plus the stored
        // access token.
        assertEquals("Bearer " + ServerConnection.UserPF.readAccessToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void aStandaloneSensorsGroupShowsPlantDataAndReminders() throws Exception {
        storeLogin("vic", "secret4", null);
        Sensor sensor = new Sensor();
        sensor.name = "Bed";
        sensor.serial = "WSP0901";
        sensor.model = "WHISPERER-1";
        sensor.version = "1.0";
        // Registers the serial as a SENSOR product with 0 zones, so the addSensor call below has a
        // product to add.
        standIns.addProduct(sensor.serial, sensor.model, "SENSOR", 0);
        boolean[] added = new boolean[1];
        // The error callback turns a failed request into an AssertionError carrying its cause.
        WebAPI.login("vic", "secret4", "1.0", r -> WebAPI.addSensor(sensor, false, s -> added[0] = true, e -> {
            throw new AssertionError(e);
        }), null);
        assertTrue(Phone.waitFor(() -> added[0]));
        keepLogin("vic", "secret4");

        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Settings");
        // With only a sensor, controller, zones, restrictions, preferences, shares, subscription,
        // garden and group owner read 0, while plant data reads 1.
        assertEquals("011101010001111010", shownRows(main));
        // For this group the program row is labelled with the reminders text.
        assertEquals(main.getString(R.string.settingRemindersCell), text(main, R.id.program_text));
        click(main, R.id.setting_plant_data);
        assertEquals(PlantSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountChangesEmailPasswordUnitAndLanguage() throws Exception {
        storeLogin("ann", "secret1", null);
        Activity main = Phone.launch(300);
        AccountActivity account = openAccount(main);
        // Keeps the controller that shown holds right after the account screen opened, so it can
        // be paused and resumed after the child screens return.
        ActivityController<? extends Activity> accountScreen = shown;

        click(account, R.id.account_email_row);
        EmailDetailActivity email = next(EmailDetailActivity.class);
        assertEquals("ann@example.com", text(email, R.id.account_email));
        type(email, R.id.account_email, "ann.b@example.com");
        type(email, R.id.account_email_password, "secret1");
        click(email, R.id.top_right_text);
        // The email screen finishes itself once the change goes through.
        assertTrue(Phone.waitFor(email::isFinishing));
        // Pausing and resuming the account screen makes it show the account again, which the next
        // assertion reads.
        accountScreen.pause().resume();
        assertEquals("ann.b@example.com", text(account, R.id.account_email));

        click(account, R.id.account_password_row);
        ChangeActivity change = next(ChangeActivity.class);
        // Forgot password opens a MaterialDialog; confirming it asks the cloud for a reset mail,
        // answered by the passwordChangeSuccess toast.
        click(change, R.id.forgot_password_button);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Phone.waitFor(() -> change.getString(R.string.passwordChangeSuccess).equals(ShadowToast.getTextOfLatestToast())));
        // The old password, then the new one twice.
        type(change, R.id.account_change_edit1, "secret1");
        type(change, R.id.account_change_edit2, "secret9");
        type(change, R.id.account_change_edit3, "secret9");
        click(change, R.id.top_right_text);
        assertTrue(Phone.waitFor(change::isFinishing));
        // The phone's stored password follows the change.
        assertEquals("secret9", ServerConnection.UserPF.readPassword());
        boolean[] signedIn = new boolean[1];
        // A fresh login with secret9 shows the cloud took the new password too, not only the
        // phone.
        User.login("ann", "secret9", "1.0", r -> signedIn[0] = true, null);
        assertTrue(Phone.waitFor(() -> signedIn[0]));

        click(account, R.id.account_unit_row);
        UnitActivity unit = next(UnitActivity.class);
        click(unit, R.id.unit_setting);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "US");
        click(unit, R.id.top_right_text);
        assertTrue(Phone.waitFor(unit::isFinishing));
        accountScreen.pause().resume();
        assertEquals("US", text(account, R.id.account_unit));

        // heard collects EventBus messages while registered and is compared to exactly one message
        // below.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // finally unregisters heard even when the assertion fails, so it does not stay on the
        // shared default bus.
        try {
            click(account, R.id.account_language_row);
            pick((AlertDialog) ShadowDialog.getLatestDialog(), "Deutsch");
            // List.of equality means picking a language posts exactly one message, the
            // key_change_language string.
            assertEquals(List.of(app.getString(R.string.key_change_language)), heard.messages);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
        // The language change lands asynchronously, so the test polls until the user's lang is DE.
        assertTrue(Phone.waitFor(() -> User.get().lang == User.Language.DE));
    }

    /** Turns the dialog's wheel to item and presses OK. */
    private static void pick(AlertDialog dialog, String item) {
        WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
        // The item is checked before each setSeletion, so the wheel is left where it matched; for
        // example with "US" at position 1: i=0 sets 0, i=1 sets 1, i=2 finds "US" and stops. Only
        // positions 0 to 11 are tried.
        for (int i = 0; i < 12 && !item.equals(wheel.getSeletedItem()); i++) wheel.setSeletion(i);
        // Fails here when the item is not among the first 12 positions.
        assertEquals(item, wheel.getSeletedItem());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the OK click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNameEditorAndTheMonthPickerAnswerTheirCallers() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_controller);
        DeviceDetailsActivity details = next(DeviceDetailsActivity.class);
        click(details, R.id.device_name);
        EditTextActivity editor = next(EditTextActivity.class);
        // The editor opens filled with the current name.
        assertEquals("Garden", text(editor, R.id.edittext));
        // Padded with spaces on both sides to check the trimming below.
        type(editor, R.id.edittext, " Front lawn ");
        click(editor, R.id.top_back);
        assertTrue(editor.isFinishing());
        // Robolectric does not pass a finished screen's result to a screen built this way, so the
        // editor's intent, result code and result intent are handed to details by hand.
        shadowOf(details).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The padded name comes back trimmed.
        assertEquals("Front lawn", text(details, R.id.name_text));

        click(main, R.id.setting_preference);
        Activity preferences = next(SettingPreferencesActivity.class);
        click(preferences, R.id.active_window);
        ActiveWindowActivity window = next(ActiveWindowActivity.class);
        String before = text(window, R.id.window_month_text);
        click(window, R.id.window_months);
        MultiSelectActivity months = next(MultiSelectActivity.class);
        ListView rows = months.findViewById(R.id.setting_list);
        // Clicks the first month row, with a freshly built row view as the clicked view.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        click(months, R.id.top_back);
        assertTrue(months.isFinishing());
        // The picker answers with a boolean[] under intent_key_request_data, one flag per month.
        boolean[] picked = (boolean[]) shadowOf(months).getResultIntent().getSerializableExtra(app.getString(R.string.intent_key_request_data));
        assertEquals(12, picked.length);
        shadowOf(window).receiveResult(months.getIntent(), shadowOf(months).getResultCode(), shadowOf(months).getResultIntent());
        // Toggling a month changes the summary the window screen shows.
        assertFalse(before.equals(text(window, R.id.window_month_text)));
    }

    @Test
    public void aboutShowsTheVersionAndTheCommunityTabCarriesTheSignIn() throws Exception {
        storeLogin("ann", "secret1", null);
        Activity main = Phone.launch(300);
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_about);
        assertEquals("Version 1.0", text(next(AboutActivity.class), R.id.about_version));

        // Read before switching tab: the token the community page must send.
        String bearer = "Bearer " + ServerConnection.UserPF.readAccessToken();
        tab(main, R.id.bottom_bar, "Community");
        WebView page = main.findViewById(R.id.community_web);
        assertEquals(SpriteConfig.domain + "/community", shadowOf(page).getLastLoadedUrl());
        assertEquals(bearer, shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void logOutTakesThePhoneTokenOutOfTheCloud() throws Exception {
        storeLogin("ann", "secret1", null);
        Activity main = Phone.launch(500);
        assertEquals(MainActivity.class, main.getClass());
        // Waits for the app to register this phone, seen as exactly one entry in phones().
        assertTrue(Phone.waitFor(() -> phonesUnchecked().size() == 1));

        click(openAccount(main), R.id.account_logout);
        next(WelcomeActivity.class);

        // The message is shown when the phone's entry is still there after the wait.
        assertTrue("the phone stays registered", Phone.waitFor(() -> phonesUnchecked().isEmpty()));
        next(LoginActivity.class);
        // Logging out leaves an empty access token behind.
        assertEquals("", com.teldevio.home.serverAPI.ServerConnection.UserPF.readAccessToken());
    }

    /**
     * Wraps phones() so the waitFor lambdas can call it without a checked exception; any failure
     * becomes an AssertionError.
     */
    private java.util.Set<String> phonesUnchecked() {
        try {
            return phones();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
