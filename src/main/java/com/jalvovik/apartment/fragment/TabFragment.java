/*
 * A fragment that shows a ViewPager filled by TabsPagerAdapter and adds a search field and two
 * navigation items to the options menu. When the view is built, it registers a local broadcast
 * receiver. Each new-post broadcast gives the pager a fresh adapter, so the tabs are built again
 * from current data. A submitted query opens the Search activity only when Utility reports a
 * connection, and shows a toast otherwise. The receiver field is set to null once it is
 * unregistered in onDestroy, so a later onDestroy skips the unregister.
 */
package com.jalvovik.apartment.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.apartment.BookmarkedMessages;
import com.jalvovik.apartment.QuickstartPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.Search;
import com.jalvovik.apartment.adapters.TabsPagerAdapter;
import com.jalvovik.apartment.pushmessages.MessageList;
import com.jalvovik.apartment.utils.Utility;

public class TabFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Reassigned on each onCreateView; the receiver below acts on this fragment's latest pager.
     */
    public ViewPager viewPager;
    private BroadcastReceiver mnewPostMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the extra check also stops a null
            // action from reaching equals.
            if (intent.getAction() != null && intent.getAction().equals(QuickstartPreferences.NEW_POST_MESSAGE)) {
                // A new adapter instance, rather than a change notice, makes the pager drop its
                // current pages and create them again.
                TabsPagerAdapter adapter = new TabsPagerAdapter(getActivity());
                viewPager.setAdapter(adapter);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, Android never calls onCreateOptionsMenu and onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getActivity());
        viewPager.setAdapter(adapter);
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
        // Registration happens on each onCreateView, using the same receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mnewPostMessage, new IntentFilter(QuickstartPreferences.NEW_POST_MESSAGE));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tab_fragment, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final MenuItem bookmarkMessages = menu.findItem(R.id.bookmarked_messages);
        final MenuItem jalvovikMessages = menu.findItem(R.id.jalvovik_messages);
        // The search item's action view is the appcompat SearchView, and this fragment handles its
        // query callbacks.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        // On API 14 and above, the bookmark and messages items are hidden while the search field
        // is expanded and shown again on collapse. Returning true from both callbacks lets the
        // expand or collapse go ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    bookmarkMessages.setVisible(true);
                    jalvovikMessages.setVisible(true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    bookmarkMessages.setVisible(false);
                    jalvovikMessages.setVisible(false);
                    return true;
                }
            });
        }
        // These are the SearchView's own inner view ids. They are looked up to swap the go and
        // close icons and to make the typed text white.
        ImageView goBtn = (ImageView) searchView.findViewById(R.id.search_go_btn);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        goBtn.setImageResource(R.drawable.menu_search_white);
        closeBtn.setImageResource(R.drawable.menu_search_close);
        searchText.setTextColor(Color.WHITE);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts as true, so both handled items report the click as consumed; any other id takes
        // its result from super.
        boolean handled = true;
        switch (id) {
            case R.id.bookmarked_messages:
                Intent bookmarkIntent = new Intent(getActivity(), BookmarkedMessages.class);
                startActivity(bookmarkIntent);
                break;
            case R.id.jalvovik_messages:
                Intent jalvovikIntent = new Intent(getActivity(), MessageList.class);
                // With FromClass set to "Notification", MessageList's back press opens
                // MainActivity with CLEAR_TOP instead of a plain back. The hosting activity is
                // finished right after the new one starts.
                jalvovikIntent.putExtra("FromClass", "Notification");
                startActivity(jalvovikIntent);
                getActivity().finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mnewPostMessage != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mnewPostMessage);
            mnewPostMessage = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The connectivity check runs before the intent is built, so with no connection the Search
        // activity never opens for that query.
        if (Utility.isConnectingToInternet(getActivity())) {
            Intent i = new Intent(getActivity(), Search.class);
            i.putExtra("Query", query);
            startActivity(i);
        } else {
            Toast.makeText(getActivity(), "No Connection", Toast.LENGTH_SHORT).show();
        }
        // Returning false tells the SearchView the submit was not consumed here, so its default
        // submit handling still runs.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typed text is ignored until submit, so the search does not filter as the user types.
        return false;
    }
}
