/*
 * Robolectric tests for three app helpers: RssDataHandler parsing the feed at news-feed.example,
 * PagerViewArrayListAdapter binding rows from maps, and the WordPressRssTableUtility count, read
 * and delete calls. Every test starts from the Application that Host.prepare() returns in setUp.
 * The table test first fills the table with GetRssFeedsURL, so its counts depend on the same
 * four-item feed the parsing test checks.
 */
package com.jalvovik.apartment;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalvovik.apartment.adapters.PagerViewArrayListAdapter;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.utils.PostDetail;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;
import com.jalvovik.apartment.utils.rss.RssDataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UncalledHelpersTest {

    /**
     * The Context that every WordPressRssTableUtility call and GetRssFeedsURL receive.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
    }

    /**
     * Builds one adapter row with the "title", "date" and "content" keys; only title and date are
     * checked.
     */
    private static HashMap<String, String> row(String title, String date) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("date", date);
        map.put("content", "<p>text</p>");
        return map;
    }

    /**
     * Reads by child position, so it only works on rows the RecyclerView has already laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    // RssDataHandler reads the feed URL into one PostDetail per item, each with its own fields.
    @Test
    public void parseXmlDataGivesOnePostPerFeedItem() {
        List<PostDetail> posts = new RssDataHandler("https://news-feed.example/feed/").parseXmlData();
        // The feed has four items: the first in the list is post 104 and the last is post 101.
        assertEquals(4, posts.size());
        PostDetail first = posts.get(0);
        assertEquals(104, first.getPost_id());
        assertEquals("Water supply interruption on Saturday", first.getTitle());
        assertEquals("https://news-feed.example/?p=104", first.getPosturl());
        assertEquals("Fri, 18 Dec 2026 10:15:00 +0000", first.getDate());
        assertEquals("Site Admin", first.getAuthor_name());
        assertEquals("Maintenance", first.getCat_name());
        assertTrue(first.getContent().startsWith("<p>The water tanks"));
        assertEquals("https://news-feed.example/images/post4.png", first.getImage_url());
        PostDetail last = posts.get(3);
        assertEquals(101, last.getPost_id());
        assertEquals("Gym reopening after renovation", last.getTitle());
        assertEquals("https://news-feed.example/images/post1.png", last.getImage_url());
    }

    // PagerViewArrayListAdapter shows each map's title and date; an unreadable date shows "".
    @Test
    public void arrayListAdapterBindsRowsFromMaps() throws Exception {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("Lift service", "2026-12-14 09:30:00"));
        // "soon" cannot be read as a date, so the second row's date is expected to be "".
        rows.add(row("Garden day", "soon"));
        // A plain Activity that has been set up gives the RecyclerView a window to lay out in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PagerViewArrayListAdapter(activity, rows));
        activity.setContentView(list);
        // Children are counted only after Host.settle(), since the RecyclerView adds its rows
        // during layout.
        Host.settle();
        assertEquals(2, list.getChildCount());
        assertEquals("Lift service", text(list, 0, R.id.tvTitle));
        // "2026-12-14 09:30:00" shows as day, short month, comma and year, with the time dropped.
        assertEquals("14 Dec, 2026", text(list, 0, R.id.tvDate));
        assertEquals("Garden day", text(list, 1, R.id.tvTitle));
        assertEquals("", text(list, 1, R.id.tvDate));
    }

    // The remaining table helpers: count, first stored record, delete that keeps bookmarks.
    @Test
    public void rssTableHelpersCountReadAndDeleteKeepingBookmarks() throws Exception {
        // Fills the table from the feed; Host.settle() comes before any table read, and the count
        // of 4 matches the feed's items.
        new GetRssFeedsURL().execute(app);
        Host.settle();
        // Bookmarks post 102 so the delete can be checked: afterwards 1 article is left and its
        // indicator is still "Y".
        WordPressRssTableUtility.Update_Rss_Bookmark_Ind(app, "Y", "https://news-feed.example/?p=102");
        assertEquals(4, WordPressRssTableUtility.getRssNumberOfArticles(app));
        Cursor last = WordPressRssTableUtility.getRssLastRecord(app);
        // getRssLastRecord's cursor holds all 4 stored rows, and the title at its current position
        // is that of post 104.
        assertEquals(4, last.getCount());
        assertEquals("Water supply interruption on Saturday", last.getString(last.getColumnIndex("TITLE")));
        last.close();
        assertTrue(WordPressRssTableUtility.deleteAllRss(app));
        assertEquals(1, WordPressRssTableUtility.getRssNumberOfArticles(app));
        assertEquals("Y", WordPressRssTableUtility.getRssBookMarkInd(app, "https://news-feed.example/?p=102"));
    }
}
