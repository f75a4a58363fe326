/*
 * Shows a web page whose title and URL come from intent extras, making the first request with
 * headers from HttpUtil.addTokenToHeader. The progress bar is visible while each page loads, and
 * every link navigates inside this same WebView.
 */
package com.teldevio.home.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.utils.HttpUtil;

public class WebSupportActivity extends BaseActivity {

    private WebView home_web;
    private ProgressBar progressBar;
    private String SUPPORT_URL = "";
    private String strTitleName = "";

    private static final int FILECHOOSER_RESULTCODE = 1;
    private Uri imageUri;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        strTitleName = getIntent().getStringExtra(getString(R.string.support_intent_key_title));
        SUPPORT_URL = getIntent().getStringExtra(getString(R.string.support_intent_key_url));

        home_web = findViewById(R.id.home_web);
        progressBar = findViewById(R.id.progressBar);
        bindExit();
        setTitle(strTitleName);

        WebSettings webSettings = home_web.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // This call replaces the one before it, so LOAD_DEFAULT is the mode in effect.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        home_web.loadUrl(SUPPORT_URL, HttpUtil.addTokenToHeader());
        home_web.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the progress bar for every page load, including links followed inside the
            // view.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL keeps navigation in this WebView instead of
            // another app; this load passes no extra headers, unlike the first load in onCreate.
            view.loadUrl(url);
            return true;
        }
    }
}
