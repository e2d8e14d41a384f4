/*
 * Runs the app's main screen. On launch it logs an app-open analytics event and sends the user to
 * GcmActivation until both the registration flag and the database-created flag are set in default
 * SharedPreferences. It then starts the message-cleanup services and shows a TabFragment inside a
 * navigation drawer layout. Every fragment replace adds a back-stack entry, so the tab fragment is
 * entry one, drawer pages stack above it, and onBackPressed relies on that count. Drawer items
 * either push a page fragment, which locks the drawer and shows a back arrow, or launch another
 * activity, and setDrawer is the shared reset that rebuilds the toggle and unlocks the drawer. A
 * local broadcast receiver rebuilds the tabs when the category count changes, and exiting
 * relaunches this activity with an EXIT extra that makes onCreate finish.
 */
package com.jalvovik.apartment;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvovik.apartment.fragment.FragmentContactUs;
import com.jalvovik.apartment.fragment.FragmentDeleteMessages;
import com.jalvovik.apartment.fragment.FragmentManageNotifications;
import com.jalvovik.apartment.fragment.TabFragment;
import com.jalvovik.apartment.services.AlarmService;
import com.jalvovik.apartment.services.ClearMessagesService;
import com.jalvovik.apartment.utils.Utility;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener  {
    private final String TAG = "MainActivity";
    private int int_items;
    /**
     * Tab count handed to TabFragment as the "noOfTabs" argument. A value of 0 raises the toolbar
     * to elevation 4, and a value above 0 lets the back-arrow handlers reset the elevation to 0.
     */
    int noOfTabs = 1;
    DrawerLayout drawer;
    /**
     * Both are assigned by setDrawer, and toggle must exist before onPostCreate because that
     * method calls syncState on it.
     */
    ActionBarDrawerToggle toggle;
    Toolbar topToolBar;
    private FirebaseAnalytics firebaseAnalytics;
    /*Function for setting various required for activity */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       Log.d(TAG,"oncreate start ");
       // Obtain the FirebaseAnalytics instance.
        /* Analytics Data Reporting with Google firebase*/
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This event is logged on every onCreate, including the EXIT relaunch, because it runs
        // before the EXIT check.
        Bundle AnalyticsValuesBundle = new Bundle();
        AnalyticsValuesBundle.putInt("item_id",1);
        AnalyticsValuesBundle.putString("item_name", "AppOpen");
        firebaseAnalytics.logEvent("select_content", AnalyticsValuesBundle);
        /* Analytics Data Reporting end with Google firebase*/
        /*     Initialize mobile ads for whole app*/
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Lets vector drawables be referenced from resources on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Both flags default to false, so on a first install neither is set and the user is routed
        // to GcmActivation below.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        //Check registration result to get gcm notification for the post
        boolean setRegistrationResult = sharedPreferences
                .getBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, false);
        // A relaunch from onBackPressed carries EXIT=1 and ends the activity here, while a normal
        // launch has no extra and reads the default 0.
        if (getIntent().getIntExtra("EXIT", 0) == 1) {
            finish();
        }
        else {
            Log.d(TAG,"Before start service ");

             try {
                 // Clears every back-stack entry, so the TabFragment added below becomes the only
                 // entry and onBackPressed's count check starts from 1.
                 getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                 Log.d(TAG,"poppingBackFromStack");
             } catch (OutOfMemoryError ome) {
                 // Log error and continue
                 ome.printStackTrace();
             } catch (Exception ex) {
                 // Log error and continue
                 ex.printStackTrace();
             }
                    // Get Result for Database creation
                     boolean setDatabaseResult = sharedPreferences
                    .getBoolean(QuickstartSharedPreferences.DATABASE_CREATED, false);
            // If either flag is false, for example registration done but the database not yet
            // created, the user goes to GcmActivation and this instance finishes. Execution
            // continues past finish(), so the services below are still started.
            if (!((setDatabaseResult == true)&&(setRegistrationResult == true)))  {
                Log.d(TAG,"before intent gcmactivation class");
                Intent intentregistration = new Intent(getApplicationContext(), GcmActivation.class);
                startActivity(intentregistration);
                finish();
                Log.d(TAG,"after intent gcmactivation class");
            }

            // Start IntentService to get schedule delete messages. //
            Intent mServiceIntent = new Intent(this, AlarmService.class);
            // AlarmService and ClearMessagesService are started on each launch that reaches this
            // branch, and the "className" extra tags the request with the caller's name.
            startService(mServiceIntent);
            Intent deleteMsgsIntentService = new Intent(this, ClearMessagesService.class);
            deleteMsgsIntentService.putExtra("className", "MainActivity");
            startService(deleteMsgsIntentService);
            // End: IntentService to get schedule delete messages //
           Log.d(TAG,"After start service ");
        }
            // The layout, toolbar, drawer and first TabFragment are set up after the if/else, so
            // they also run on the EXIT and GcmActivation paths.
            setContentView(R.layout.activity_main);
            try {
                // Removes every notification this app has posted once the main screen opens, and
                // any failure is only logged.
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                Log.d(TAG,"Notification message top ");
            }
            catch(Exception e){
            Log.e(TAG,"Notification error in notification bar top "+e);
        }
            Log.d(TAG,"Before setting toolbar ");
            //Setting toolbar
            topToolBar    = (Toolbar) findViewById(R.id.toolbar);
            // Set the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(topToolBar);
            setTitle(getResources().getString(R.string.app_name));
            topToolBar.setTitleTextAppearance(this, R.style.headerstyle);
            // setting color of toolbar
            topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
            //Setting drawer button
            setDrawer(topToolBar);
        /*STEPS For TRANSLUCENT STATUS BAR*/
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS
                // cleared for setStatusBarColor to take effect, while the navigation bar is made
                // translucent.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
            }
            Log.d(TAG,"Before setting fragments ");
            // With no tabs the toolbar gets elevation 4; with tabs it keeps its default.
            if ((noOfTabs == 0)&&(Build.VERSION.SDK_INT >= 21)) {
                topToolBar.setElevation(4);
            }
            // The tab count travels as a fragment argument, so TabFragment can still read it after
            // the fragment is recreated.
            Bundle bundle = new Bundle();
            bundle.putInt("noOfTabs", noOfTabs);
            //set Fragment class Arguments
            Fragment frag = new TabFragment();
            frag.setArguments(bundle);
            // This becomes back-stack entry one, and onBackPressed treats a count of 1 as being on
            // the main tabs.
            setFragment(frag);
            // setting nav view on drawer layout
            NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
            // The listener is only attached if the layout contains nav_view, so drawer item clicks
            // reach onNavigationItemSelected.
            if (navView != null) {
                navView.setNavigationItemSelectedListener(this);
            }
        // Register mnewNoOfCatRcvr to receive messages.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mnewNoOfCatRcvr,
                    new IntentFilter(QuickstartPreferences.NEW_NO_OF_CATEGORIES));
    }
    /*Drawer function for main page*/
    public void setDrawer(Toolbar toolbar){
        // Shared reset used after drawer, back and navigation actions. A fresh
        // ActionBarDrawerToggle bound to the toolbar restores the drawer icon in place of a back
        // arrow, the lock mode returns to UNLOCKED after pages set LOCKED_CLOSED, and syncState
        // draws the indicator for the drawer's current state.
        setTitle(R.string.app_name);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }
    /*Receiver for getting broadcast when no. of categories will change*/
    private BroadcastReceiver mnewNoOfCatRcvr = new BroadcastReceiver() {
        // Registered for NEW_NO_OF_CATEGORIES in onCreate. On that action it builds a new
        // TabFragment with the current noOfTabs and replaces the container, which pushes one more
        // back-stack entry.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"broadcast on recieve");
            // A broadcast with no action is ignored, which avoids calling equals on null.
            if (intent.getAction() == null)
                return;
            if (intent.getAction().equals(QuickstartPreferences.NEW_NO_OF_CATEGORIES)){
                if ((noOfTabs == 0)&&(Build.VERSION.SDK_INT >= 21)) {
                    topToolBar.setElevation(4);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("noOfTabs", noOfTabs);
                Fragment frag = new TabFragment();
                frag.setArguments(bundle);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.container, frag);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the rebuild go through even if the broadcast
                // arrives after the activity state was saved, where commit() would throw
                // IllegalStateException, at the cost that this change may be lost on restore.
                transaction.commitAllowingStateLoss();
            }
        }
    };
    /*Set Fragment function*/
    public void setFragment(Fragment fragnow) {
        // Each call replaces the container's content and pushes a back-stack entry, so a single
        // pop returns to the previous fragment. commit() throws if it is called after the state
        // has been saved.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragnow);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-syncs the drawer indicator once the drawer has restored its open or closed state
        // after onCreate.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"inside onConfigurationChanged");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            // Closing the drawer also resets the toggle and unlock state through setDrawer.
            setDrawer(topToolBar);
        } else {
            // A count of 2 or more means a drawer page sits above the tabs. For example, tabs plus
            // Manage notifications gives 2, so one pop returns to the tabs and setDrawer restores
            // the drawer icon and unlocks the drawer.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
                setDrawer(topToolBar);
                Log.d(TAG,"fragment changed backpress");
            } else {
                try {
                    // On the tab screen, Back clears the stack and exits instead of popping the
                    // last fragment, which would leave the container empty.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Log.d(TAG,"poppingBackFromStack backpress");
                } catch (OutOfMemoryError ome) {
                    // Log error and continue
                    ome.printStackTrace();
                } catch (Exception ex) {
                    // Log error and continue
                    ex.printStackTrace();
                }
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this);
          // Resets the stored app-open counter to 0 each time the user leaves through Back.
          sharedPreferences.edit().putInt(QuickstartSharedPreferences.APP_OPEN_COUNTER, 0).apply();

                // CLEAR_TOP with EXIT=1 brings MainActivity back into onCreate, where the EXIT
                // check calls finish().
                Intent exitIntent = new Intent(getApplicationContext(), MainActivity.class);
                exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                exitIntent.putExtra("EXIT", 1);
                startActivity(exitIntent);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Looks the toolbar up again so the back-arrow listeners below are attached to the view
        // currently in the layout.
        topToolBar    = (Toolbar) findViewById(R.id.toolbar);
        final  DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Boolean wifiNetworkAvailable;
         switch (id) {
            // Fragment pages share one pattern. The page is pushed via setFragment, the drawer
            // icon becomes a back arrow whose click pops that entry and calls setDrawer, the
            // toolbar is raised, and the drawer is locked closed so it cannot be swiped open over
            // the page.
            case R.id.nav_manage_notifications:

                setTitle(R.string.nav_manage_notification);
                setFragment(new FragmentManageNotifications());
                topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);
                if (Build.VERSION.SDK_INT >= 21) {
                    topToolBar.setElevation(4);
                }
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                        // Returning to the tabs sets the toolbar elevation back to 0 when tabs
                        // exist.
                        if ((noOfTabs > 0)&&(Build.VERSION.SDK_INT >= 21)) {
                            topToolBar.setElevation(0);
                        }
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG,"fragment nav_preferences called");
                break;
            case R.id.nav_delete_messages:
                setTitle(R.string.nav_delete_messages);
                setFragment(new FragmentDeleteMessages());
                topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);
                if (Build.VERSION.SDK_INT >= 21) {
                    topToolBar.setElevation(4);
                }
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                        if ((noOfTabs > 0)&&(Build.VERSION.SDK_INT >= 21)) {
                            topToolBar.setElevation(0);
                        }
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG,"fragment nav_preferences called");
                break;

             case R.id.nav_contact_us:
                setTitle(R.string.nav_contact_us);
                setFragment(new FragmentContactUs());
                topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);
                if (Build.VERSION.SDK_INT >= 21) {
                    topToolBar.setElevation(4);
                }
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                        if ((noOfTabs > 0)&&(Build.VERSION.SDK_INT >= 21)) {
                            topToolBar.setElevation(0);
                        }
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG,"fragment nav_settings called");
                break;

            case R.id.nav_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_for_app) +
                        "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n");
                Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                // The chooser is started from the application context, which is not an activity,
                // so FLAG_ACTIVITY_NEW_TASK is required.
                sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(sharingfinalintent);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                // The lock set here is undone right away by setDrawer, which sets UNLOCKED, so the
                // drawer stays usable after the share sheet.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;
            case R.id.nav_rate:
                // The market: scheme opens the store listing for this package, and
                // ActivityNotFoundException is thrown when no app handles it.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException e) {
                    // When no app can open the store link, a long toast replaces the launch and
                    // the drawer flow continues.
                    Toast.makeText(this, " unable to find market app", Toast
                            .LENGTH_LONG).show();
                }
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;
            // Event Calendar passes an empty address because OpenWebsite matches the "SubleveName"
            // value and renders built-in HTML instead of loading a URL.
            case R.id.nav_event:
                Intent intetOpenWebsite = new Intent(getApplicationContext(), OpenWebsite.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context.
                intetOpenWebsite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intetOpenWebsite.putExtra("Website_address", "");
                intetOpenWebsite.putExtra("SubleveName", "Event Calendar");
                // OpenWebsite is only launched when Utility reports a connection; otherwise
                // Utility shows its no-network toast.
                wifiNetworkAvailable = Utility.isConnectingToInternet(getApplicationContext());
                if (wifiNetworkAvailable) {
                    getApplicationContext().startActivity(intetOpenWebsite);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);

                break;
            // The social and website entries below repeat the Event Calendar launch and differ
            // only in the address and title extras.
            case R.id.nav_facebook:
                 Intent intetOpenWebsiteFb = new Intent(getApplicationContext(), OpenWebsite.class);
                 intetOpenWebsiteFb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intetOpenWebsiteFb.putExtra("Website_address", "https://www.facebook.com/examplepage");
                 intetOpenWebsiteFb.putExtra("SubleveName", "Facebook Page");
                 wifiNetworkAvailable = Utility.isConnectingToInternet(getApplicationContext());
                 if (wifiNetworkAvailable) {
                     getApplicationContext().startActivity(intetOpenWebsiteFb);
                 } else {
                     Utility.NonetworkToastMessage(getApplicationContext());
                 }
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;
            case R.id.nav_twitter:
                Intent intetOpenWebsiteTwtr = new Intent(getApplicationContext(), OpenWebsite.class);
                intetOpenWebsiteTwtr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intetOpenWebsiteTwtr.putExtra("Website_address", "https://twitter.com/examplepage");
                intetOpenWebsiteTwtr.putExtra("SubleveName", "Twitter Page");
                wifiNetworkAvailable = Utility.isConnectingToInternet(getApplicationContext());
                if (wifiNetworkAvailable) {
                    getApplicationContext().startActivity(intetOpenWebsiteTwtr);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;
            case R.id.nav_website:
                Intent intetOpenWebsiteurl = new Intent(getApplicationContext(), OpenWebsite.class);
                intetOpenWebsiteurl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intetOpenWebsiteurl.putExtra("Website_address", "https://community-site.example/");
                intetOpenWebsiteurl.putExtra("SubleveName", "Website");
                wifiNetworkAvailable = Utility.isConnectingToInternet(getApplicationContext());
                if (wifiNetworkAvailable) {
                    getApplicationContext().startActivity(intetOpenWebsiteurl);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }

                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;
            case R.id.nav_linkedIn:
                Intent intetOpenWebsiteli = new Intent(getApplicationContext(), OpenWebsite.class);
                intetOpenWebsiteli.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intetOpenWebsiteli.putExtra("Website_address", "https://www.linkedin.com/company/examplepage");
                intetOpenWebsiteli.putExtra("SubleveName", "LinkedIn Page");
                wifiNetworkAvailable = Utility.isConnectingToInternet(getApplicationContext());
                if (wifiNetworkAvailable) {
                    getApplicationContext().startActivity(intetOpenWebsiteli);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }

                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setDrawer(topToolBar);
                break;

        }

        // Checking the item and closing the drawer run for every id, including ids that match no
        // case in the switch.
        item.setChecked(true);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

            // On API 23 and above, resuming only resets the drawer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setDrawer(topToolBar);
            } else {
                // Below API 23, an empty back stack is refilled with a TabFragment created without
                // the noOfTabs argument.
                if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                    setFragment(new TabFragment());
                }

            }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroyCalled");
        // The null check and reset to null ensure unregisterReceiver runs at most once for this
        // instance.
        if (mnewNoOfCatRcvr != null) {
            LocalBroadcastManager.getInstance(this.getApplicationContext())
                    .unregisterReceiver(mnewNoOfCatRcvr);
            mnewNoOfCatRcvr = null;
        }
        super.onDestroy();


    }
}
