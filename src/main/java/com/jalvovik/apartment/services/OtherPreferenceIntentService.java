package com.jalvovik.apartment.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.utils.ServerUtilities;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * "Send_Feedback_Message" sends the feedback and stores the result under "feedbackSent";
 * "update_db_onBackPress" marks all messages read and clears the launcher badge.
 */
public class OtherPreferenceIntentService extends IntentService {

    private static final String TAG = "OtherPreferenceIntentService";

    public OtherPreferenceIntentService() {
        super("OtherPreferenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "action = " + action);

        if ("Send_Feedback_Message".equals(action)) {
            String messageBody = intent.getStringExtra("messageBody");
            String name = intent.getStringExtra("name");
            boolean result = ServerUtilities.sendFeedback(getApplicationContext(), name, messageBody);
            Log.d(TAG, "feedback sent = " + result);
            // commit, so SendMessage's delayed read sees the value
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putBoolean(QuickstartSharedPreferences.FEEDBACK_SENT, result).commit();

        } else if ("update_db_onBackPress".equals(action)) {
            // READ_FLAG 0 is read; the read report picks these rows up
            SQLiteDatabase newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
            newDB.execSQL("UPDATE MESSAGES SET READ_FLAG = 0 WHERE READ_FLAG = 1");
            ShortcutBadger.removeCount(getApplicationContext());
        }
    }
}
