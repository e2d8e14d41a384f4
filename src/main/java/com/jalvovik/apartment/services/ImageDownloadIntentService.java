package com.jalvovik.apartment.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the image in the "Imgurl" extra to the files dir under "img" + url with '/' replaced
 * by 'a', the name the adapters read.
 */
public class ImageDownloadIntentService extends IntentService {

    private static final String TAG = "ImageDownloadIntentService";
    private static final int TIMEOUT_MS = 15000;

    public ImageDownloadIntentService() {
        super("ImageDownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String imgUrl = intent != null ? intent.getStringExtra("Imgurl") : null;
        if (imgUrl == null || imgUrl.length() <= 5) {
            Log.d(TAG, "no image url: " + imgUrl);
            return;
        }

        File target = new File(getFilesDir(), "img" + imgUrl.replace('/', 'a'));
        if (target.exists()) {
            Log.d(TAG, "already cached " + target.getName());
            return;
        }

        // Written to a temp file first and renamed, so a half-written image is never read.
        File temp = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection conn = new URL(imgUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) conn).getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "download failed " + status + " " + imgUrl);
                    ((HttpURLConnection) conn).disconnect();
                    return;
                }
            }
            in = conn.getInputStream();
            temp = File.createTempFile("download", ".tmp", getFilesDir());
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (temp.renameTo(target)) {
                temp = null;
                Log.d(TAG, "saved " + target.getName());
            } else {
                Log.d(TAG, "rename failed " + target.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed " + imgUrl + " " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close failed " + e);
            }
            if (temp != null) {
                temp.delete();
            }
        }
    }
}
