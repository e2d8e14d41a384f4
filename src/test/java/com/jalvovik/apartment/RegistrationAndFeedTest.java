/*
 * Robolectric tests for first start, registration, reading and pruning the feed, the main screen's
 * list and tabs, and exiting. firstStart launches the app's launcher activity, expects it to
 * finish and hand over to GcmActivation, while openMain sets the registration and database flags
 * so MainActivity opens directly. fetchFeed runs the feed reader and waits for it, after which
 * posts() counts the stored articles. The stub feed supplies four posts, and notifications are
 * checked through the NotificationManager shadow.
 */
package com.jalvovik.apartment;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.fragment.TabFragment;
import com.jalvovik.apartment.utils.Utility;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationAndFeedTest {
    private static final String P = "https://news-feed.example/?p=";
    /**
     * Image URL of post 104, whose downloaded copy in the files directory is checked.
     */
    private static final String IMG4 = "https://news-feed.example/images/post4.png";
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private GcmActivation firstStart() throws Exception {
        // On a first start the launcher activity must finish at once; the activity it started is
        // returned as the registration screen.
        Activity main = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(main.isFinishing());
        return Host.followStartedActivity();
    }

    private void fetchFeed() throws Exception {
        new GetRssFeedsURL().execute(app);
        Host.settle();
    }

    private MainActivity openMain() throws Exception {
        // Opens the database before the flags are written, so its tables exist when MainActivity
        // queries them.
        DBHelper.getInstance(app).getWritableDatabase();
        prefs.edit().putBoolean("registrationComplete", true).putBoolean("databaseCreated", true).commit();
        return Host.launch(new Intent(app, MainActivity.class));
    }

    private String nextActivity() {
        // getNextStartedActivity consumes the intent, so each call returns the next one that was
        // started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private int posts() {
        return WordPressRssTableUtility.getRssNumberOfArticles(app);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Job 1: launcher -> registration screen registers the device, reads the feed, opens the main screen.
    @Test
    public void firstStartRegistersAndOpensMainScreen() throws Exception {
        GcmActivation reg = firstStart();
        // The wait covers the start delay, the token upload, the topic subscription and the feed
        // read, all before the main screen opens.
        Host.passTime(10);
        assertTrue(reg.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, DBUtility.QueryDBGetTokenValue(app));
        assertEquals(token, StubServer.devices.get(Utility.getMacId(app)).get("token"));
        // Exactly one subscription must reach the server.
        assertEquals(1, StubServer.subscriptions.size());
        assertTrue(prefs.getBoolean("sentTokenToServer", false) && prefs.getBoolean("registrationComplete", false));
        assertEquals(4, posts());
    }

    // Job 1: no network shows the error text and Try Again; Try Again with a network registers, reads the feed and opens the main screen.
    @Test
    public void noNetworkShowsErrorAndTryAgainRetries() throws Exception {
        Host.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        GcmActivation reg = firstStart();
        TextView message = reg.findViewById(R.id.registration_message);
        View retry = reg.findViewById(R.id.tryAgain);
        assertEquals(app.getString(R.string.token_error_message), message.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The toast is shown in addition to the on-screen message and the Try Again button.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        Host.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        retry.performClick();
        // Try Again hides immediately; four more units are then enough for this path to register,
        // read the feed and open the main screen.
        assertEquals(View.GONE, retry.getVisibility());
        Host.passTime(4);
        assertEquals(4, posts());
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                StubServer.devices.get(Utility.getMacId(app)).get("token"));
    }

    // Rule: back during the start delay leaves registration and the main screen alone.
    @Test
    public void backBeforeTheStartDelayStartsNothing() throws Exception {
        ActivityController<GcmActivation> reg = Robolectric.buildActivity(GcmActivation.class).setup();
        reg.get().onBackPressed();
        // The screen is paused, stopped and destroyed after back. Twenty units later nothing may
        // have started and registrationComplete must still be false, so the delayed start has to
        // end with the screen.
        reg.pause().stop().destroy();
        Host.passTime(20);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean("registrationComplete", false));
    }

    // Job 2: the stored posts newest first with title, category, date, author's first word and cached image.
    @Test
    public void mainScreenShowsStoredPostsNewestFirst() throws Exception {
        fetchFeed();
        // The feed is read before the screen opens, so the list is built from the stored posts.
        RecyclerView list = openMain().findViewById(R.id.pagerRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Water supply interruption on Saturday", text(first, R.id.tvTitle));
        assertEquals("Maintenance", text(first, R.id.tvCategory));
        assertEquals("18 Dec, 2026", text(first, R.id.tvDate));
        assertEquals("Site", text(first, R.id.tvAuthor));
        // Only the first word of a two-word author name is shown.
        assertEquals("Priya", text(list.getChildAt(1), R.id.tvAuthor));
        assertEquals("New parking rules for visitors", text(list.getChildAt(2), R.id.tvTitle));
        // Every '/' in the URL becomes 'a', so the file name has no path separators and sits
        // directly in the files directory.
        File cached = new File(app.getFilesDir(), "img" + IMG4.replace('/', 'a'));
        assertTrue(cached.exists());
        String shown = String.valueOf(((SimpleDraweeView) first.findViewById(R.id.ivImage)).getController());
        assertTrue(shown, shown.contains(Uri.fromFile(cached).toString()));
    }

    // Rule: a changed number of categories rebuilds the tabs.
    @Test
    public void changedCategoriesRebuildTheTabs() throws Exception {
        MainActivity main = openMain();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // This broadcast must make MainActivity put a new TabFragment into the container in place
        // of the old fragment.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(QuickstartPreferences.NEW_NO_OF_CATEGORIES));
        Host.settle();
        Fragment rebuilt = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(rebuilt instanceof TabFragment);
        assertNotSame(tabs, rebuilt);
    }

    // Job 3: a feed read stores, notifies, pre-downloads on Wi-Fi and refreshes the open list.
    @Test
    public void newPostsAreStoredNotifiedDownloadedAndListed() throws Exception {
        MainActivity main = openMain();
        // With no stored posts, the list starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.pagerRecyclerView).getVisibility());
        fetchFeed();
        // One more unit lets the open screen refresh its list after the feed read.
        Host.passTime(1);
        assertEquals(4, posts());
        // There is one notification per new post, with the post id as its notification id and the
        // title as its text.
        assertEquals(4, shadowOf(nm).getAllNotifications().size());
        assertEquals("Water supply interruption on Saturday",
                String.valueOf(shadowOf(nm).getNotification(104).extras.getCharSequence("android.text")));
        assertTrue(new File(app.getFilesDir(), "img" + IMG4.replace('/', 'a')).exists());
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Water supply interruption on Saturday", text(list.getChildAt(0), R.id.tvTitle));
    }

    // Rule: a post already stored is neither stored nor notified again.
    @Test
    public void storedPostIsNotStoredOrNotifiedTwice() throws Exception {
        fetchFeed();
        // Clearing the first read's notifications means any notification seen afterwards comes
        // from the second read.
        nm.cancelAll();
        fetchFeed();
        assertEquals(4, posts());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    // Rule: with blog notifications off posts are stored but nothing is posted.
    @Test
    public void blogNotificationsOffPostsNothing() throws Exception {
        // The blogMsgNotification preference turns blog notifications off.
        prefs.edit().putBoolean("blogMsgNotification", false).commit();
        fetchFeed();
        assertEquals(4, posts());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    // Rule: past 25 posts the oldest unbookmarked ones go, bookmarked ones stay.
    @Test
    public void pruningKeepsBookmarkedPosts() throws Exception {
        fetchFeed();
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", P + 101);
        // Locale.US keeps the day and month names English in the RSS pubDate form, with a fixed
        // time of day.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy '10:00:00 +0000'", Locale.US);
        StringBuilder feed = new StringBuilder("<rss><channel>");
        // Items 201–230 fall on consecutive days of one month, all after the first feed's posts.
        for (int i = 1; i <= 30; i++) {
            feed.append("<item><title>T").append(i).append("</title><link>").append(P).append(200 + i)
                    .append("</link><pubDate>").append(f.format(new GregorianCalendar(2027, 0, i).getTime()))
                    .append("</pubDate><dc:creator>A B</dc:creator><category>C</category><post-id>")
                    .append(200 + i).append("</post-id></item>");
        }
        StubServer.setFeed(feed.append("</channel></rss>").toString());
        fetchFeed();
        // Four stored plus thirty new makes 34. The 25 newest unbookmarked posts (206–230) are
        // kept, along with bookmarked post 101, giving 26; posts 201–205 and 104 are removed.
        assertEquals(26, posts());
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfPosturl(app, P + 101));
        assertEquals(0, WordPressRssTableUtility.getRssNumberOfPosturl(app, P + 104));
        assertEquals(0, WordPressRssTableUtility.getRssNumberOfPosturl(app, P + 205));
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfPosturl(app, P + 206));
    }

    // Job 18: back on the main screen resets the open counter and relaunches with EXIT, which finishes.
    @Test
    public void backOnMainScreenExits() throws Exception {
        MainActivity main = openMain();
        // Opening the main screen counts one app open.
        assertEquals(1, prefs.getInt("appOpenCounter", 0));
        main.onBackPressed();
        assertEquals(0, prefs.getInt("appOpenCounter", 1));
        // Back resets the counter and starts an intent with EXIT set to 1; launching that intent
        // must finish at once.
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(1, exit.getIntExtra("EXIT", 0));
        assertTrue(Host.launch(exit).isFinishing());
    }
}
