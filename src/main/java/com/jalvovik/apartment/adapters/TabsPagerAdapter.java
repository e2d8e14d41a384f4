/*
 * Supplies a single page for a ViewPager: getCount always returns 1. The page holds a vertical
 * RecyclerView of RSS articles read from the database. instantiateItem inflates the page, wraps
 * the cursor from WordPressRssTableUtility.getRssArticles in a PagerViewCursorAdapter, and opens
 * DetailActivity with the tapped row's POST_URL. instantiateItem and destroyItem share the cursor
 * field: destroyItem closes the cursor opened by the latest instantiateItem. loadDataSetObserver
 * registers an observer that, after each data change, scrolls the list to a given position.
 */
package com.jalvovik.apartment.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalvovik.apartment.DetailActivity;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.rssDBUtil.WordPressRssTableUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class TabsPagerAdapter extends PagerAdapter {

    private static final String TAG = "TabsPagerAdapter";
    Activity activity;
    View view;
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private ProgressBar progressBar;
    private RecyclerView mRecyclerView;
    /**
     * noOfRecordsInView starts at 25 and is replaced by the cursor's row count in every
     * instantiateItem.
     */
    private int DataSetObserverCount = 0, noOfRecordsInView = 25;
    private boolean loading = true;
    private Cursor cursor;

    public TabsPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        view = activity.getLayoutInflater().inflate(R.layout.fragment_pager_view, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pagerRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.contentProgressBar);

        // The progress bar is hidden at once because the data comes synchronously from the
        // database.
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // Stored in a field so that destroyItem can close it; a later instantiateItem call
        // replaces the reference.
        cursor = WordPressRssTableUtility.getRssArticles(activity);
        PagerViewCursorAdapter mAdapter = new PagerViewCursorAdapter(activity, cursor);

        // When the cursor is empty the list is hidden and the adapter is never attached to it.
        if (mAdapter.getItemCount() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(mAdapter);
        }

        noOfRecordsInView = mAdapter.getCursor().getCount();
        mAdapter.setOnItemClickListener(new PagerViewCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Cursor cursor) {
                // Moving to the clicked position is what selects the row; POST_URL is then read
                // from that row and passed to DetailActivity.
                cursor.moveToFirst();
                cursor.moveToPosition(position);
                Intent intent = new Intent(activity, DetailActivity.class);
                Log.d("YYY", cursor.getString(cursor.getColumnIndex("POST_URL")));
                intent.putExtra("postUrl", cursor.getString(cursor.getColumnIndex("POST_URL")));
                // Tells DetailActivity, through the "Class" extra, that it was opened from this
                // list.
                intent.putExtra("Class","Main");
                activity.startActivity(intent);
            }
        });
        mAdapter.notifyDataSetChanged();

        Log.d(TAG, "data displayed from database");

        // The page view is added to the container and also returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    void loadDataSetObserver(final PagerViewCursorAdapter mAdapter, final int noOfRecordsinView) {
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Counts how many data changes have been observed, for the log line below.
                DataSetObserverCount = DataSetObserverCount + 1;
                // Posting defers the scroll until the RecyclerView's message queue runs, after the
                // current change has been handled.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.clearFocus();
                        Log.d(TAG, "checkfornewmessage" + DataSetObserverCount);
                        mRecyclerView.getLayoutManager().scrollToPosition(noOfRecordsinView);
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles, so a tab strip shows nothing for this page.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        // Closes the cursor held in the shared field, so the adapter built on it must not be used
        // after this.
        cursor.close();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
