/*
 * Handles background work on the IntentService worker thread, choosing a branch by the className
 * extra. The MainActivity branch clears the NOTIFICATION_STATUS table once the database exists.
 * While APP_OPEN_COUNTER is 0, it also starts an RSS fetch if the stored check date differs from
 * today. The AlarmService branch stamps today's date and fetches RSS when online. It then pings
 * the server with app and OS versions and reports the locally stored message system ids as read.
 * Both branches share the DATE_CHECK_FOR_ALARM preference and do their work only after
 * registration is complete.
 */
package com.jalvovik.apartment.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.utils.ServerUtilities;
import com.jalvovik.apartment.utils.Utility;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearMessagesService extends IntentService {

    private static final String TAG = "ClearMessagesService";

    public ClearMessagesService() {
        super("ClearMessagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String className = intent.getStringExtra("className");

        Log.d(TAG, "className = " + className);

        SQLiteDatabase newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both flags read as false when unset, which skips the related work below.
        boolean databaseCreationResult = sharedPreferences.getBoolean(QuickstartSharedPreferences.DATABASE_CREATED, false);
        boolean registrationResult = sharedPreferences.getBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, false);

        Calendar cal = Calendar.getInstance();
        // Dates are compared as yyyy/MM/dd strings, so every check below works per calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        if (className.equals("MainActivity")) {

            if (databaseCreationResult) {
                // Deletes every row of the table on each MainActivity request while the database
                // flag is set.
                newDB.execSQL("delete from " + "NOTIFICATION_STATUS");
            }

            if (registrationResult) {
                try {
                    int appOpenCounter = sharedPreferences.getInt(QuickstartSharedPreferences.APP_OPEN_COUNTER, 0);
                    Log.d(TAG, "appOpenCounter " + appOpenCounter);

                    if (appOpenCounter == 0) {

                        // The counter is set to 1 before the date check, so while it stays 1 later
                        // MainActivity requests skip this whole block.
                        sharedPreferences.edit().putInt(QuickstartSharedPreferences.APP_OPEN_COUNTER, 1).apply();

                        Date date = cal.getTime();
                        String currentDate = dateFormat.format(date);
                        String oldDate = sharedPreferences.getString(QuickstartSharedPreferences.DATE_CHECK_FOR_ALARM, null);

                        Log.d(TAG, "oldDate = " + oldDate + " currentDate = " + currentDate);

                        // A stored date from another day triggers the fetch, and this branch
                        // leaves that stored date unchanged. With no stored date, today is
                        // recorded and nothing is fetched.
                        if (oldDate != null) {
                            if (!oldDate.equals(currentDate)) {
                                Log.d(TAG, "inside if main");

                                boolean internetConnectionResult = Utility.isConnectingToInternet(getBaseContext());

                                if (internetConnectionResult) {
                                    synchronized (TAG) {
                                        new GetRssFeedsURL().execute(getApplicationContext());
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "inside else main");
                            sharedPreferences.edit().putString(QuickstartSharedPreferences.DATE_CHECK_FOR_ALARM, currentDate).apply();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);
                }
            }
        }

        if (className.equals("AlarmService")) {
            if (registrationResult) {
                Date currentDate = cal.getTime();
                String currentDateTime = dateFormat.format(currentDate);
                String oldDateTime = sharedPreferences.getString(QuickstartSharedPreferences.DATE_CHECK_FOR_ALARM, null);

                Log.d(TAG, "oldDateTime = " + oldDateTime + " currentDateTime = " + currentDateTime);

                if (oldDateTime != null) {
                    // Unlike the MainActivity branch, the stored date is overwritten before
                    // fetching, so it follows the latest alarm run.
                    sharedPreferences.edit().putString(QuickstartSharedPreferences.DATE_CHECK_FOR_ALARM, currentDateTime).apply();

                    boolean internetConnectionResult = Utility.isConnectingToInternet(getBaseContext());

                    if (internetConnectionResult) {
                        synchronized (TAG) {
                            new GetRssFeedsURL().execute(getApplicationContext());
                        }
                    }
                } else {
                    Log.d(TAG, "inside else alarm");
                    sharedPreferences.edit().putString(QuickstartSharedPreferences.DATE_CHECK_FOR_ALARM, currentDateTime).apply();
                }

                // If the lookup fails, appVersion stays null and the ping is still sent.
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String appVersion = null;
                if (pInfo != null) {
                    appVersion = pInfo.versionName;
                }

                int androidAPILevel = Build.VERSION.SDK_INT;
                String androidVersion = Build.VERSION.RELEASE;
                // Gives a string of the form "Android : <release> [API - <level>]".
                String OSVersion = "Android : "+ androidVersion + " ["+"API - "+ androidAPILevel + "]";

                Log.d(TAG, "OSVersion = "+ OSVersion + " appVersion = " + appVersion);

                ServerUtilities.appPingToServer(getApplicationContext(), Utility.getMacId(getApplicationContext()), appVersion, OSVersion);

                // Every id, zero included, joins the comma-separated list used to update read
                // flags, while only nonzero ids become JSON entries. For ids 12, 0, 15 the list is
                // "12, 0, 15" and the array holds two objects.
                String messageSystemIds = "";
                int i, msgSysId;

                JSONObject obj, readReportJsonArrayObject;
                JSONArray dataJsonArray;
                boolean jsonReadResult = false;

                // send update message system id's to server

                int categoryID = 9999;

                Cursor getMsgSysId = DBUtility.QueryDBGetMsgSysId(getApplicationContext());
                dataJsonArray = new JSONArray();
                readReportJsonArrayObject = new JSONObject();

                // On an empty cursor the loop runs zero times, the array stays empty and nothing
                // is sent.
                getMsgSysId.moveToFirst();

                try {
                    for (i = 0; i < getMsgSysId.getCount(); i++) {

                        msgSysId = getMsgSysId.getInt(getMsgSysId.getColumnIndex("MSG_SYSTEM_ID"));

                        if (messageSystemIds != "")
                            messageSystemIds += ", ";

                        messageSystemIds += msgSysId;

                        if (msgSysId != 0) {
                            obj = new JSONObject();
                            obj.put("Msg_system_Id", msgSysId);
                            obj.put("Category_Id", categoryID);
                            obj.put("MAC_ID", Utility.getMacId(getApplicationContext()));

                            dataJsonArray.put(obj);
                        }

                        getMsgSysId.moveToNext();
                    }

                    // The payload takes the shape {"read_report": [{Msg_system_Id, Category_Id,
                    // MAC_ID}, ...]}. An object without that key is not sent, which leaves
                    // jsonReadResult false.
                    if (dataJsonArray.length() > 0)
                        readReportJsonArrayObject.put("read_report", dataJsonArray);

                    Log.d(TAG, "read_report = " + readReportJsonArrayObject.toString());

                    if (readReportJsonArrayObject.length() > 0)
                        jsonReadResult = ServerUtilities.sendJSONReadReport(getApplicationContext(), readReportJsonArrayObject);

                    if (jsonReadResult) {
                        // Local flags change only after the server accepts the report; a failed or
                        // skipped send leaves them as they were.
                        DBUtility.UpdateServerReadFlag(getApplicationContext(), messageSystemIds);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The close sits outside the try, so the cursor is also closed when building the
                // JSON throws.
                getMsgSysId.close();
            }
        }
    }
}
