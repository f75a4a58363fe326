// Stand-in for App Indexing's AppIndexApi: keeps the actions started and not yet ended through a connected client; it reports to no service.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {
    private final List<String> mStarted = new ArrayList<>();

    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) {
            mStarted.add(keyOf(action));
        }
    }

    public void end(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) {
            mStarted.remove(keyOf(action));
        }
    }

    public List<String> getStarted() {
        return mStarted;
    }

    // Actions are rebuilt for each call, so they are matched by type and page.
    private static String keyOf(Action action) {
        Thing object = action.getObject();
        return action.getType() + " " + (object == null ? "" : object.getName() + " " + object.getUrl());
    }
}
