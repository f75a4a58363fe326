package com.teldevio.home;

import android.app.Activity;

import com.teldevio.home.activity.AccountActivity;
import com.teldevio.home.activity.LoginActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account screen from the settings hub: email, password, reset by mail, unit, language and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SignInBase {

    private AccountActivity openAccount(Activity main) throws Exception {
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_account);
        return next(AccountActivity.class);
    }

    @Test
    public void logOutTakesThePhoneTokenOutOfTheCloud() throws Exception {
        storeLogin("ann", "secret1", null);
        Activity main = Phone.launch(500);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Phone.waitFor(() -> phonesUnchecked().size() == 1));

        click(openAccount(main), R.id.account_logout);
        next(WelcomeActivity.class);

        assertTrue("the phone stays registered", Phone.waitFor(() -> phonesUnchecked().isEmpty()));
        next(LoginActivity.class);
        assertEquals("", com.teldevio.home.serverAPI.ServerConnection.UserPF.readAccessToken());
    }

    private java.util.Set<String> phonesUnchecked() {
        try {
            return phones();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
