// A plain local stand-in for Google's Firebase library class of this name, not the real one.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Holds this install's token: made once, then the same until FirebaseInstanceIdService renews it.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            refreshToken();
        }
        return token;
    }

    synchronized void refreshToken() {
        token = "local-" + UUID.randomUUID().toString();
    }
}
