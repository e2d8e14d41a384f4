/*
 * An IntentService that registers this device's messaging token with the server. onHandleIntent
 * reads the name, phone, country and otp extras, fetches the current token and branches on otp. On
 * 123456 it replaces the REGISTERED_USER_INFORMATION row, calls ServerUtilities.register and
 * records success in the SENT_TOKEN_TO_SERVER preference. On 789 it updates the stored row if the
 * token changed and calls ServerUtilities.refreshToken, or restarts first registration when no
 * token is stored. The work runs on the service's worker thread inside a lock on TAG, and ends by
 * subscribing to the "global" topic.
 */
package com.jalvovik.apartment.fcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.utils.ServerUtilities;
import com.jalvovik.apartment.utils.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    /**
     * Topics subscribed on each run of onHandleIntent that reaches subscribeTopics.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * Latest token seen by onHandleIntent, readable from other classes. It is set even when null.
     */
    public static String usertoken;
    public static String secrettext;
    SQLiteDatabase newDB;

    public RegistrationIntentService() {
        super(TAG);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "service recieving");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        newDB = dbHelper.getWritableDatabase();
        try {

            // A missing extras bundle throws here, and the outer catch then clears
            // SENT_TOKEN_TO_SERVER.
            String username = (String) intent.getExtras().get("name");
            String userphone = (String) intent.getExtras().get("phone");
            String usercountry = (String) intent.getExtras().get("country");
            String otp = (String) intent.getExtras().get("otp");
            // The lock is the interned TAG string, so any code synchronizing on the same literal
            // shares it.
            synchronized (TAG) {

                String token = FirebaseInstanceId.getInstance().getToken();
                usertoken = token;
                Log.d(TAG, "GCM Registration Token received: " + (usertoken != null));

                // A null or empty token skips all registration, but topics are still subscribed
                // below.
                if (token != null && !token.isEmpty()) {

                    assert otp != null;
                    // A null or non-numeric otp makes parseInt throw, which ends in the outer
                    // catch.
                    int userotp = Integer.parseInt(otp);
                    // 123456 marks first registration, 789 a token refresh
                    if (userotp == 123456) {

                        // Clearing the table first leaves exactly one row after the insert. The
                        // OTP is written as a number literal in the SQL.
                        newDB.delete("REGISTERED_USER_INFORMATION", null, null);
                        newDB.execSQL("INSERT INTO REGISTERED_USER_INFORMATION(FULL_NAME,PHONE_NUMBER,OTP,TOKEN) VALUES(?,?," + userotp + ",?)",
                                new Object[]{String.valueOf(username), String.valueOf(userphone), token.trim()});


                        // Reads the stored row back so the server receives the stored name and
                        // phone. The name column is passed as the emailId parameter.
                        Cursor getRegistrationValues = DBUtility.QueryDBGetRegistrationValues(getApplicationContext());
                        getRegistrationValues.moveToFirst();
                        String emailId = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("FULL_NAME"));
                        String phoneNo = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("PHONE_NUMBER"));
                        getRegistrationValues.close();
                        String MAC_ID = Utility.getMacId(getApplicationContext());

                        boolean result = sendRegistrationToServer(emailId, phoneNo, usercountry, token, MAC_ID, userotp);
                        Log.d(TAG, "result = " + result);
                        if (!result) {

                            // On failure only this phone's row is removed, and the flag records
                            // that the token was not sent.
                            newDB.delete("REGISTERED_USER_INFORMATION", "PHONE_NUMBER = ?", new String[]{String.valueOf(userphone)});
                            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.SENT_TOKEN_TO_SERVER, false).apply();
                        } else {

                            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                            // Runs only after a successful first registration.
                            ServerUtilities.registerCommUpdates(getApplicationContext(), MAC_ID, token, 0, null, null, "123456");
                        }
                    } else if (userotp == 789) {

                        String oldToken = DBUtility.QueryDBGetTokenValue(getApplicationContext());
                        Log.d(TAG, "oldToken present = " + (oldToken != null) + " newToken present = " + (token != null));
                        String MAC_ID = Utility.getMacId(getApplicationContext());
                        if (oldToken != null) {
                            if (!oldToken.equals(token)) {
                                // The UPDATE has no WHERE clause, so it rewrites every row. The
                                // first-registration branch keeps that to one row.
                                newDB.execSQL("UPDATE REGISTERED_USER_INFORMATION SET FULL_NAME = ?, " + "PHONE_NUMBER = ?, OTP = " + userotp + ", " + "TOKEN = ?",
                                        new Object[]{String.valueOf(username), String.valueOf(userphone), token.trim()});
                                Log.d(TAG, "values updated");
                            }

                            // The refresh is sent even when the token is unchanged, using the
                            // intent's name and phone rather than the stored ones.
                            sendRegistrationToServer(username, userphone, usercountry, token, MAC_ID, userotp);
                        } else {

                            // No stored token means there was no prior registration, so it
                            // requests the first-registration path with "123456".
                            SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext(), "123456");
                        }
                    }
                }
                subscribeTopics(token);
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh" + e);
            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    @SuppressLint("LongLogTag")
    private boolean sendRegistrationToServer(String username, String userphone, String usercountry, String token, String macId, int otp) {

        boolean regresult = false;
        secrettext = "YOUR_SECRET_TEXT";
        if (otp == 123456) {

            regresult = ServerUtilities.register(getApplicationContext(), username, userphone, usercountry, token, macId, secrettext);
            Log.d(TAG, "registration 1st time " + regresult);
        } else if (otp == 789) {

            regresult = ServerUtilities.refreshToken(getApplicationContext(), username, userphone, usercountry, token, macId, secrettext);
            Log.d(TAG, "registration token refresh " + regresult);
        }
        Log.d(TAG, "regisration table updated ");
        return regresult;
    }

    /**
     * Only OutOfMemoryError is caught per topic. Other exceptions reach onHandleIntent's catch and
     * stop the loop.
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

            }
        }
    }

}
