/*
 * Robolectric tests of the MessageList screen, which shows stored push messages grouped by day.
 * push starts MyFirebaseMessagingService with a message text, system id and sent time, and settle
 * runs the service the way a received push would. The tests render rows through the adapter's
 * getView and check day headers, the unread banner and message text. select checks rows and fires
 * an item of the list's selection action mode, and this drives copy, share and delete. Besides the
 * pushes, the list holds one more message, a welcome row dated today, which the counts and
 * positions below take into account.
 */
package com.jalvovik.apartment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.fcm.MyFirebaseMessagingService;
import com.jalvovik.apartment.pushmessages.MessageList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("registrationComplete", true)
                .putBoolean("databaseCreated", true).commit();
        DBHelper.getInstance(app).getWritableDatabase();
    }

    // Job 7: toolbar item opens the list with day headers and banner; a push refreshes it; back marks read.
    @Test
    public void messagesItemListsByDayAndBackMarksReadAndOpensMain() throws Exception {
        // Two pushes share a fixed day, and the third is exactly one day old in Indian time, so
        // the screen labels it Yesterday.
        push("Gym closed", 21, "2026/01/05 14:00:00");
        push("Pool open", 22, "2026/01/05 15:00:00");
        push("Lift service", 23, ist(System.currentTimeMillis() - 86400000L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        shadowOf(main).clickMenuItem(R.id.jalvovik_messages);
        // The menu click only records the start, so followStartedActivity launches MessageList
        // from that intent.
        MessageList screen = Host.followStartedActivity();
        ListView list = screen.findViewById(R.id.listView);
        // Three pushes plus the welcome row make 4 rows; row 1 shares row 0's day and so has no
        // header, and the banner counts all 4 unread messages on the first row.
        assertEquals(4, list.getAdapter().getCount());
        assertRow(list, 0, "05 Jan, 2026", "4 unread messages", "Gym closed");
        assertRow(list, 1, null, null, "Pool open");
        assertRow(list, 2, "Yesterday", null, "Lift service");
        assertRow(list, 3, "Today", null, "Welcome to Jalvovik Apartment app.");
        // One minute in the future sorts this push last; the count reaching 5 without a relaunch
        // shows that the open screen refreshes on a push.
        push("Meeting at 7", 24, ist(System.currentTimeMillis() + 60000));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Meeting at 7", text(row(list, 4), R.id.TvDisc));
        select(list, R.id.action_menu_copy, 4);
        assertEquals("Meeting at 7", clipboard());
        screen.onBackPressed();
        // Peek leaves the service queued, so the following settle still runs it, marking every
        // message read before MainActivity is started.
        assertEquals("update_db_onBackPress", shadowOf(app).peekNextStartedService().getAction());
        Host.settle();
        assertEquals(0, DBUtility.QueryDBGetNoOfUnreadMsg(app));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // After back the banner counts and marks only the message that came later.
    @Test
    public void unreadBannerAfterBackMarksOnlyNewMessage() throws Exception {
        push("Gym closed", 21, "2026/01/05 14:00:00");
        MessageList screen = Host.launch(new Intent(app, MessageList.class));
        // Unread count 2 is the pushed message plus the welcome row.
        assertRow(screen.findViewById(R.id.listView), 0, "05 Jan, 2026", "2 unread messages", "Gym closed");
        screen.onBackPressed();
        Host.settle();
        assertTrue(screen.isFinishing());
        // Opened directly rather than from the menu, the screen just finishes on back and starts
        // no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        push("Pool open", 22, ist(System.currentTimeMillis() + 60000));
        assertEquals(1, DBUtility.QueryDBGetNoOfUnreadMsg(app));
        ListView list = Host.<MessageList>launch(new Intent(app, MessageList.class)).findViewById(R.id.listView);
        // After the relaunch the older rows are read, so the banner moves to row 2, the only newer
        // message, and counts 1.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.UnReadMsgBox).getVisibility());
        assertEquals("1 unread messages", text(row(list, 2), R.id.UnReadMsgBox));
    }

    // Past 25 messages the first row loads 25 more until all are shown.
    @Test
    public void loadEarlierStopsWhenAllAreLoaded() throws Exception {
        // Fifty pushes with ids 10 to 59 and minutes 10 to 59 of one hour; with the welcome row
        // that makes 51 messages.
        for (int i = 10; i < 60; i++) {
            push("Notice " + i, i, "2026/01/05 10:" + i + ":00");
        }
        ListView list = Host.<MessageList>launch(new Intent(app, MessageList.class)).findViewById(R.id.listView);
        // The load button shows only on row 0.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btnMoreMessages).getVisibility());
        // Each click on row 0's button adds up to 25 older rows: 25, then 50, then the single one
        // left for 51; at 51 the label changes, and that click adds nothing.
        for (int loaded : new int[]{25, 50, 51}) {
            assertEquals(loaded, list.getAdapter().getCount());
            Button more = row(list, 0).findViewById(R.id.btnMoreMessages);
            assertEquals(View.VISIBLE, more.getVisibility());
            assertEquals(loaded < 51 ? " LOAD EARLIER MESSAGES " : " NO EARLIER MESSAGES ", more.getText().toString());
            more.performClick();
            Host.settle();
        }
        assertEquals(51, list.getAdapter().getCount());
        // Row 50 is the last of the 51, and copying it checks that positions reached by loading
        // earlier messages can still be selected.
        String oldest = text(row(list, 50), R.id.TvDisc);
        select(list, R.id.action_menu_copy, 50);
        assertEquals(oldest, clipboard());
    }

    // Checked rows copy to the clipboard, share through a chooser and delete after Yes.
    @Test
    public void longPressSelectionCopiesSharesAndDeletes() throws Exception {
        push("Alpha", 21, "2026/01/05 14:00:00");
        push("Beta", 22, "2026/01/05 15:00:00");
        ListView list = Host.<MessageList>launch(new Intent(app, MessageList.class)).findViewById(R.id.listView);
        select(list, R.id.action_menu_copy, 1);
        assertEquals("Beta", clipboard());
        // The share text holds only Alpha, so the copy action left no row checked.
        select(list, R.id.action_menu_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Alpha\n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Rows 0 and 2 are Alpha and the welcome row, so after Yes only Beta is left, both in the
        // table and in the list.
        select(list, R.id.action_menu_delete, 0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(1, DBUtility.CountnoOfRecordsinMsg(app));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Beta", text(row(list, 0), R.id.TvDisc));
    }

    private static void assertRow(ListView list, int pos, String day, String banner, String text) {
        View row = row(list, pos);
        // A null expected value means the header or banner must be hidden, not just empty.
        assertEquals(day == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.TvDateBox).getVisibility());
        assertEquals(banner == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.UnReadMsgBox).getVisibility());
        if (day != null) assertEquals(day, text(row, R.id.TvDateBox));
        if (banner != null) assertEquals(banner, text(row, R.id.UnReadMsgBox));
        assertEquals(text, text(row, R.id.TvDisc));
    }

    private static View row(ListView list, int pos) {
        // Passing no convertView builds a fresh row for any position, whether or not the list has
        // laid it out.
        return list.getAdapter().getView(pos, null, list);
    }

    private String clipboard() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Each action works on whichever rows are checked when it fires.
     */
    private void select(ListView list, int action, int... positions) throws Exception {
        for (int pos : positions) {
            list.setItemChecked(pos, true);
        }
        // Checking rows starts the list's selection action mode, which AbsListView keeps in a
        // private field; reflection reaches its menu so the item can be fired as a tap would.
        Field f = AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        ((ActionMode) f.get(list)).getMenu().performIdentifierAction(action, 0);
        Host.settle();
    }

    private void push(String text, int id, String sent) throws Exception {
        app.startService(new Intent(app, MyFirebaseMessagingService.class).putExtra("message", text)
                .putExtra("msg_system_id", "" + id).putExtra("datetime_sent", sent));
        Host.settle();
    }

    /**
     * Formats a time in the Asia/Kolkata zone in the datetime_sent layout; times taken relative to
     * now keep the Today and Yesterday headers correct on any run day.
     */
    private static String ist(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return f.format(new Date(time));
    }

    private static String text(View row, int id) {
        // Trimmed so padding spaces around a row's text don't affect comparisons.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
