/*
 * Posts a notification that opens NotificationActivity when tapped. From Android O on, it
 * registers a channel and builds with the platform builder; earlier versions use the
 * support-library builder. The system NotificationManager is fetched once and cached for later
 * calls.
 */
package com.teldevio.home.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.teldevio.home.R;
import com.teldevio.home.activity.NotificationActivity;

public class NotificationUtils extends ContextWrapper{

    private NotificationManager manager;
    private Context mContext;
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    public NotificationUtils(Context context){
        super(context);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(){
        // The high importance level makes the notifications able to appear as heads-up alerts.
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every send is fine.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }

    private NotificationManager getManager(){
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content) {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker("Teldevio")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public NotificationCompat.Builder getNotification_25(String title, String content) {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // No channel id is passed, which suits the pre-O path where channels do not exist.
        return new NotificationCompat.Builder(getApplicationContext(), null)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker("Teldevio")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public void sendNotification(String title, String content){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = getChannelNotification(title, content).build();
            // Every notification is posted under the same id, so each new one replaces the one
            // posted before it rather than stacking.
            getManager().notify(R.mipmap.logo, notification);
        } else {
            Notification notification = getNotification_25(title, content).build();
            getManager().notify(R.mipmap.logo, notification);
        }
    }
}
