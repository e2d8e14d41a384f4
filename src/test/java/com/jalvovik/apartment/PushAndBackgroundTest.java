/*
 * Robolectric tests for push messages, token refresh, refused registration, and the alarm, boot
 * and app-open background work. Each service is started with Host.runService, and Host.settle
 * waits for the work it sets off. setUp keeps the Application, the default preferences, the
 * writable database and the AlarmManager, so tests can seed preferences or rows directly and read
 * them back with SQL. register and push build the intents that the registration and messaging
 * services read, and feedReads counts the feed requests logged by the stub server.
 */
package com.jalvovik.apartment;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.fcm.MyFirebaseInstanceIDService;
import com.jalvovik.apartment.fcm.MyFirebaseMessagingService;
import com.jalvovik.apartment.fcm.RegistrationIntentService;
import com.jalvovik.apartment.services.AlarmService;
import com.jalvovik.apartment.services.ClearMessagesService;
import com.jalvovik.apartment.utils.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndBackgroundTest {
    private Application app;
    private SharedPreferences prefs;
    private SQLiteDatabase db;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The one writable database from DBHelper, used both to seed rows and to query what the
        // services stored.
        db = DBHelper.getInstance(app).getWritableDatabase();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Fills the extras the registration service reads. Passing a null country leaves that extra
     * null, which the server refuses.
     */
    private void register(String country) throws Exception {
        Host.runService(new Intent(app, RegistrationIntentService.class).putExtra("name", "Asha")
                .putExtra("phone", "9876543210").putExtra("country", country).putExtra("otp", "123456"));
        Host.settle();
    }

    /**
     * Sends the message text, its system id as a string and a send time, so tests can find the
     * stored row by MSG_SYSTEM_ID and the notification by that id.
     */
    private void push(int id, String text) throws Exception {
        Host.runService(new Intent(app, MyFirebaseMessagingService.class).putExtra("message", text)
                .putExtra("msg_system_id", String.valueOf(id)).putExtra("datetime_sent", "2026/12/18 10:00:00"));
        Host.settle();
    }

    /**
     * Returns the first column of the first row as a long, for single-value queries such as
     * COUNT(*).
     */
    private long query(String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    private long feedReads() {
        // Counts only exact "GET /feed/" entries, so registration, ping and report requests don't
        // add to the number.
        return StubServer.requests.stream().filter("GET /feed/"::equals).count();
    }

    // Job 8: a push message is stored unread, notified and broadcast as "newCommunityMessage".
    @Test
    public void pushMessageIsStoredNotifiedAndBroadcast() throws Exception {
        // The one-element array lets the anonymous receiver bump a count that the test reads
        // afterwards.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("newCommunityMessage"));
        push(501, "Lift maintenance today");
        // A new message is stored with READ_FLAG 1, the unread state; the alarm test below sets it
        // to 0 to mark the message read.
        assertEquals("Lift maintenance today", DatabaseUtils.stringForQuery(db,
                "SELECT DESCRIPTION FROM MESSAGES WHERE MSG_SYSTEM_ID = 501 AND READ_FLAG = 1", null));
        // The notification id is the message's system id, 501.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(501);
        assertEquals("Lift maintenance today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(1, broadcasts[0]);
    }

    // Job 9: after a registration a token refresh puts the new token in the stored row and at the server.
    @Test
    public void tokenRefreshReachesRowAndServer() throws Exception {
        register("India");
        // The token stored at registration is kept to prove that the refresh replaced it.
        String old = DBUtility.QueryDBGetTokenValue(app);
        Host.runService(new Intent(app, MyFirebaseInstanceIDService.class));
        Host.settle();
        // The token after the refresh must match both the stored row and the server's device entry
        // keyed by the MAC id.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(old, token);
        assertEquals(token, DBUtility.QueryDBGetTokenValue(app));
        assertEquals(token, StubServer.devices.get(Utility.getMacId(app)).get("token"));
    }

    // Rule: a registration the server refuses (no country, 400) removes the row and leaves the token unsent.
    @Test
    public void refusedRegistrationRemovesRow() throws Exception {
        // The flag starts true, so the test can see that a refused registration clears it.
        prefs.edit().putBoolean("sentTokenToServer", true).commit();
        register(null);
        // The request still reaches the server; its refusal is what leaves the devices empty and
        // the table without rows.
        assertTrue(StubServer.requests.contains("POST /api/register"));
        assertTrue(StubServer.devices.isEmpty());
        assertEquals(0, query("SELECT COUNT(*) FROM REGISTERED_USER_INFORMATION"));
        assertFalse(prefs.getBoolean("sentTokenToServer", true));
    }

    // Job 16 and rule: the 8-hourly alarm reads the feed, pings, and reports only read messages.
    @Test
    public void alarmFetchesFeedPingsAndReportsReadMessages() throws Exception {
        register("India");
        push(501, "Read one");
        // Setting READ_FLAG to 0 marks 501 as read, which makes it the one message eligible for
        // the read report.
        db.execSQL("UPDATE MESSAGES SET READ_FLAG = 0 WHERE MSG_SYSTEM_ID = 501");
        // An old dateCheckForAlarm makes the alarm's day check see a new day, so it reads the
        // feed.
        prefs.edit().putBoolean("registrationComplete", true).putString("dateCheckForAlarm", "2000/01/01").commit();
        Host.runService(new Intent(app, AlarmService.class));
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Eight hours is 8 × 3,600,000 = 28,800,000 ms between repeats.
        assertEquals(8 * AlarmManager.INTERVAL_HOUR, scheduled.get(0).getIntervalMs());
        // Firing the PendingIntent directly stands in for the alarm going off.
        scheduled.get(0).operation.send();
        Host.settle();
        assertEquals(1, feedReads());
        assertEquals(4, WordPressRssTableUtility.getRssNumberOfArticles(app));
        assertEquals(Utility.getMacId(app), StubServer.pings.get(0).get("mac_id"));
        assertEquals(Collections.singletonList(501), StubServer.readReportIds);
        // After the report, 501's SERVER_READ_FLAG is 0, while message 11, which is still unread,
        // keeps 1.
        assertEquals(0, query("SELECT SERVER_READ_FLAG FROM MESSAGES WHERE MSG_SYSTEM_ID = 501"));
        assertEquals(1, query("SELECT SERVER_READ_FLAG FROM MESSAGES WHERE MSG_SYSTEM_ID = 11 AND READ_FLAG = 1"));
    }

    // Job 16: after a reboot the boot receiver schedules the alarm again.
    @Test
    public void bootSchedulesAlarmAgain() throws Exception {
        // With alarmManager false, the boot receiver treats the alarm as unset and schedules it
        // again.
        prefs.edit().putBoolean("alarmManager", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    // Job 17: app open clears the notification log and reads the feed once per open on a new day.
    @Test
    public void appOpenClearsLogAndFetchesOncePerOpen() throws Exception {
        push(502, "Hello");
        // The push logged one notification row, which the app-open service must clear.
        assertEquals(1, query("SELECT COUNT(*) FROM NOTIFICATION_STATUS"));
        prefs.edit().putBoolean("registrationComplete", true).putString("dateCheckForAlarm", "2000/01/01").commit();
        Intent open = new Intent(app, ClearMessagesService.class).putExtra("className", "MainActivity");
        // The service runs twice on the same day, but the feed may be read only once, so the
        // second run must skip the fetch.
        Host.runService(open);
        Host.settle();
        Host.runService(open);
        Host.settle();
        assertEquals(0, query("SELECT COUNT(*) FROM NOTIFICATION_STATUS"));
        assertEquals(1, feedReads());
        assertEquals(4, WordPressRssTableUtility.getRssNumberOfArticles(app));
    }
}
