package com.teldevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.teldevio.home.activity.CustomerServiceActivity;
import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.SubscriptionActivity;
import com.teldevio.home.activity.SupportActivity;
import com.teldevio.home.activity.SupportProductListActivity;
import com.teldevio.home.activity.UserManualActivity;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.fragment.DiscoverFragment;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.NoDoubleClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import standin.CloudAdmin;
import standin.MailApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support: products, their pages, the user manual, contact by mail, and the weather-data report from Discover. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends SignInBase {

    @Test
    public void weatherDataReportFromDiscoverMailsItsSubject() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Discover");
        // DiscoverFragment is picked out of the fragment manager's list. Its add menu opens a
        // dialog, and that dialog's oneTime_program item leads to the report screen.
        Fragment discover = null;
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) discover = f;
        }
        discover.getView().findViewById(R.id.menu_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.oneTime_program).performClick();
        CustomerServiceActivity report = next(CustomerServiceActivity.class);

        type(report, R.id.message_Edit, "No rain fell here yesterday");
        // Submit is found by its text among the shown views, through clickText, not by an id.
        clickText(report.getWindow().getDecorView(), report.getString(R.string.submit));

        assertTrue(Phone.waitFor(() -> !standIns.mail.messages.isEmpty()));
        MailApi.Message mail = standIns.mail.messages.get(0);
        // The subject is the user name, a space, then the weather-data title string.
        assertEquals("ann " + report.getString(R.string.discoverReportWeatherDataTitle), mail.subject);
        assertTrue(mail.text, mail.text.contains("No rain fell here yesterday"));
    }

    /** Opens the support page of the product row from the settings tab. */
    private SupportActivity support(Activity main, int product) throws Exception {
        // product is the view id of a row on the product list; the screen that row starts is
        // returned.
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_support);
        click(next(SupportProductListActivity.class), product);
        return next(SupportActivity.class);
    }

    private static void tap(Activity screen, int id) {
        // Clearing the last click time before each click keeps NoDoubleClickUtils from treating
        // two taps in one test as a double click.
        NoDoubleClickUtils.initLastClickTime();
        click(screen, id);
    }

    @Test
    public void aGroupsSupportPagesFollowTheProductAndCarryTheSignIn() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        // For a Sprite-6 account the whisperer row's support page shows all six rows.
        SupportActivity support = support(Phone.launch(500), R.id.support_item_whisperer);
        for (int row : new int[]{R.id.support_user_manual, R.id.support_installation, R.id.support_video,
                R.id.support_troubleshooting, R.id.support_faq, R.id.support_contact}) {
            assertTrue(support.findViewById(row).isShown());
        }
        tap(support, R.id.support_troubleshooting);
        WebSupportActivity page = next(WebSupportActivity.class);
        WebView web = page.findViewById(R.id.home_web);
        // The page URL is SpriteConfig.domain, then the WHISPERER category, the row's path and
        // lang=en. The stored access token goes along as a Bearer Authorization header. The second
        // tap starts a new WebSupportActivity for faq.
        assertEquals(SpriteConfig.domain + "/support/WHISPERER/troubleshooting?lang=en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer " + ServerConnection.UserPF.readAccessToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        tap(support, R.id.support_faq);
        assertEquals(SpriteConfig.domain + "/support/WHISPERER/faq?lang=en",
                shadowOf(next(WebSupportActivity.class).<WebView>findViewById(R.id.home_web)).getLastLoadedUrl());
    }

    @Test
    public void withoutAGroupSupportMailsAMessageButHasNoTroubleshootingOrFaq() throws Exception {
        storeLogin("ann", "secret1", null);
        // Without a device, the sprite row's page hides troubleshooting and faq.
        SupportActivity support = support(Phone.launch(300), R.id.support_item_sprite);
        assertFalse(support.findViewById(R.id.support_troubleshooting).isShown());
        assertFalse(support.findViewById(R.id.support_faq).isShown());

        tap(support, R.id.support_contact);
        CustomerServiceActivity contact = next(CustomerServiceActivity.class);
        View send = contact.getWindow().getDecorView();
        clickText(send, contact.getString(R.string.submit));
        // Submitting an empty message gives the empty-message toast and no mail; with a message
        // and phone typed, the second submit sends the mail.
        assertEquals(contact.getString(R.string.customerMessageEmpty), ShadowToast.getTextOfLatestToast());
        type(contact, R.id.message_Edit, "The app shows no zones");
        type(contact, R.id.user_phone_number, "5550100");
        clickText(send, contact.getString(R.string.submit));

        assertTrue(Phone.waitFor(() -> !standIns.mail.messages.isEmpty()));
        MailApi.Message mail = standIns.mail.messages.get(0);
        // The subject is the name followed by "General question". The body is JSON: the email is
        // the one storeLogin signed up with, the serial reads "null" for this account without a
        // device, and product_type is the first entry of productList.
        assertEquals("ann General question", mail.subject);
        assertEquals(contact.getString(R.string.mailInfo_customerService_SupportEmail), mail.to);
        JSONObject body = new JSONObject(mail.text.trim());
        assertEquals("The app shows no zones", body.getString("message"));
        assertEquals("5550100", body.getString("phone"));
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("null", body.getString("serial"));
        assertEquals(contact.getResources().getStringArray(R.array.productList)[0], body.getString("product_type"));
        // After the mail is sent, an alert with the received message must appear.
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && contact.getString(R.string.customerMessageReceived)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
    }

    @Test
    public void theManualPagesThroughItsStepsAndBackAfterAnInstallGoesHome() throws Exception {
        storeLogin("ann", "secret1", null);
        SupportActivity support = support(Phone.launch(300), R.id.support_item_sprite);
        tap(support, R.id.support_user_manual);
        UserManualActivity manual = next(UserManualActivity.class);
        ViewPager pager = manual.findViewById(R.id.manual_pager);
        LinearLayout dots = manual.findViewById(R.id.manual_point_ll);
        // The sprite manual has seven pages and seven dots. After moving to page 2, dot 2 is
        // created from the selected drawable and dot 0 from the normal one.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, dots.getChildCount());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.icon_dot_select, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        click(manual, R.id.manual_more);
        Dialog more = ShadowDialog.getLatestDialog();
        String title = ((TextView) pager.getChildAt(2).findViewById(R.id.manual_page_title)).getText().toString();
        // The more dialog is titled with the current page's title.
        assertEquals(title, ((TextView) more.findViewById(R.id.prompt_title)).getText().toString());
        more.dismiss();
        click(manual, R.id.manual_back);
        // Back from a manual opened through support only finishes it and starts no screen.
        assertTrue(manual.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the installer opens the manual of the product just installed
        Intent afterInstall = new Intent(app, UserManualActivity.class).putExtra("from_install", true)
                .putExtra(app.getString(R.string.support_intent_product_category), ProductType.SENSOR.index);
        UserManualActivity sensorManual = Robolectric.buildActivity(UserManualActivity.class, afterInstall).setup().get();
        assertEquals(5, ((ViewPager) sensorManual.findViewById(R.id.manual_pager)).getAdapter().getCount());
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            click(sensorManual, R.id.manual_back);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra(app.getString(R.string.intent_key_back_home), -1));
        assertTrue(heard.messages.contains(app.getString(R.string.intent_key_add_device)));
    }

    @Test
    public void aSubscriptionTurnsRedOncePastAndOpensItsManagePage() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        Instant now = Instant.now();
        // Of the two instants, the one 30 days ahead leaves the next-charge text not red, and the
        // one two days past makes the service-end text red.
        CloudAdmin.setSubscription(standIns.cloud, SERIAL, now.plus(30, ChronoUnit.DAYS), now.minus(2, ChronoUnit.DAYS));
        Activity main = Phone.launch(500);
        tab(main, R.id.bottom_bar, "Settings");
        click(main, R.id.setting_subscribe);
        SubscriptionActivity subscription = next(SubscriptionActivity.class);
        int red = ContextCompat.getColor(app, R.color.cube_holo_red_light);
        assertNotEquals(red, ((TextView) subscription.findViewById(R.id.next_charge_text)).getCurrentTextColor());
        assertEquals(red, ((TextView) subscription.findViewById(R.id.service_end_text)).getCurrentTextColor());

        click(subscription, R.id.linear_manage_subscription);
        // The manage row starts a VIEW intent for the domain's subscription manage page, with
        // User.getId() as the user parameter.
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals(SpriteConfig.domain + "/subscription/manage?user=" + User.getId(), manage.getDataString());
    }
}
