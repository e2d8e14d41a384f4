/*
 * Downloads an RSS feed synchronously and turns each item into a PostDetail. parseXmlData opens
 * the stored URL through downloadStream, walks the pull-parser events and records fields only
 * between an item's start and end tags. It appends a PostDetail at each closing item tag. The
 * result also lands in a static list, which getPostDetails returns until the next parse replaces
 * it. Because the network call blocks, parseXmlData must run off Android's main thread.
 */
package com.jalvovik.apartment.utils.rss;

import android.util.Log;

import com.jalvovik.apartment.utils.PostDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssDataHandler {

    String url;
    private XmlPullParserFactory factory;
    private XmlPullParser xpp;
    private InputStream urlStream;
    private PostDetail postDetail;
    /**
     * Static, so it is shared by all instances. It stays null until a parse gets past the
     * download, and a failed download leaves the previous list in place.
     */
    private static ArrayList<PostDetail> postDetails;

    String cat_name;
    String title;
    String date;
    String author_name;
    String image_url;
    String posturl;
    String content;
    int post_id;

    public RssDataHandler(String url) {
        this.url = url;
    }

    /**
     * Opens a GET connection and returns the response body stream; the caller must close it, as
     * parseXmlData does in its finally block.
     */
    public static InputStream downloadStream(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    public ArrayList<PostDetail> parseXmlData() {

        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            urlStream = downloadStream(url);
            // A null encoding lets the parser detect the encoding from the XML declaration or the
            // stream.
            xpp.setInput(urlStream,null);

            boolean insideItem = false;
            int event = xpp.getEventType();
            postDetails = new ArrayList<>();

            while (event != XmlPullParser.END_DOCUMENT){

                if (event == XmlPullParser.START_TAG){

                    if(xpp.getName().equalsIgnoreCase("item")){

                        // Tag names are compared case-insensitively. Fields are recorded only
                        // while this flag is set, so the channel's own title and link are ignored.
                        insideItem = true;
                    }
                    else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            title = xpp.nextText();
                            Log.d("RSS Title",title);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("link")){

                        if(insideItem){
                            posturl = xpp.nextText();
                            Log.d("RSS Link",posturl);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("pubDate")){

                        if(insideItem){
                            date = xpp.nextText();
                            Log.d("RSS Pub Date",date);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("dc:creator")){

                        if(insideItem){
                            author_name = xpp.nextText();
                            Log.d("RSS Author",author_name);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("category")){

                        if(insideItem){
                            cat_name = xpp.nextText();
                            Log.d("RSS Category",cat_name);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("content:encoded")){

                        if(insideItem){
                            content = xpp.nextText();
                            Log.d("RSS Content",content);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("media:content")){

                        if(insideItem){
                            // Takes the first attribute of media:content, whatever its name, so
                            // the result depends on the attribute order in the feed.
                            image_url = xpp.getAttributeValue(0);
                            Log.d("RSS ImageURL",image_url);
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("post-id")){

                        if(insideItem){
                            // A non-numeric post-id throws, and the general catch below ends the
                            // parse with the items gathered so far.
                            post_id = Integer.parseInt(xpp.nextText());
                            Log.d("RSS Post-Id",String.valueOf(post_id));
                        }
                    }
                }
                else if (event == XmlPullParser.END_TAG) {
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = false;
                        // Fields are not cleared after an item, so an item missing a tag carries
                        // the previous item's value.
                        postDetail = new PostDetail(post_id, cat_name, title, date, content, image_url, author_name, posturl);
                        postDetails.add(postDetail);
                    }
                }
                Log.d("Image",String.valueOf(image_url));
                event = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the connection stream on both success and failure.
                if (urlStream != null) urlStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Can be a list from an earlier call, or null, when the download or parser setup fails
        // before the new list is created.
        return postDetails;
    }

    /**
     * Returns the list from the most recent parse by any instance.
     */
    public static ArrayList<PostDetail> getPostDetails() {

        return postDetails;
    }
}
