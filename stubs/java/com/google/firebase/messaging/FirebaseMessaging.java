// A plain local stand-in for Google's Firebase library class of this name, not the real one.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the topics this install subscribed to.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
