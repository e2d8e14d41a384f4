/*
 * Reacts to a refreshed instance-ID token by handing the application context and the code "789" to
 * SendTokenOnAppOpen.sendTokenOnAppOpen, the same code RegistrationIntentService branches on.
 */
package com.jalvovik.apartment.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    String token;
    String userotp;
    String username;
    String userphone;
    String usercountry;

    @Override
    public void onTokenRefresh() {
        userotp = "789";
        SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext(), userotp);
        Log.d(TAG, "token refresh called");
    }
}
