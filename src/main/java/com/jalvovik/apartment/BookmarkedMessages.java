/*
 * Shows the stored posts whose bookmark flag is set as a vertical list, reusing the search
 * screen's layout with its progress bar and retry button hidden. onCreate only wires the views and
 * toolbar. Each onResume runs loadBookmarks, which queries a fresh cursor, builds a new adapter
 * over it, installs it and then closes the previous cursor. The activity owns the current cursor
 * and closes it in onDestroy. A tap reads POST_URL from the row and opens DetailActivity in its
 * "Main" mode.
 */
package com.jalvovik.apartment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.apartment.adapters.BookmarkMessageAdapter;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;

/**
 * Lists the bookmarked posts, reloaded in onResume so changes made in DetailActivity show on
 * return. A tap opens the post.
 */
public class BookmarkedMessages extends AppCompatActivity {

    private static final String TAG = "BookmarkedMessages";
    Toolbar toolbar;
    RecyclerView recyclerView;
    ProgressBar mProgressBar;
    TextView textView;
    Button button;
    /**
     * Cursor behind the current adapter; it is replaced on each reload and closed either in
     * loadBookmarks or in onDestroy.
     */
    Cursor cursor;
    BookmarkMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search screen's layout is reused, and its search_message view serves as the
        // empty-list text.
        setContentView(R.layout.activity_search);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.pagerRecyclerView);
        textView = (TextView) findViewById(R.id.search_message);
        button = (Button) findViewById(R.id.tryAgain);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.bookmarked_messages));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mProgressBar.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBookmarks();
    }

    private void loadBookmarks() {
        // On the first resume this is null, so nothing is closed below.
        Cursor oldCursor = cursor;
        cursor = WordPressRssTableUtility.getRssBookmarkedArticles(this);
        // A new adapter is built each time because the base cursor adapter has no method to
        // replace its cursor.
        adapter = new BookmarkMessageAdapter(this, cursor);
        adapter.setOnItemClickListener(new BookmarkMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Cursor cursor) {
                // The adapter has already moved the cursor to the tapped row.
                String postUrl = cursor.getString(cursor.getColumnIndex("POST_URL"));
                Log.d(TAG, "open " + postUrl);
                Intent intent = new Intent(BookmarkedMessages.this, DetailActivity.class);
                // "Main" makes DetailActivity look the post up in the database by postUrl instead
                // of in the search list.
                intent.putExtra("Class", "Main");
                intent.putExtra("postUrl", postUrl);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The old cursor is closed only after the list stops using it.
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }

        // Counts the rows of the new cursor; zero bookmarks swap the list for the no_bookmarks
        // text, for example after the last one was removed in DetailActivity.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.no_bookmarks);
        } else {
            textView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "bookmarks shown " + adapter.getItemCount());
    }

    @Override
    protected void onDestroy() {
        // Only the current cursor can still be open here, because each earlier one was closed when
        // it was replaced.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }
}
