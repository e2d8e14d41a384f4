/*
 * Shows a web page or a built-in event calendar inside a WebView, with a toolbar whose back arrow
 * closes the activity. The caller supplies the title in "SubleveName" and the address in
 * "Website_address". When the title is "Event Calendar", HTML assembled from three string
 * resources is rendered offline. Any other title loads the address, but only when a network
 * connection is reported, with a progress bar that stays visible until the page finishes.
 */
package com.jalvovik.apartment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvovik.apartment.utils.Utility;

public class OpenWebsite extends AppCompatActivity {
    private static final String TAG = "OpenWebsite";
    String Website_url = null;
    String SublevelName = null;
    int height,width;
    String eventManager = null;
    WebView webView;
    ProgressBar progressBar;
    String s =null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_website);
        webView = (WebView) findViewById(R.id.WvOpenWebsite);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView.getSettings().setJavaScriptEnabled(true);
        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
          /* Get String Data Passed from previous intent*/
        final Bundle extras = getIntent().getExtras();
        // Without extras, both the URL and the title stay null.
        if (extras != null) {
            Website_url = extras.getString("Website_address");
            SublevelName = extras.getString("SubleveName");
        }
        setTitle(SublevelName);
        setSupportActionBar(topToolBar);
        // setting color of toolbar
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);

        /*STEPS For TRANSLUCENT STATUS BAR*/
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }
        topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Boolean wifiNetworkAvailable = Utility.isConnectingToInternet(getBaseContext());
        eventManager = getResources().getString(R.string.event_calendar);
        // The match ignores case, so "event calendar" also selects the built-in page and
        // Website_url is never used.
        if (SublevelName.equalsIgnoreCase("Event Calendar")) {
            eventManager = getResources().getString(R.string.event_calendar_header) + eventManager + getResources().getString(R.string.event_calendar_footer);

            // The charset is carried in the MIME type, and the null encoding means the HTML is
            // passed as plain text rather than base64.
            webView.loadData(eventManager, "text/html; charset=utf-8", null);
            progressBar.setVisibility(View.GONE);
        } else {
            if(wifiNetworkAvailable) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                webView.setWebViewClient(new WebViewClient() {
                     @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        Log.d(TAG, "inside shouldOverrideUrlLoading()"+view.getProgress());
                        return true;
                    }
                     @Override
                     public void onPageFinished(WebView webview, String url) {
                         /* Page loaded, hide progress*/
                         Log.d(TAG, "finish "+webview.getProgress());
                         // The bar is hidden at the first finished load, and later navigations do
                         // not show it again.
                         progressBar.setVisibility(View.GONE);
                     }
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, null);

                    }
                });
                 webView.getSettings().setJavaScriptEnabled(true);
                 webView.loadUrl(Website_url);
            }
            else
            {
                // With no connection the WebView stays empty and only the toast is shown.
                Utility.NonetworkToastMessage(this);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity directly rather than stepping back through WebView history.
        super.onBackPressed();
    }
}
