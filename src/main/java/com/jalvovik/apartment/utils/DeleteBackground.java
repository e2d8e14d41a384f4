package com.jalvovik.apartment.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.apartment.QuickstartPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;

/**
 * Deletes stored posts: a count of 0 deletes all, otherwise that many newest are kept. A negative
 * count means nothing was chosen and nothing is done.
 */
public class DeleteBackground extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "DeleteBackground";

    private final Context context;
    // kept for the caller's preferences; the count comes through execute
    private final SharedPreferences sharedPreferences;
    private boolean deleted;

    public DeleteBackground(Context context, SharedPreferences sharedPreferences) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    protected Void doInBackground(Integer... counts) {
        Log.d(TAG, "count = " + counts[0]);
        if (counts[0] >= 0) {
            WordPressRssTableUtility.deleteRssPost(context, counts[0]);
            deleted = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!deleted) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(QuickstartPreferences.NEW_POST_MESSAGE));
        Toast.makeText(context, R.string.messages_deleted, Toast.LENGTH_SHORT).show();
    }
}
