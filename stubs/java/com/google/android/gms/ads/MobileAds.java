// A plain local stand-in for Google's Mobile Ads class of this name, not the real one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * No ads are served here; initialising only writes to the log.
 */
public class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d(TAG, "initialize " + applicationCode);
    }
}
