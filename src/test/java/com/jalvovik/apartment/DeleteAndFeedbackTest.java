/*
 * Robolectric tests for deleting stored feed posts and for sending feedback from the SendMessage
 * screen. Each test starts from Host.prepare, which resets the app's singletons and starts the
 * stub server. The deletion tests seed posts from the stub feed and bookmark one of them, then
 * check that the bookmarked post survives. The feedback tests fill both fields and click send,
 * then advance the main looper with Host.passTime so the delayed toast and the server's record can
 * be checked. Host.settle follows every step that starts background work, since AsyncTasks and
 * started services run only when it drains them.
 */
package com.jalvovik.apartment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.utils.DeleteBackground;
import com.jalvovik.apartment.utils.ServerUtilities;
import com.jalvovik.apartment.utils.Utility;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteAndFeedbackTest {

    /**
     * Prefix of a post's address; a post is named by this plus its numeric id, so POST + 101 is
     * the post seedPosts bookmarks.
     */
    private static final String POST = "https://news-feed.example/?p=";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
    }

    // Job 11: drawer item, All, Clear, Yes: unbookmarked posts go, the list is rebuilt.
    @Test
    public void deleteAllPostsKeepsBookmarkAndRefreshesList() throws Exception {
        seedPosts();
        // The activity is built after seeding, so its pager is created from a table that already
        // holds the fetched posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The current adapter is kept so the test can later prove that deletion installed a new
        // adapter instead of reusing this one.
        PagerAdapter shown = pager.getAdapter();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer item opens the delete screen, and settle lets it appear before its views are
        // clicked.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_delete_messages));
        Host.settle();
        main.findViewById(R.id.All_Messages).performClick();
        main.findViewById(R.id.clear).performClick();
        // Clear only raises a confirmation dialog; the positive button starts the deletion, and
        // settle runs it to the end.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Posts deleted", ShadowToast.getTextOfLatestToast());
        // With All chosen, every unbookmarked post is removed, so the one bookmarked post is the
        // only row left.
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfArticles(app));
        assertNotSame(shown, pager.getAdapter());
        // Back leaves the delete screen for the tabs, where the rebuilt list must show just the
        // bookmarked post.
        main.onBackPressed();
        Host.settle();
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        assertEquals(1, list.getChildCount());
        assertEquals("Gym reopening after renovation",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    // A count keeps that many newest posts by POSTED_DATE plus the bookmarked ones.
    @Test
    public void deleteWithCountKeepsNewestAndBookmarks() throws Exception {
        seedPosts();
        // Execute with 2 keeps the two newest posts plus the bookmarked one: 2 + 1 = 3 rows, so
        // post 102 is gone while 103 and 104 remain.
        new DeleteBackground(app, PreferenceManager.getDefaultSharedPreferences(app)).execute(2);
        Host.settle();
        assertEquals(3, WordPressRssTableUtility.getRssNumberOfArticles(app));
        assertEquals(0, WordPressRssTableUtility.getRssNumberOfPosturl(app, POST + 102));
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfPosturl(app, POST + 103));
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfPosturl(app, POST + 104));
    }

    // Job 15: name and message reach the server; the success toast comes after 2 s.
    @Test
    public void sendMessageReachesServerAndToastsSuccess() throws Exception {
        // The device is registered with the stub server first, so the feedback comes from a known
        // mac id; the next test skips this step to get the refusal.
        String mac = Utility.getMacId(app);
        assertTrue(ServerUtilities.register(app, "Asha Rao", "9876543210", "India", "tok", mac, "s"));
        SendMessage screen = send("Asha", "The lift in tower B is noisy");
        // One second in there is still no toast, and after the second one the success toast shows,
        // which pins the delay at two seconds.
        Host.passTime(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        Host.passTime(1);
        assertEquals("Your message has been sent successfully", ShadowToast.getTextOfLatestToast());
        // The stub server records each accepted feedback as a map of its form fields, and this is
        // the first one.
        Map<String, String> got = StubServer.feedback.get(0);
        assertEquals(mac, got.get("mac_id"));
        assertEquals("Asha", got.get("name"));
        assertEquals("The lift in tower B is noisy", got.get("message"));
        // After a successful send the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    // The server refuses an unregistered device; the failure toast follows.
    @Test
    public void feedbackFromUnknownDeviceToastsFailure() throws Exception {
        // Nothing is registered here, so the server rejects the message, records no feedback, and
        // the failure toast appears after the same two seconds.
        send("Asha", "Hello");
        Host.passTime(2);
        assertEquals("Your message has not been sent successfully. Please try again.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.feedback.isEmpty());
    }

    // A blank field is refused with a toast and nothing is sent.
    @Test
    public void emptyFieldIsRefused() throws Exception {
        // A message made only of spaces counts as blank, and the toast is checked at once without
        // passing time.
        SendMessage screen = send("Asha", "   ");
        assertEquals("Please fill all the fields and then click on send", ShadowToast.getTextOfLatestToast());
        // The refused click starts no service and leaves the screen open.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(!screen.isFinishing());
    }

    private void seedPosts() throws Exception {
        // These flags make the app treat the install as registered with its database already
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("registrationComplete", true)
                .putBoolean("databaseCreated", true).commit();
        // GetRssFeedsURL fetches the stub feed in an AsyncTask; settle waits until the posts are
        // stored.
        new GetRssFeedsURL().execute(app);
        Host.settle();
        // The bookmark can only be set after the fetch, because it updates a row the fetch
        // inserted.
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", POST + 101);
    }

    private SendMessage send(String name, String message) throws Exception {
        // Host.launch builds and settles the activity, so its views are ready to fill.
        SendMessage screen = Host.launch(new Intent(app, SendMessage.class));
        ((EditText) screen.findViewById(R.id.input_name_email)).setText(name);
        ((EditText) screen.findViewById(R.id.input_message)).setText(message);
        screen.findViewById(R.id.btnSend).performClick();
        return screen;
    }
}
