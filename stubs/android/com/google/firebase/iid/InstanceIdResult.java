// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid): carries the push token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
