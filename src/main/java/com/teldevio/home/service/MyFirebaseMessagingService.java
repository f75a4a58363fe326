/*
 * Receives Firebase Cloud Messaging callbacks: each new registration token is sent to the server
 * through WebAPI.addToken. Each message with a data payload is posted on the default EventBus and
 * shown as a local notification, while a message whose data map is empty is only logged.
 */
package com.teldevio.home.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldevio.home.R;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.utils.NotificationUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The server reply is ignored; a failure is only logged and is not retried.
        sendRegistrationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> payload = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + payload);

            handleNow(payload);
        }
    }

    /**
     * Reads "title" and "body" from the data map; either is null when its key is absent and is
     * passed on as null. The EventBus post happens before the notification is built.
     */
    private void handleNow(Map<String, String> payload) {
        String title = payload.get("title");
        String body = payload.get("body");
        Log.d(TAG, "Message Notification Title:" + title);
        Log.d(TAG, "Message Notification Body: " + body);
        EventBus.getDefault().post(new MessageEvent(getString(R.string.key_notify_receive)));

        NotificationUtils notificationUtils = new NotificationUtils(this);
        notificationUtils.sendNotification(title, body);
    }

    private void sendRegistrationToServer(String tkn) {
        WebAPI.addToken(tkn,
                response -> {},
                error -> Log.e(TAG, "Failed to send registration token to server: " + error)
        );
    }
}
