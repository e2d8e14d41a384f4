/*
 * Runs the waiting screen shown while the app registers for push messages and fetches its feed
 * settings, and moves on to MainActivity once the preference flag GET_RSS_FEEDS_URL reads true.
 * When online, onCreate sets up the views and posts a 5 second task that fires the Try Again
 * button's click listener. That listener checks network and Play Services, sends the token if not
 * yet sent, starts the feed fetch if needed and calls checkJsonDataFetch. checkJsonDataFetch polls
 * the shared preferences on the static handler, then either opens MainActivity or shows the error
 * text with Try Again. onDestroy clears that handler's queue so no poll outlives the screen.
 */
package com.jalvovik.apartment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.apartment.fcm.SendTokenOnAppOpen;
import com.jalvovik.apartment.utils.Utility;
import com.jalvovik.apartment.utils.rss.GetRssFeedsURL;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GcmActivation extends AppCompatActivity {
    private static final String TAG = "GcmActivation";
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ProgressBar mRegistrationProgressBar;
    TextView txtViewMessage;
    SQLiteDatabase newDB;
    SharedPreferences sharedPreferences;
    RelativeLayout relativeReceiveOtp;
    Button btnTryAgain;
    /**
     * Public statics set in onCreate. The click listener passes userotp to SendTokenOnAppOpen, and
     * the delayed start task's null check on it chooses between auto-retry and the error view.
     */
    public static String userotp , usercountry;
    /**
     * Shared by the start task, the 1 second delay and the polling loop. onCreate and
     * checkJsonDataFetch each replace it with a new Handler, and onDestroy clears the instance
     * held when it runs.
     */
    static Handler handler = new Handler();

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_activation);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Status bar colouring uses Lollipop-only window calls, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        txtViewMessage = (TextView) findViewById(R.id.registration_message);
        btnTryAgain = (Button) findViewById(R.id.tryAgain);
        mRegistrationProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        relativeReceiveOtp = (RelativeLayout) findViewById(R.id.relative_receive_otp);
        // MULTIPLY with white tints the spinner drawable white.
        mRegistrationProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        // Start state: waiting text only; the spinner appears when the online branch below or the
        // listener turns it on.
        txtViewMessage.setText(R.string.registration_message5);
        relativeReceiveOtp.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.GONE);
        mRegistrationProgressBar.setVisibility(View.GONE);
        handler = new Handler();

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearFocus(); // Clear focus and dismiss the soft keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                try {
                    // Offline: show the error text and Try Again so the user can retry; nothing is
                    // sent or fetched.
                    if (!Utility.isConnectingToInternet(getBaseContext())) {
                        Utility.NonetworkToastMessage(getBaseContext());
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        relativeReceiveOtp.setVisibility(View.VISIBLE);
                        // WRAP_CONTENT lets the view grow to fit the longer error text.
                        ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage.setText(R.string.token_error_message);
                        btnTryAgain.setVisibility(View.VISIBLE);
                        Log.d(TAG, "inside if network not connected");
                    } else {
                        // Online: reset to the waiting view before the checks, so a retry after an
                        // error hides the error parts again.
                        Log.d(TAG, "inside try");
                        txtViewMessage.setText(R.string.registration_message5);
                        mRegistrationProgressBar.setVisibility(View.VISIBLE);
                        relativeReceiveOtp.setVisibility(View.GONE);
                        btnTryAgain.setVisibility(View.GONE);
                        // checkPlayServices may show a dialog or finish this activity itself; on
                        // false the listener only adds a toast, even while a recoverable error
                        // dialog is showing.
                        if (checkPlayServices()) {
                            Log.d(TAG, "inside if checkPlayServices");
                            // The token send runs only while SENT_TOKEN_TO_SERVER reads false;
                            // once true is stored there, retries skip it.
                            boolean sentToken = sharedPreferences.getBoolean(QuickstartSharedPreferences.SENT_TOKEN_TO_SERVER, false);
                            if (!sentToken) {
                                SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext(), userotp);
                            }
                            // If the feed URLs were already fetched, only the poll is needed. It
                            // is delayed 1 second here, and checkJsonDataFetch adds its own 3
                            // seconds, so MainActivity opens about 4 seconds after the click.
                            boolean getJsonData = sharedPreferences.getBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false);
                            if (!getJsonData) {
                                // The poll starts right after the fetch is started, so its first
                                // flag check comes 3 seconds later.
                                synchronized (TAG) {
                                    new GetRssFeedsURL().execute(getApplicationContext());
                                    checkJsonDataFetch();
                                }
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkJsonDataFetch();
                                    }
                                }, 1000);
                            }
                        } else {
                            Log.d(TAG, "inside else checkPlayServices");
                            Toast.makeText(GcmActivation.this, "Your device is not supported", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    // Any exception is only logged, so the screen keeps the views last set in this
                    // listener.
                    Log.e(TAG, "Exception " + e);
                }
            }
        });

        // Both statics are assigned before the network check, so Try Again after a start with no
        // network sends them too. The error branch below runs only if userotp is null when the
        // runnable fires.
        usercountry = "India";
        userotp = "123456";
        if (!Utility.isConnectingToInternet(getBaseContext())) {
            Utility.NonetworkToastMessage(getBaseContext());
            mRegistrationProgressBar.setVisibility(View.GONE);
            relativeReceiveOtp.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtViewMessage.setLayoutParams(params);
            txtViewMessage.setText(R.string.token_error_message);
            btnTryAgain.setVisibility(View.VISIBLE);
            Log.d(TAG, "inside if network not connected");
        } else {
            mRegistrationProgressBar.setVisibility(View.VISIBLE);
            // Wait 5 seconds, then run the Try Again listener as if tapped; callOnClick invokes
            // the listener even while the button is GONE.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (userotp != null) {
                            Log.d(TAG, " Inside run if");
                            btnTryAgain.callOnClick();
                        } else {
                            Log.d(TAG, " Inside run else");
                            ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            txtViewMessage.setLayoutParams(params);
                            txtViewMessage.setText(R.string.token_error_message);
                            mRegistrationProgressBar.setVisibility(View.GONE);
                            relativeReceiveOtp.setVisibility(View.VISIBLE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, " Exception " + e);
                    }
                }
            }, 5000);
        }
    }

    /**
     * Polls GET_RSS_FEEDS_URL on a fresh handler: the first check comes 3 seconds after the call,
     * then one every 3 seconds while the time is within 10 seconds of the call. Example: a call at
     * t=0 sets the deadline to t=10000 ms, checks run at about 3, 6 and 9 s, and the check at
     * about 12 s takes the timeout branch. Being offline at any check ends the loop with the error
     * view.
     */
    protected void checkJsonDataFetch() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final long start = System.currentTimeMillis() + 10000; // 10 seconds
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Up to the deadline, a false flag keeps polling while online; past it, a false
                // flag ends in the error view.
                if (System.currentTimeMillis() <= start) {
                    Log.d(TAG, "start = " + System.currentTimeMillis() + " end = " + start);
                    boolean getJsonData = sharedPreferences.getBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false);

                    if (getJsonData) { // true
                        Log.d(TAG, "lesser value intent called");
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        txtViewMessage.setVisibility(View.GONE);
                        // REGISTRATION_COMPLETE is stored before leaving, and finish() removes
                        // this screen so Back from MainActivity does not return here.
                        sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, true).apply();
                        Intent intent1 = new Intent(GcmActivation.this, MainActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    } else {
                        if (!Utility.isConnectingToInternet(getBaseContext())) {
                            Utility.NonetworkToastMessage(getBaseContext());
                            mRegistrationProgressBar.setVisibility(View.GONE);
                            relativeReceiveOtp.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            txtViewMessage.setLayoutParams(params);
                            txtViewMessage.setText(R.string.token_error_message);
                            btnTryAgain.setVisibility(View.VISIBLE);
                            Log.d(TAG, "inside if network not connected");
                        } else {
                            Log.d(TAG, "inside else");
                            txtViewMessage.setText(R.string.registration_message5);
                            txtViewMessage.setVisibility(View.VISIBLE);
                            mRegistrationProgressBar.setVisibility(View.VISIBLE);
                            relativeReceiveOtp.setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.GONE);
                            // Reschedules the same runnable; each pass rereads the clock, so the
                            // loop stops at the first check past the deadline.
                            handler.postDelayed(this, 3000);
                        }
                    }
                } else {
                    // Timeout: one last flag read, so a fetch that finished between the final two
                    // checks still opens MainActivity.
                    Log.d(TAG, "greater start = " + System.currentTimeMillis() + " end = " + start);
                    boolean getJsonData = sharedPreferences.getBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false);
                    if (getJsonData) { // true
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        txtViewMessage.setVisibility(View.GONE);
                        sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, true).apply();
                        Intent intent1 = new Intent(GcmActivation.this, MainActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    } else {
                        // No flag after the deadline: show the error text and Try Again, whose
                        // click can start a new 10 second poll.
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        relativeReceiveOtp.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage.setText(R.string.token_error_message);
                        btnTryAgain.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keep the screen locked to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-fixable error shows the system
     * dialog and returns false; any other error finishes this activity and also returns false.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        boolean isDeviceSupported = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported.");
                isDeviceSupported = false;
                finish();
            }
            return false;
        }
        return isDeviceSupported;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without opening anything else; onDestroy then drops the queued
        // tasks.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending start and polling, so a closed screen starts nothing later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
