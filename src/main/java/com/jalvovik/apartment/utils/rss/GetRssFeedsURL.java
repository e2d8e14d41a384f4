/*
 * Fetches the main news feed on a background thread and stores each post that is not yet in the
 * local database. The pull-parse loop works like the search task's. At each closing item tag it
 * looks up the post URL in the RSS table, and only for a new URL inserts the row, may start an
 * image download, posts a notification and broadcasts a new-post message. The per-post fields
 * carry over between items. Afterwards, onPostExecute records in default shared preferences
 * whether the table holds any article at all.
 */
package com.jalvovik.apartment.utils.rss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.jalvovik.apartment.QuickstartPreferences;
import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.services.ImageDownloadIntentService;
import com.jalvovik.apartment.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetRssFeedsURL extends AsyncTask<Context, Void, Void> {

    private static final  String TAG = "GetRssFeedsURL";

    /**
     * Set from the first argument in doInBackground and reused in onPostExecute, so execute must
     * be passed a Context.
     */
    Context c;
    /**
     * Number of rows already stored under the current item's post URL; zero means the item is new.
     */
    int count=0;

    int post_id=0;
    String cat_name=null;
    String posturl=null;// Post URL
    String title=null;// Post title
    String content=null;// Post Content
    String date=null;// Post Date
    String image_url=null;// Link for the Image
    String author_name=null;// Author Name
    SharedPreferences sharedPreferences;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        try {
            c=params[0];
            URL url = new URL("https://news-feed.example/feed/");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(getInputStream(url), "UTF-8");
            boolean insideItem = false;
            int eventType = xpp.getEventType();
            Log.d("Async Url", String.valueOf(url));

            // The loop runs until the document ends or until the closing channel tag sets
            // insideItem, which here works as a stop flag.
            while (eventType != XmlPullParser.END_DOCUMENT && !insideItem) {
                String tagName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (tagName.equals("item"))
                        {

                        }
                        if (tagName.equals("title"))
                        {
                            title=xpp.nextText();
                            Log.d("TITLE",title);
                        }

                        if (tagName.equals("link"))
                        {
                            posturl=xpp.nextText();
                        }

                        if (tagName.equals("pubDate"))
                        {
                            date=xpp.nextText();

                            // The feed's day and month names are English.
                            SimpleDateFormat simpleDateFormatold = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                            SimpleDateFormat simpleDateFormatnew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The parsed instant is rewritten as yyyy-MM-dd HH:mm:ss in the
                            // device's default time zone, so the offset is applied and then
                            // dropped.
                            date = simpleDateFormatnew.format(simpleDateFormatold.parse(date));

                            Log.d("PUBDATE",""+date);
                        }

                        if (tagName.equals("dc:creator"))
                        {
                            author_name=xpp.nextText();
                        }

                        if (tagName.equals("category"))
                        {
                            cat_name=xpp.nextText();
                        }

                        if (tagName.equals("content:encoded"))
                        {
                            content=xpp.nextText();
                        }

                        if (tagName.equals("post-id"))
                        {
                            // A non-numeric post-id throws NumberFormatException; the general
                            // Exception handler below catches it, which ends the parse.
                            post_id=Integer.parseInt(xpp.nextText());
                            Log.d(TAG,"PostID "+post_id);
                        }

                        if (tagName.equalsIgnoreCase("media:thumbnail"))
                        {
                            // Reads the url attribute of the thumbnail tag; the value is null if
                            // the tag has no such attribute.
                            image_url=xpp.getAttributeValue(null, "url");
                            Log.d("IMAGE-URL",image_url);
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        if (tagName.equals("channel"))
                        {
                            insideItem = true;
                        }
                        else if (tagName.equals("item"))
                        {

                            // The post URL is the duplicate key: an item whose URL is already
                            // stored is skipped entirely, so running the task again sends no
                            // repeat notifications.
                            count = WordPressRssTableUtility.getRssNumberOfPosturl(c, posturl);

                            // Only new items are inserted, each stored with the fixed "N" argument
                            // alongside its parsed fields.
                            if (count==0)
                            {
                                // Save the data in the WordPressTable
                                boolean isDataSaved = WordPressRssTableUtility.insertRssArticle(c, posturl, author_name, date, title, image_url, content, "N", cat_name, post_id);

                                // The image download, notification and broadcast follow only a
                                // successful insert, so a failed write produces no alert.
                                if (isDataSaved) {


                                        // The image is fetched in the background only on a fast
                                        // connection; otherwise nothing starts here.
                                        if (Utility.isFastInternet(c)) {
                                            Intent i = new Intent(c, ImageDownloadIntentService.class);
                                            i.putExtra("Imgurl", image_url);
                                            c.startService(i);

                                        }
                                        // Html.fromHtml turns entities and markup in the feed
                                        // title into plain text for the notification; the post id
                                        // and URL are passed along with it.
                                        Utility.sendNotification(String.valueOf(Html.fromHtml(title)), c.getResources().getString(R.string.app_name),
                                                c, Utility.CATEGORY_POST, post_id, posturl);

                                        // announce the new post to local listeners
                                        Intent i = new Intent(QuickstartPreferences.NEW_POST_MESSAGE);
                                        // Sent through LocalBroadcastManager, so only receivers
                                        // inside this app get the new-post message.
                                        LocalBroadcastManager.getInstance(c).sendBroadcast(i);

                                    Log.d(TAG, "data saved recent posts" + author_name + " " + date + " " + title + " " + image_url + " " + cat_name + " " + post_id);
                                } else {
                                    Log.d(TAG, "WordPressTableUtility not saved recent posts");
                                }
                            }
                            else
                            {
                                Log.d(TAG, "WordPressTableUtility not saved recent posts because it is already present");
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (MalformedURLException e) {
            Log.d(TAG,e.toString());
        } catch (XmlPullParserException e) {
            Log.d(TAG,e.toString());
        } catch (IOException e) {
            Log.d(TAG,e.toString());
        } catch (Exception e) {
            // This general catch also stops the loop on runtime errors, keeping every item
            // processed before the failure.
            Log.d(TAG,e.toString());
        }
        return null;
    }

    private InputStream getInputStream(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }

    @Override
    protected void onPostExecute(Void voids) {

        // Runs on the main thread after parsing, even after a caught failure.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // The flag depends on the table's total article count, not on this run: with earlier rows
        // present it stays true even if the fetch failed.
        int Count = WordPressRssTableUtility.getRssNumberOfArticles(c);
        if (Count > 0)
        {
            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, true).apply();
        }
        else
        {
            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false).apply();
        }

    }
}
