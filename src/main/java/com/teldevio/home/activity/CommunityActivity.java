package com.teldevio.home.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.utils.HttpUtil;

/**
 * The vendor site's community page, for the corporate menu.
 */
public class CommunityActivity extends BaseActivity {

    private WebView community_web;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        community_web = findViewById(R.id.community_web);
        progressBar = findViewById(R.id.progressBar);
        bindExit();
        setTitle(getString(R.string.navigationCommunityBarTitle));

        WebSettings webSettings = community_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        community_web.setWebViewClient(new WebViewClient() {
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
        community_web.loadUrl(String.format(getString(R.string.community_url), SpriteConfig.domain), HttpUtil.addTokenToHeader());
    }
}
