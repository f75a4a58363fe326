/*
 * Shows the site's installation help page in a WebView with JavaScript on, using a URL built from
 * SpriteConfig.domain and the support_url_installation format. A WebViewClient shows the progress
 * bar when a page starts and hides it when the page finishes. The top bar's back button closes the
 * screen with a slide-out animation.
 */
package com.teldevio.home.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;

/**
 * Help page of the install screens: the site's installation page. An install screen, so no
 * session check or reload runs while the phone may be on the product's access point.
 */
public class WebActivity extends InstallBaseActivity {

    private WebView install_web;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        install_web = (WebView) findViewById(R.id.install_web);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.settingInstallationCell);
        ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });

        // A wide viewport with overview mode fits a page wider than the phone to the screen width.
        WebSettings webSettings = install_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        install_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // The URL is the format string with the site base filled in; unlike CommunityFragment,
        // this load sends no extra headers.
        install_web.loadUrl(String.format(getString(R.string.support_url_installation), SpriteConfig.domain));
    }
}
