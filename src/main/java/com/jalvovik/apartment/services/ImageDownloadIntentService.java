package com.jalvovik.apartment.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the image in the "Imgurl" extra to the files dir under "img" + url with '/' replaced
 * by 'a', the name the adapters read.
 */
public class ImageDownloadIntentService extends IntentService {

    private static final String TAG = "ImageDownloadIntentService";

    public ImageDownloadIntentService() {
        super("ImageDownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String imgUrl = intent.getStringExtra("Imgurl");
        // The adapters treat an address of five characters or fewer as no image.
        if (imgUrl == null || imgUrl.length() <= 5) {
            Log.d(TAG, "no image url: " + imgUrl);
            return;
        }

        File target = new File(getFilesDir(), "img" + imgUrl.replace('/', 'a'));
        if (target.exists()) {
            Log.d(TAG, "already cached " + target.getName());
            return;
        }

        try {
            InputStream in = new URL(imgUrl).openConnection().getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            Log.d(TAG, "saved " + target.getName());
        } catch (IOException e) {
            // A half-written file would be taken for the cached image.
            target.delete();
            Log.e(TAG, "download failed " + imgUrl + " " + e);
        }
    }
}
