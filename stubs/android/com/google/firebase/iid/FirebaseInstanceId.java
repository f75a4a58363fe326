// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): the push token is made on the phone and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(UUID.randomUUID().toString().replace("-", ""));
        }
        return instance;
    }

    /**
     * A task that has already succeeded with this phone's token.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(token));
    }
}
