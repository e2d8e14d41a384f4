/*
 * Handles incoming messages. A data payload is saved as a MESSAGES row, then the launcher badge is
 * set to the unread count and a notification is shown. A notification payload only shows a
 * notification. The data's sent time uses the pattern "yyyy/MM/dd HH:mm:ss". Unless the device
 * zone ID contains "Kolkata", the time is shifted from India time to the device's current offset
 * before it is stored. Every message, whatever its payload, ends with a local
 * "newCommunityMessage" broadcast for in-app receivers.
 */
package com.jalvovik.apartment.fcm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.jalvovik.apartment.MainActivity;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";
    protected MainActivity context;
    private SQLiteDatabase newDB;

    @SuppressLint("LongLogTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getFrom();

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message Data Body ");
            Map<String, String> data = remoteMessage.getData();
            String message = data.get("message");

            String DateTimeSent = data.get("datetime_sent");

            Log.d(TAG, "DateTimeSent" + DateTimeSent);

            TimeZone tz = TimeZone.getDefault();
            Log.d(TAG, "TimeZone" + tz.getID());
            Log.d(TAG, "message " + message);
            // In that zone the sent time is stored exactly as received.
            if(tz.getID().contains("Kolkata")){
                Log.d(TAG, "TimeZoneisrunning");
            }else{
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date myDateTime = null;
                    try {
                        // If parsing fails, myDateTime stays null. cal.setTime then throws, the
                        // outer catch logs it, and the original string is stored unchanged.
                        myDateTime = simpleDateFormat.parse(DateTimeSent);
                        Log.d(TAG, "1myDateTime" + myDateTime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e(TAG, "catch" + e);
                    }

                    // subtract 5 hours and 30 minutes (IST) to get UTC, then add the local offset
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(myDateTime);
                    cal.add(Calendar.HOUR_OF_DAY, -5);
                    cal.add(Calendar.MINUTE, -30);
                    Log.d(TAG, "2myDateTime" + cal.getTime());
                    TimeZone z = Calendar.getInstance().getTimeZone();
                    int offset = z.getRawOffset();
                    Log.d(TAG, "offset" + offset);
                    // Daylight saving is judged for the current moment, not for the message's own
                    // time.
                    if (z.inDaylightTime(new Date())) {
                        offset = offset + z.getDSTSavings(); // will add an hour's worth of milliseconds or whatever the DST_Savings is.
                    }
                    // Integer division keeps the sign in both parts. Example: UTC+2 gives
                    // 7,200,000 ms, which is 2 h and 0 min, so 12:00:00 sent becomes 06:30 and
                    // then 08:30. UTC-3:30 gives -3 h and -30 min.
                    int offsetHrs = offset / 1000 / 60 / 60; // in hours
                    int offsetMins = offset / 1000 / 60 % 60; // in mins
                    cal.add(Calendar.HOUR_OF_DAY, offsetHrs);
                    cal.add(Calendar.MINUTE, offsetMins);
                    Log.d(TAG, "4myDateTime" + cal.getTime());
                    // The result is formatted with the same pattern, so stored times keep the
                    // incoming layout.
                    DateTimeSent = simpleDateFormat.format(cal.getTime());
                    Log.d(TAG, "ChangedDateTimeSent" + DateTimeSent);
                }
                catch(Exception e){
                    Log.d(TAG, "Catchblock" + e);
                }

            }
            String MsgSystemId = data.get("msg_system_id");

            DBHelper dbHelper = DBHelper.getInstance(MyFirebaseMessagingService.this);
            newDB = dbHelper.getWritableDatabase();
            try {
                String q = "INSERT INTO MESSAGES(MSG_SYSTEM_ID,DESCRIPTION,DATETIME_SENT) VALUES(?,?,?)";
                Log.d(TAG, "querycomm" + q);
                // A failed insert is only logged; the badge and notification below still run.
                newDB.execSQL(q, new Object[]{MsgSystemId, String.valueOf(message), String.valueOf(DateTimeSent)});
            } catch (Exception e) {
                Log.d(TAG, "querycomm" + e);
            }
            int CountTotalUnread = DBUtility.QueryDBGetNoOfUnreadMsg(getApplicationContext());
            ShortcutBadger.applyCount(getApplicationContext(), CountTotalUnread);
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric
            // msg_system_id, and nothing here catches it.
            Utility.sendNotification(String.valueOf(Html.fromHtml(message)), getApplicationContext().getResources().getString(R.string.app_name), getApplicationContext(), 9999, Integer.parseInt(MsgSystemId), "");

            Log.d(TAG, "CommmunityGCM");
        }

        // A message with both payloads produces two notifications, one from each branch.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Utility.sendNotification(String.valueOf(Html.fromHtml(remoteMessage.getNotification().getBody())), getApplicationContext().getResources().getString(R.string.app_name), getApplicationContext(), 9999, 123456, "");
        }

        Intent newCommunityMessageIntent = new Intent("newCommunityMessage");
        LocalBroadcastManager.getInstance(this).sendBroadcast(newCommunityMessageIntent);
    }
}
