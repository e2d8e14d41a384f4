/*
 * Displays a single post and lets the user toggle its bookmark. onCreate inflates the views, then
 * loadPost fills the string fields either from the in-memory search results or from the stored
 * row; if that fails the activity finishes before anything is shown. showPost writes those fields
 * into the views and picks a cached or network image, and updateBookmarkButton reads the stored
 * flag to set the button text. The click handler writes to the database first and then refreshes
 * the button, so the label reflects the stored state. When a search result is bookmarked, the
 * fields loaded in onCreate are what get stored.
 */
package com.jalvovik.apartment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvovik.apartment.adapters.SearchArrayListAdapter;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;
import com.jalvovik.apartment.utils.PostDetail;
import com.jalvovik.apartment.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows one post. "Class" "Main" reads the stored row for the "postUrl" extra; "Class" "Search"
 * reads the search result at index "Postion". The button bookmarks or un-bookmarks the post.
 */
public class DetailActivity extends AppCompatActivity {

    private static final String TAG = "DetailActivity";
    Toolbar toolbar;
    TextView tvTitle, tvDate, tvAuthor, tvCategory, tvContent;
    SimpleDraweeView ivImage;
    Button btnBookmark;
    /**
     * Filled once by loadPost; the click handler reuses them to insert a search result that is not
     * stored yet.
     */
    String postUrl, title, date, author, category, content, imgUrl;
    /**
     * MSG_ID of a stored row, or the feed's post id for a search result.
     */
    int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds a SimpleDraweeView, so Fresco must be ready before inflating it.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivImage = (SimpleDraweeView) findViewById(R.id.ivImage);
        btnBookmark = (Button) findViewById(R.id.btnBookmark);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a post there is nothing to show or bookmark, so the screen closes; the return
        // keeps showPost and the button listener from running with empty fields.
        if (!loadPost()) {
            Log.d(TAG, "post not found");
            finish();
            return;
        }
        showPost();
        updateBookmarkButton();

        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bookmarked;
                // A count of 0 means no stored row for this URL, as for a search result that has
                // not been saved.
                if (WordPressRssTableUtility.getRssTitleCount(DetailActivity.this, postUrl) == 0) {
                    // A search result not stored yet is stored already bookmarked.
                    WordPressRssTableUtility.insertRssArticle(DetailActivity.this, postUrl, author, date, title,
                            imgUrl, content, "Y", category, postId);
                    bookmarked = true;
                } else {
                    // A stored row flips its flag: "Y" becomes "N", and any other value, including
                    // a row never bookmarked, becomes "Y".
                    bookmarked = !isBookmarked();
                    WordPressRssTableUtility.Update_Rss_Bookmark_Ind(DetailActivity.this, bookmarked ? "Y" : "N", postUrl);
                }
                // Re-reads the stored flag, so the label matches what was just written.
                updateBookmarkButton();
                Toast.makeText(DetailActivity.this, bookmarked ? "Bookmarked" : "Bookmark removed",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the post fields from the extras. Returns false when there is no such post.
     */
    private boolean loadPost() {
        String fromClass = getIntent().getStringExtra("Class");
        // Any value other than "Search", including a missing extra, takes the database path below.
        if ("Search".equals(fromClass)) {
            // A missing position defaults to -1, which fails the range check below.
            int position = getIntent().getIntExtra("Postion", -1);
            ArrayList<PostDetail> postDetails = SearchArrayListAdapter.getPostDetails();
            // Both the list and the index are checked; for example, position 5 with a 3-item list
            // returns false.
            if (postDetails == null || position < 0 || position >= postDetails.size()) {
                return false;
            }
            PostDetail postDetail = postDetails.get(position);
            postUrl = postDetail.getPosturl();
            title = postDetail.getTitle();
            date = postDetail.getDate();
            author = postDetail.getAuthor_name();
            category = postDetail.getCat_name();
            content = postDetail.getContent();
            imgUrl = postDetail.getImage_url();
            postId = postDetail.getPost_id();
            return true;
        }
        postUrl = getIntent().getStringExtra("postUrl");
        Cursor cursor = WordPressRssTableUtility.getRssMessageValues(this, postUrl);
        // A cursor with no rows means the URL is not stored; it is closed before returning false.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        title = cursor.getString(cursor.getColumnIndex("TITLE"));
        date = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));
        author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
        category = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
        imgUrl = cursor.getString(cursor.getColumnIndex("IMG_URL"));
        content = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
        postId = cursor.getInt(cursor.getColumnIndex("MSG_ID"));
        // The cursor is closed right after the fields are copied, because only the strings are
        // kept.
        cursor.close();
        return true;
    }

    private void showPost() {
        if (title != null) {
            tvTitle.setText(title);
        }
        // The date is stored as "yyyy-MM-dd HH:mm:ss"; if it does not parse, tvDate stays empty.
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date parsed = formatter.parse(date);
                tvDate.setText(Utility.setDateString(parsed));
            } catch (ParseException e) {
                Log.d(TAG, "date not parsed " + date);
            }
        }
        if (author != null) {
            tvAuthor.setText(author);
        }
        if (category != null) {
            tvCategory.setText(category);
        }
        if (content != null) {
            // Renders the post's HTML, and LinkMovementMethod makes the links in it tappable.
            tvContent.setText(Html.fromHtml(content));
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Addresses of five characters or fewer count as no image, the same rule the download
        // service uses, and the image view is hidden.
        if (imgUrl != null && imgUrl.length() > 5) {
            // Cached copy first, named as the adapters name it; else the URL on a fast network.
            String ImgName = "img" + imgUrl.replace('/', 'a');
            if (Utility.isfileExist(this, ImgName)) {
                File ImgFile = new File(getFilesDir().getAbsolutePath() + "/" + ImgName);
                ivImage.setImageURI(Uri.fromFile(ImgFile));
                Log.d(TAG, "image from storage " + ImgName);
            } else if (Utility.isFastInternet(this)) {
                Uri imageUri = Uri.parse(imgUrl);
                ivImage.setImageURI(imageUri);
                // Also asks the download service to save the file, so the next open finds it in
                // storage.
                Utility.callFresco(imageUri, this, imgUrl);
                Log.d(TAG, "image from network " + imgUrl);
            }
        } else {
            ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the post is stored with BOOKMARK_IND 'Y'.
     */
    private boolean isBookmarked() {
        // A URL with no stored row counts as not bookmarked, so getRssBookMarkInd is only asked
        // about a URL that exists.
        if (WordPressRssTableUtility.getRssTitleCount(this, postUrl) == 0) {
            return false;
        }
        return "Y".equals(WordPressRssTableUtility.getRssBookMarkInd(this, postUrl));
    }

    private void updateBookmarkButton() {
        btnBookmark.setText(isBookmarked() ? R.string.remove_bookmark : R.string.bookmark);
    }
}
