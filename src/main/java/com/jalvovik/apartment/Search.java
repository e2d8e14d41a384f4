/*
 * Shows the results of a feed search for the text in the "Query" intent extra, as a vertical list
 * of PostDetail rows. onCreate sets up the toolbar and a waiting message, then calls setLayout if
 * Utility reports a connection; otherwise it shows "No Internet!!!" and a retry button that calls
 * setLayout again. setLayout clears waited, starts a GetRssFeedsSearchUrl request and posts
 * showResults to run 10000 ms later. onPostDetailsCompleted swaps in the delivered list and reruns
 * showResults at once if that delay is already over. Tapping a row opens DetailActivity with the
 * "Class" and "Postion" extras.
 */
package com.jalvovik.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.apartment.adapters.SearchArrayListAdapter;
import com.jalvovik.apartment.utils.PostDetail;
import com.jalvovik.apartment.utils.Utility;
import com.jalvovik.apartment.utils.rss.GetRssFeedsSearchUrl;
import com.jalvovik.apartment.utils.rss.OnPostDetailsListener;

import java.util.ArrayList;

public class Search extends AppCompatActivity implements
        OnPostDetailsListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    String query;
    ProgressBar mProgressBar;
    TextView textView;
    Button button;
    /**
     * Starts as an empty list, so a delayed run with no delivered results takes the "no search
     * found" branch.
     */
    ArrayList< PostDetail > postDetails = new ArrayList<>();
    // Set once the wait in setLayout is over, so results that come later are shown on arrival.
    boolean waited;
    /**
     * Holds the runnable posted by the latest setLayout call so onPostDetailsCompleted can run it
     * again. waited only becomes true inside that runnable, so this is never called while still
     * null.
     */
    Runnable showResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mProgressBar = ( ProgressBar ) findViewById(R.id.progressBar);
        toolbar = ( Toolbar ) findViewById(R.id.toolbar);
        recyclerView = ( RecyclerView ) findViewById(R.id.pagerRecyclerView);
        textView = ( TextView ) findViewById(R.id.search_message);
        button = ( Button ) findViewById(R.id.tryAgain);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.search));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.setHasFixedSize(true);
        // The search text is read once here and reused by every retry.
        query = getIntent().getStringExtra("Query");
        mProgressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText("Please Wait !!!");
        button.setVisibility(View.GONE);
        if(Utility.isConnectingToInternet(getBaseContext()))
            setLayout();
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("No Internet!!!");
            button.setVisibility(View.VISIBLE);
        }
        // The retry listener is set whether or not the first request started. It hides the button
        // again while the new attempt waits.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Please Wait ...Trying Again !!!");
                button.setVisibility(View.GONE);
                setLayout();
            }
        });
    }

    /**
     * Starts a feed request and, 10000 ms later, renders whatever postDetails holds at that
     * moment. Results delivered after the delay are rendered by onPostDetailsCompleted.
     */
    public void setLayout() {
        // Results from this new request that arrive before the 10000 ms delay are only stored, not
        // shown early.
        waited = false;
        new GetRssFeedsSearchUrl(this).execute(query);
        // Results arrive asynchronously through onPostDetailsCompleted; show them after a fixed delay
        mProgressBar.postDelayed(showResults = new Runnable() {
            @Override
            public void run() {
                waited = true;
                try {
                    if(!postDetails.isEmpty()) {
                        // Every run builds a new layout manager and adapter over the current list.
                        // So when onPostDetailsCompleted reruns this, the earlier adapter is
                        // replaced.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(layoutManager);
                        mProgressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);

                        final SearchArrayListAdapter adapter = new SearchArrayListAdapter(getBaseContext(), postDetails);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new SearchArrayListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(final View v, final int position) {
                                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                                intent.putExtra("Class", "Search");
                                // The key is spelled "Postion", and whoever reads the extra must
                                // use that exact spelling. The value is the row's index in the
                                // adapter list.
                                intent.putExtra("Postion", position);
                                startActivity(intent);
                            }
                        });

                    } else {
                        textView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        textView.setText("Sorry!!! No search found");
                        toolbar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while rendering is shown as "Slow Internet!!!" with the retry
                    // button. The progress bar's visibility is not changed here.
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Slow Internet!!!");
                    button.setVisibility(View.VISIBLE);
                }
            }
        }, 10000);
    }

    @Override
    public void onBackPressed() {
        // Empties whatever list object the field holds when leaving. After onPostDetailsCompleted,
        // that is the same object the listener delivered.
        postDetails.clear();
        super.onBackPressed();
    }

    @Override
    public void onPostDetailsCompleted(ArrayList< PostDetail > postDetails) {
        // Stores the delivered list by reference. The delayed runnable reads the field when it
        // runs, so it sees the latest list delivered; once it has run, it runs again now.
        this.postDetails = postDetails;
        if (waited) {
            showResults.run();
        }
    }

    @Override
    public void onPostDetailsError(String error) {

    }
}
