/*
 * An IntentService whose handler runs on a worker thread for each queued intent and only writes a
 * debug log entry; it never reads the intent's contents and produces no file.
 */
package com.jalvovik.apartment.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class DrawableImageDownloadIntentService extends IntentService {

    private static final String TAG = "DrwableImageIntentService";

    public DrawableImageDownloadIntentService() {
        super("DrwableImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Log.d("inside_Drawableservice", "saving_File");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("inside_fresco", "saving_File"+e);
        }
    }
}
