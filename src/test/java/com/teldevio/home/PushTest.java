/*
 * Checks the push path of the Firebase messaging service on a phone that is already signed in. A
 * refreshed token is expected to reach the cloud's phone list. An incoming message is expected to
 * post one EventBus event and one notification whose tap opens the notification list. The service
 * is built and driven directly with Robolectric rather than reached by a real push.
 */
package com.teldevio.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.teldevio.home.activity.MainActivity;
import com.teldevio.home.activity.NotificationActivity;
import com.teldevio.home.service.MyFirebaseMessagingService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a new token reaches the cloud; a message is announced and shown as a notification that opens the list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends SignInBase {

    @Test
    public void aNewTokenReachesTheCloud() throws Exception {
        storeLogin("ann", "secret1", null);
        assertEquals(MainActivity.class, Phone.launch(500).getClass());

        // onNewToken is called on a freshly created service, and phones() is then polled until it
        // holds the new token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-refreshed");

        // phones() throws checked exceptions, so the poll rethrows them as AssertionError.
        assertTrue(Phone.waitFor(() -> {
            try {
                return phones().contains("token-refreshed");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void aMessageIsAnnouncedAndItsNotificationOpensTheList() throws Exception {
        storeLogin("ann", "secret1", "Sprite-6");
        assertEquals(MainActivity.class, Phone.launch(500).getClass());
        // Heard is registered only around the push and unregistered in the finally, so it catches
        // just this message's events and no later test's.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            Intent push = new Intent(app, MyFirebaseMessagingService.class)
                    .putExtra("from", "cloud").putExtra("title", "Rain delay").putExtra("body", "Watering skipped");
            // startCommand delivers the intent that carries from, title and body as the pushed
            // message.
            Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
        assertEquals(List.of(app.getString(R.string.key_notify_receive)), heard.messages);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Rain delay", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watering skipped", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is unwrapped to the Intent it fires. That Intent must
        // target NotificationActivity, and launching NotificationActivity with it must fill the
        // list.
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        ListView rows = list.findViewById(R.id.notification_list);
        assertTrue(Phone.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
    }
}
