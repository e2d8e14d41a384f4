/*
 * Robolectric tests of the items in MainActivity's navigation drawer: notification switches,
 * contact list, share, rate, event calendar, web pages, offline handling and the way back to the
 * tabs. setUp marks the install as registered, creates the database, builds and settles
 * MainActivity, and then empties the queue of started activities. A test selects a drawer item
 * through nav, then checks either the fragment in the container or the intent taken from that
 * queue by started(). Because Robolectric only records started activities, the event and web tests
 * launch the intent themselves through Host.launch to inspect the page.
 */
package com.jalvovik.apartment;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.fragment.FragmentContactUs;
import com.jalvovik.apartment.fragment.FragmentManageNotifications;
import com.jalvovik.apartment.fragment.TabFragment;
import com.jalvovik.apartment.utils.ContactList;
import com.jalvovik.apartment.utils.PrepareContactList;
import com.jalvovik.apartment.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Application app;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, true)
                .putBoolean(QuickstartSharedPreferences.DATABASE_CREATED, true).commit();
        // Opening a writable database makes DBHelper create its tables before the activity reads
        // them.
        DBHelper.getInstance(app).getWritableDatabase();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The loop empties the queue of activities started during startup, so started() in a test
        // returns only intents caused by that test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private void nav(int id) {
        NavigationView navView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navView.getMenu().findItem(id));
        // Idling the main looper runs the fragment transaction and any work the item posted, so
        // its result can be checked straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shown() {
        // The fragment now in the container view, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Intent started() {
        // Takes the next started activity off the queue, so each call returns a different intent,
        // and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private ExpandableListView contacts() {
        nav(R.id.nav_contact_us);
        assertTrue(shown() instanceof FragmentContactUs);
        return (ExpandableListView) activity.findViewById(R.id.elvContactUs);
    }

    /**
     * The list's flat position depends on which groups are expanded, so the group is expanded
     * first; with group 0 open, child 0 sits at flat row 1 right under its header at row 0.
     */
    private void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // No row view is passed, and the child index is given as the row id.
        list.performItemClick(null, flat, child);
    }

    /**
     * The tab state: a single back-stack entry, a TabFragment in the container, the drawer
     * unlocked and the app name as title.
     */
    private void assertTabs() {
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown() instanceof TabFragment);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void manageNotificationsLoadsWritesAndIsHonoured() throws Exception {
        // Only two keys are stored, so the other two switches show their defaults; loaded encodes
        // the expected start states: blog off, blog sound off, message on, message sound on.
        prefs.edit().putBoolean("blogMsgNotification", false).putBoolean("msgNotificationSound", true).commit();
        nav(R.id.nav_manage_notifications);
        assertTrue(shown() instanceof FragmentManageNotifications);
        int[] ids = {R.id.blogNotifSwitch, R.id.blogNotifSwitchSound, R.id.messageNotifSwitch, R.id.messageNotifSwitchSound};
        String[] keys = {"blogMsgNotification", "blogMsgNotificationSound", "msgNotification", "msgNotificationSound"};
        boolean[] loaded = {false, false, true, true};
        // Each switch must show its loaded state, flip when clicked, and store the flipped value;
        // the default passed to getBoolean is the old value, so the check fails if the click wrote
        // nothing.
        for (int i = 0; i < 4; i++) {
            SwitchCompat s = (SwitchCompat) activity.findViewById(ids[i]);
            assertEquals(keys[i], loaded[i], s.isChecked());
            s.performClick();
            assertEquals(keys[i], !loaded[i], s.isChecked());
            assertEquals(keys[i], !loaded[i], prefs.getBoolean(keys[i], loaded[i]));
        }
        // The loop has turned message notifications off, and the test expects this call to post no
        // notification, so the switches written above must be read when notifying.
        Utility.sendNotification("Water off at noon", "Jalvovik Apartment", app, 9999, 42, "");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void contactUsMailsCallsAndComesBackAfterTheCall() throws Exception {
        ExpandableListView list = contacts();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The adapter's groups must be the prepared contacts, with their names in the same order.
        List<ContactList> expected = PrepareContactList.prepareContactList();
        assertEquals(expected.size(), adapter.getGroupCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getContactName(), adapter.getGroup(i));
        }
        // In group 0, child 0 is the e-mail row, which sends a mailto intent, and child 1 is the
        // phone row, which places a call.
        clickChild(list, 0, 0);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + expected.get(0).getContactEmail(), mail.getDataString());
        clickChild(list, 0, 1);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + expected.get(0).getContactPhone(), call.getData().toString());
        // The call state goes off-hook and then back to idle, as when a call ends; the app reacts
        // by starting its launch activity with CLEAR_TOP.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent back = started();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), back.getComponent());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void contactWithoutEmailHasOneChildThatCalls() throws Exception {
        ExpandableListView list = contacts();
        // Group 2 has no e-mail, so its only child is the phone row, and clicking it places the
        // call.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(2));
        clickChild(list, 2, 0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PrepareContactList.prepareContactList().get(2).getContactPhone(),
                call.getData().toString());
    }

    @Test
    public void shareAndRate() throws Exception {
        // Share wraps an ACTION_SEND in a chooser, and its text carries the share string together
        // with the package name.
        nav(R.id.nav_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(app.getString(R.string.share_text_for_app)));
        assertTrue(text, text.contains("com.jalvovik.apartment"));
        // Rate opens the store page named by the package id.
        nav(R.id.nav_rate);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jalvovik.apartment", rate.getDataString());
    }

    @Test
    public void eventCalendarShowsTheBundledPage() throws Exception {
        nav(R.id.nav_event);
        Intent intent = started();
        // The extra SubleveName holds the title that the OpenWebsite page shows.
        assertEquals("Event Calendar", intent.getStringExtra("SubleveName"));
        OpenWebsite page = Host.launch(intent);
        WebView web = (WebView) page.findViewById(R.id.WvOpenWebsite);
        // The calendar page is loaded as data rather than from a URL: header, body and footer
        // strings joined in that order.
        String html = app.getString(R.string.event_calendar_header) + app.getString(R.string.event_calendar)
                + app.getString(R.string.event_calendar_footer);
        assertEquals(html, shadowOf(web).getLastLoadData().data);
        assertEquals("Event Calendar", page.getTitle().toString());
    }

    @Test
    public void webPagesOpenTheirAddress() throws Exception {
        int[] items = {R.id.nav_facebook, R.id.nav_twitter, R.id.nav_website, R.id.nav_linkedIn};
        String[] urls = {"https://www.facebook.com/examplepage", "https://twitter.com/examplepage",
                "https://community-site.example/", "https://www.linkedin.com/company/examplepage"};
        // Each item starts OpenWebsite with its address in Website_address, and launching that
        // intent makes the WebView load exactly that address.
        for (int i = 0; i < items.length; i++) {
            nav(items[i]);
            Intent intent = started();
            assertEquals(OpenWebsite.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("Website_address"));
            OpenWebsite page = Host.launch(intent);
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.WvOpenWebsite)).getLastLoadedUrl());
        }
    }

    @Test
    public void noNetworkShowsToastAndStartsNothing() throws Exception {
        // With the active network disconnected, each of these items must show the toast and start
        // no activity; the toast is reset first so the text checked comes from that item.
        Host.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        int[] items = {R.id.nav_event, R.id.nav_facebook, R.id.nav_twitter, R.id.nav_website, R.id.nav_linkedIn};
        for (int item : items) {
            ShadowToast.reset();
            nav(item);
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
            assertNull(started());
        }
    }

    @Test
    public void backArrowAndBackReturnToTheTabs() throws Exception {
        contacts();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found as the ImageButton child that has a click
        // listener, and clicking it acts as the back arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && child.hasOnClickListeners()) {
                child.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs();
        // Device back from another drawer screen must also return to the same tab state.
        nav(R.id.nav_manage_notifications);
        assertFalse(shown() instanceof TabFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs();
    }
}
