package com.teldevio.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.teldevio.home.activity.CustomerServiceActivity;
import com.teldevio.home.fragment.DiscoverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MailApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Support: products, their pages, the user manual, contact by mail, and the weather-data report from Discover. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends SignInBase {

    @Test
    public void weatherDataReportFromDiscoverMailsItsSubject() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Discover");
        Fragment discover = null;
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) discover = f;
        }
        discover.getView().findViewById(R.id.menu_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.oneTime_program).performClick();
        CustomerServiceActivity report = next(CustomerServiceActivity.class);

        type(report, R.id.message_Edit, "No rain fell here yesterday");
        clickText(report.getWindow().getDecorView(), report.getString(R.string.submit));

        assertTrue(Phone.waitFor(() -> !standIns.mail.messages.isEmpty()));
        MailApi.Message mail = standIns.mail.messages.get(0);
        assertEquals("ann " + report.getString(R.string.discoverReportWeatherDataTitle), mail.subject);
        assertTrue(mail.text, mail.text.contains("No rain fell here yesterday"));
    }
}
