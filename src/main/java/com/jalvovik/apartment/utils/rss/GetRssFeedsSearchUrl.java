/*
 * Runs a feed search on a background thread and hands the resulting posts to an
 * OnPostDetailsListener. onPreExecute swaps in a fresh static list. doInBackground streams the RSS
 * response through a pull parser and appends one PostDetail at each closing item tag.
 * onPostExecute then passes the list to the listener on the main thread. The per-post fields are
 * shared by all items and never reset, so an item missing a tag inherits the previous item's
 * value.
 */
package com.jalvovik.apartment.utils.rss;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvovik.apartment.utils.PostDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetRssFeedsSearchUrl extends AsyncTask<String,Void,ArrayList<PostDetail>> {

    /**
     * Called in onPostExecute without a null check, so it must be non-null.
     */
    private final OnPostDetailsListener postlistner;

    public GetRssFeedsSearchUrl(OnPostDetailsListener postlistner) {
        this.postlistner = postlistner;
    }

    /**
     * Static, so getPostlist returns it. Each search starts a new list in onPreExecute.
     */
    static ArrayList<PostDetail> postlist = new ArrayList<PostDetail>();
    int post_id=0;
    String cat_name=null;
    String posturl=null;// Post URL
    String title=null;// Post title
    String content=null;// Post Content
    String date=null;// Post Date
    String image_url=null;// Link for the Image
    String author_name=null;// Author Name

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replacing the list rather than clearing it leaves any list a caller already got from
        // getPostlist untouched.
        postlist = new ArrayList<PostDetail>();
    }

    @Override
    protected ArrayList<PostDetail> doInBackground(String... search) {
        try {
            Log.d("RSS Feed",search[0]);
            // The search term is URL-encoded as UTF-8 so that spaces and symbols survive in the
            // query string; only the first argument is used.
            URL url = new URL("https://news-feed.example/?s="+URLEncoder.encode(search[0], "UTF-8")+"&feed=rss2");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces off, prefixed tags such as dc:creator and content:encoded are
            // reported by their literal qualified names, which the comparisons below rely on.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(getInputStream(url), "UTF-8");
            boolean insideItem = false;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && !insideItem) {
                // getName is null for text events, but it is only dereferenced in the tag cases
                // below.
                String tagName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("item"))
                        {

                        }

                        // The channel's own title and link come before the items and are captured
                        // too; each item's own tags overwrite them before the item is stored.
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

                            // The feed's day and month names are English. Both formats use the
                            // device's time zone, and the new one its locale. The stored string is
                            // local time in 24-hour form, with the offset dropped.
                            SimpleDateFormat simpleDateFormatold = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                            SimpleDateFormat simpleDateFormatnew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // A pubDate that does not match the pattern throws ParseException,
                            // which ends the whole parse and returns only the posts collected so
                            // far.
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
                            post_id=Integer.parseInt(xpp.nextText());
                        }

                        if (tagName.equalsIgnoreCase("media:thumbnail"))
                        {
                            // Reads the thumbnail's url attribute; the null namespace argument
                            // matches the unprefixed attribute because namespaces are off.
                            image_url=xpp.getAttributeValue(null, "url");
                            Log.d("IMAGE-URL",image_url);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equals("channel"))
                        {
                            // The closing channel tag sets this flag, which stops the loop before
                            // the document end.
                            insideItem = true;
                        }
                        else if (tagName.equals("item"))
                        {
                            // Each closing item tag copies the current field values into a new
                            // PostDetail.
                            postlist.add(new PostDetail(post_id,cat_name,title,date,content,image_url,author_name,posturl));
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so the caller gets a partial or empty list
        // rather than an error.
        return postlist;
    }

    /**
     * Throws IOException when the connection cannot be opened.
     */
    private InputStream getInputStream(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }

    /**
     * Returns the list of the most recent search, shared by all instances; while a search runs,
     * this list may still be filling.
     */
    public static ArrayList<PostDetail> getPostlist() {
        return postlist;
    }
    @Override
    protected void onPostExecute(ArrayList<PostDetail> result) {

        // Runs on the main thread, as AsyncTask guarantees for onPostExecute.
        postlistner.onPostDetailsCompleted(result);

    }
}
