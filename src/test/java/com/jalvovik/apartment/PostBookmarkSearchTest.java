/*
 * Robolectric tests that drive the main, detail, bookmarks and search screens against a stub
 * server, and check both the views and the stored RSS rows. Before each test, setUp takes the
 * Application from Host.prepare. main() marks registration and database creation done, reads the
 * feed into the database and only then launches MainActivity, so every list built later sees the
 * stored posts. The helpers read the RecyclerView that each screen shares, click a row and return
 * the intent that the click started, which Host.followStartedActivity then turns into the next
 * activity. Bookmark state is read back from the table as "Y" or "N".
 */
package com.jalvovik.apartment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvovik.apartment.adapters.BookmarkMessageAdapter;
import com.jalvovik.apartment.adapters.PagerViewArrayListAdapter;
import com.jalvovik.apartment.adapters.PagerViewCursorAdapter;
import com.jalvovik.apartment.adapters.SearchArrayListAdapter;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.utils.PostDetail;
import com.jalvovik.apartment.utils.rss.GetRssFeedsSearchUrl;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;
import com.jalvovik.apartment.utils.rss.OnPostDetailsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostBookmarkSearchTest {

    /**
     * Post-link prefix. Appending a post number, as in P + "103", gives the URL that feed rows,
     * "postUrl" extras and bookmark lookups are all keyed by.
     */
    private static final String P = "https://news-feed.example/?p=";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, and the returned Application is the context each helper passes
        // for preferences, the database and intents.
        app = Host.prepare();
    }

    private MainActivity main() throws Exception {
        // commit() writes synchronously, so both flags are in place before MainActivity reads them
        // at launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, true)
                .putBoolean(QuickstartSharedPreferences.DATABASE_CREATED, true).commit();
        // Opening the database through the DBHelper instance makes its tables exist before the
        // feed read writes into them.
        DBHelper.getInstance(app).getWritableDatabase();
        new GetRssFeedsURL().execute(app);
        // Waits for the feed read's background work, so the posts are stored before the main
        // screen builds its list.
        Host.settle();
        return Host.launch(new Intent(app, MainActivity.class));
    }

    /**
     * The main, bookmarks and search screens all put their rows in a RecyclerView with this one
     * id, so one helper serves them all.
     */
    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.pagerRecyclerView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the laid-out child at that index, so it only works for rows currently attached;
     * getChildAt returns null for rows beyond them.
     */
    private static String title(Activity a, int row) {
        return ((TextView) list(a).getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Clicks the holder at an adapter position. It then peeks at the started intent without
     * consuming it, so Host.followStartedActivity can still take that intent afterwards.
     */
    private static Intent tap(Activity a, int row) {
        list(a).findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(a.getApplication()).peekNextStartedActivity();
    }

    private Search search(String query) throws Exception {
        Search s = Host.launch(new Intent(app, Search.class).putExtra("Query", query));
        // Passes the wait after which Search shows either its results or a message.
        Host.passTime(10);
        return s;
    }

    private String bookmark(String url) {
        // Returns the stored bookmark indicator for a post URL; the tests compare it with "Y" and
        // "N".
        return WordPressRssTableUtility.getRssBookMarkInd(app, url);
    }

    // Job 4: a main-screen row opens its post, whose button bookmarks and un-bookmarks it.
    @Test
    public void mainRowOpensPostThatBookmarksAndUnbookmarks() throws Exception {
        // Row 1 of the main list is post 103, and the intent carries its URL along with "Main" as
        // the calling class.
        Intent open = tap(main(), 1);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(P + "103", open.getStringExtra("postUrl"));
        assertEquals("Main", open.getStringExtra("Class"));
        DetailActivity d = Host.followStartedActivity();
        assertEquals("Diwali celebration in the clubhouse", text(d, R.id.tvTitle));
        assertEquals("14 Dec, 2026", text(d, R.id.tvDate));
        assertEquals("Priya Sharma", text(d, R.id.tvAuthor));
        assertEquals("Events", text(d, R.id.tvCategory));
        assertTrue(text(d, R.id.tvContent).startsWith("Join your neighbours for lamps"));
        // The first click stores "Y" and relabels the button; the second click turns both back, so
        // the label and the stored value always move together.
        d.findViewById(R.id.btnBookmark).performClick();
        assertEquals("Y", bookmark(P + "103"));
        assertEquals("Remove bookmark", text(d, R.id.btnBookmark));
        d.findViewById(R.id.btnBookmark).performClick();
        assertEquals("N", bookmark(P + "103"));
        assertEquals("Bookmark", text(d, R.id.btnBookmark));
    }

    // Job 5: the toolbar's bookmark item lists the bookmarked posts; a tap opens the tapped one.
    @Test
    public void bookmarkMenuListsBookmarkedPostsAndOpensOne() throws Exception {
        MainActivity main = main();
        // Bookmarks are set straight in the table after main() has read the feed, so the menu's
        // list must come from the database rather than from clicks.
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", P + "101");
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", P + "103");
        shadowOf(main).clickMenuItem(R.id.bookmarked_messages);
        BookmarkedMessages b = Host.followStartedActivity();
        // Two bookmarked posts give two rows, with post 103 listed above post 101.
        assertEquals(2, list(b).getChildCount());
        assertEquals("Diwali celebration in the clubhouse", title(b, 0));
        assertEquals("Gym reopening after renovation", title(b, 1));
        // Row 1 opens post 101, so the position is mapped through the bookmark list's own order,
        // not the main list's.
        Intent open = tap(b, 1);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(P + "101", open.getStringExtra("postUrl"));
        assertEquals("Gym reopening after renovation", text(Host.followStartedActivity(), R.id.tvTitle));
    }

    // Rule: a post un-bookmarked in DetailActivity is gone from the bookmarks screen on return.
    @Test
    public void unbookmarkedPostLeavesBookmarksOnResume() throws Exception {
        main();
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", P + "102");
        // Keeping the controller lets the test pause and resume the bookmarks screen around the
        // visit to DetailActivity, as a user leaving and coming back would.
        ActivityController<BookmarkedMessages> c = Robolectric.buildActivity(BookmarkedMessages.class).setup();
        Host.settle();
        assertEquals(1, list(c.get()).getChildCount());
        tap(c.get(), 0);
        c.pause();
        // A single click on a post that is already bookmarked removes its bookmark.
        Host.<DetailActivity>followStartedActivity().findViewById(R.id.btnBookmark).performClick();
        // On resume the screen must query the bookmarks again. With none left, the list hides and
        // the empty message shows.
        c.resume();
        Host.settle();
        assertEquals(View.GONE, list(c.get()).getVisibility());
        assertEquals("No bookmarked posts yet", text(c.get(), R.id.search_message));
    }

    // Job 6: the toolbar's search starts Search, whose results show after 10 s and open in DetailActivity.
    @Test
    public void toolbarSearchListsResultsThatOpenInDetail() throws Exception {
        MainActivity main = main();
        // The search item sits in the toolbar's menu. Expanding its action view yields the
        // SearchView, and setQuery with true submits the query, which starts Search.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("parking", true);
        Intent start = shadowOf(app).peekNextStartedActivity();
        assertEquals(Search.class.getName(), start.getComponent().getClassName());
        assertEquals("parking", start.getStringExtra("Query"));
        Search s = Host.followStartedActivity();
        // Before any time passes, Search shows only its waiting text.
        assertEquals("Please Wait !!!", text(s, R.id.search_message));
        Host.passTime(10);
        assertEquals(1, list(s).getChildCount());
        assertEquals("New parking rules for visitors", title(s, 0));
        Intent open = tap(s, 0);
        assertEquals("Search", open.getStringExtra("Class"));
        // "Postion" holds the tapped result's index in the search list, here 0 for the first row.
        assertEquals(0, open.getIntExtra("Postion", -1));
        assertEquals("New parking rules for visitors", text(Host.followStartedActivity(), R.id.tvTitle));
    }

    // Rule: the second search result opens the second post.
    @Test
    public void secondResultOpensSecondPost() throws Exception {
        // "please" matches two posts. Row 1 carries Postion 1 and opens the gym post, so
        // DetailActivity picks the post by its index into the search results.
        Search s = search("please");
        assertEquals(2, list(s).getChildCount());
        assertEquals("Gym reopening after renovation", title(s, 1));
        assertEquals(1, tap(s, 1).getIntExtra("Postion", -1));
        assertEquals("Gym reopening after renovation", text(Host.followStartedActivity(), R.id.tvTitle));
    }

    // Rule: a search result bookmarked, un-bookmarked and bookmarked again is stored once.
    @Test
    public void searchResultBookmarkedTwiceIsStoredOnce() throws Exception {
        tap(search("parking"), 0);
        View button = Host.<DetailActivity>followStartedActivity().findViewById(R.id.btnBookmark);
        // Three toggles end bookmarked. A URL count of 1 shows that bookmarking a search result
        // adds no second row for post 102.
        button.performClick();
        button.performClick();
        button.performClick();
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfPosturl(app, P + "102"));
        assertEquals("Y", bookmark(P + "102"));
    }

    // Error path: a search without matches says so.
    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        Search s = search("swimming pool");
        assertEquals("Sorry!!! No search found", text(s, R.id.search_message));
        // The progress bar is hidden together with the no-results message.
        assertEquals(View.GONE, s.findViewById(R.id.progressBar).getVisibility());
    }

    // Error path: no network shows the error and Try Again, which searches once it is back.
    @Test
    public void noNetworkOffersTryAgainThatRetries() throws Exception {
        // Wi-Fi is marked disconnected before launch, so the first search attempt finds no
        // network.
        Host.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        Search s = search("parking");
        assertEquals("No Internet!!!", text(s, R.id.search_message));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tryAgain).getVisibility());
        // The network comes back first; clicking Try Again then searches again, and after another
        // wait the button hides and the result row appears.
        Host.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        s.findViewById(R.id.tryAgain).performClick();
        Host.passTime(10);
        assertEquals(View.GONE, s.findViewById(R.id.tryAgain).getVisibility());
        assertEquals("New parking rules for visitors", title(s, 0));
    }

    // Rule: results that come after the 10 s wait are shown when they come.
    @Test
    public void lateSearchResultsShowWhenTheyCome() throws Exception {
        // A one-count latch on the stub feed holds back its answer until countDown below, so the
        // wait ends with no results yet.
        StubServer.feedGate = new CountDownLatch(1);
        // Search is built directly rather than through search(), so the main looper can be idled
        // for exactly ten seconds before checking the interim message.
        Search s = Robolectric.buildActivity(Search.class, new Intent(app, Search.class).putExtra("Query", "parking")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Sorry!!! No search found", text(s, R.id.search_message));
        // Releasing the latch and passing one more unit delivers the results. The message must
        // then hide, and the row replaces it.
        StubServer.feedGate.countDown();
        Host.passTime(1);
        assertEquals(View.GONE, s.findViewById(R.id.search_message).getVisibility());
        assertEquals("New parking rules for visitors", title(s, 0));
    }

    // Rule: a second search shows its own results only.
    @Test
    public void secondSearchShowsOnlyItsOwnResults() throws Exception {
        // A first search runs beforehand; the later "please" search must show exactly its two
        // rows, with none carried over.
        search("parking");
        Search s = search("please");
        assertEquals(2, list(s).getChildCount());
        assertEquals("Gym reopening after renovation", title(s, 1));
    }

    // Error path: a search the site fails still reports, with no posts.
    @Test
    public void failedSearchReportsNoPosts() throws Exception {
        // The stub answers the feed with status 503 for this search.
        StubServer.feedStatus = 503;
        final List<ArrayList<PostDetail>> reported = new ArrayList<>();
        // The error callback does nothing, so reported grows only if onPostDetailsCompleted is
        // called. The asserts need exactly one call, made with an empty list.
        new GetRssFeedsSearchUrl(new OnPostDetailsListener() {
            @Override
            public void onPostDetailsCompleted(ArrayList<PostDetail> posts) {
                reported.add(posts);
            }

            @Override
            public void onPostDetailsError(String error) {
            }
        }).execute("parking");
        Host.settle();
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());
    }

    // Rule: the feed's English dates are read whatever the device's language.
    @Test
    @Config(qualifiers = "fr-rFR")
    public void feedAndSearchReadEnglishDatesInAnotherLanguage() throws Exception {
        // Under the French locale, all four feed posts must still be stored and the parking search
        // must still match, so date parsing must not depend on the device language.
        main();
        assertEquals(4, WordPressRssTableUtility.getRssNumberOfArticles(app));
        assertEquals("New parking rules for visitors", title(search("parking"), 0));
    }

    // Rule: a recycled row drops the picture and the grey background of the row it showed before.
    @Test
    public void recycledRowsDropTheEarlierPicture() throws Exception {
        MainActivity main = main();
        String image = "https://news-feed.example/images/post4.png";
        // The expected local copy: the files directory plus "img" and the URL with every '/'
        // replaced by 'a'. A pictured row must load this file URI.
        String cached = Uri.fromFile(new File(app.getFilesDir(), "img" + image.replace('/', 'a'))).toString();
        // Post 100 is stored with a null image, so there is a row with no picture to bind.
        WordPressRssTableUtility.insertRssArticle(app, P + 100, "A B", "2026-12-19 10:00:00", "No picture", null, "c", "Y", "C", 100);
        // Bookmarking post 104 puts the pictured post into the bookmarked set that the bookmark
        // adapter reads.
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", P + 104);
        Cursor posts = WordPressRssTableUtility.getRssArticles(app);
        // The picture-less post comes first and the pictured one second, matching the loop, which
        // treats position 1 as the picture and position 0 as none.
        ArrayList<PostDetail> found = new ArrayList<>(Arrays.asList(
                new PostDetail(100, "C", "No picture", "2026-12-19 10:00:00", "c", null, "A B", P + 100),
                new PostDetail(104, "C", "Water", "2026-12-18 10:15:00", "c", image, "A B", P + 104)));
        // The same posts become the string maps that PagerViewArrayListAdapter reads, under the
        // keys title, content, date and image_url.
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        for (PostDetail post : found) {
            HashMap<String, String> map = new HashMap<>();
            map.put("title", post.getTitle());
            map.put("content", post.getContent());
            map.put("date", post.getDate());
            map.put("image_url", post.getImage_url());
            maps.add(map);
        }
        // Covers the cursor, bookmark, search and map adapters, so each one's row binding is
        // checked for the same recycling rule.
        RecyclerView.Adapter<?>[] adapters = {new PagerViewCursorAdapter(main, posts),
                new BookmarkMessageAdapter(main, WordPressRssTableUtility.getRssBookmarkedArticles(app)),
                new SearchArrayListAdapter(main, found), new PagerViewArrayListAdapter(main, maps)};
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder
            // whatever the adapter's holder type.
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
            // A single holder is made with the main list as parent and then bound three times,
            // which mimics a row being recycled.
            RecyclerView.ViewHolder row = a.createViewHolder(list(main), 0);
            SimpleDraweeView picture = row.itemView.findViewById(R.id.ivImage);
            // Binding position 1 loads the cached file. Rebinding to 0 must drop it, and binding 1
            // again must leave a transparent background, not a grey one. The adapter's simple name
            // labels any failure.
            a.bindViewHolder(row, 1);
            assertTrue(String.valueOf(picture.getController()).contains(cached));
            a.bindViewHolder(row, 0);
            assertFalse(a.getClass().getSimpleName(), String.valueOf(picture.getController()).contains(cached));
            a.bindViewHolder(row, 1);
            assertEquals(a.getClass().getSimpleName(), Color.TRANSPARENT, ((ColorDrawable) picture.getBackground()).getColor());
        }
    }
}
