/*
 * Service that, when created, initializes the shared server connection with the application
 * context so other code can use it.
 */
package com.teldevio.home.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teldevio.home.serverAPI.ServerConnection;

public class WebService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ServerConnection.initConnection(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
