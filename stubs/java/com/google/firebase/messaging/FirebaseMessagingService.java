// A plain local stand-in for Google's Firebase library class of this name, not the real one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A start delivers one push: the intent's extras are the message. Extra "from" is the sender,
 * "gcm.notification.body" the notification body and every other String extra the data.
 */
public class FirebaseMessagingService extends Service {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = null;
        String body = null;
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (EXTRA_FROM.equals(key)) {
                    from = value;
                } else if (EXTRA_BODY.equals(key)) {
                    body = value;
                } else if (value != null) {
                    data.put(key, value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data, body));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
