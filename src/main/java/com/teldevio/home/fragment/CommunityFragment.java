/*
 * Fragment that loads the community page, built from SpriteConfig.domain and the community_url
 * format, into a WebView with JavaScript and fit-to-width settings. A WebViewClient toggles the
 * progress bar as pages start and finish. The status bar is recolored when the view is created and
 * again whenever the fragment is shown.
 */
package com.teldevio.home.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.utils.HttpUtil;
import com.teldevio.home.utils.SpriteUtils;

/**
 * Community tab: the vendor site's community page.
 */
public class CommunityFragment extends Fragment {

    /**
     * A field so the WebViewClient callbacks can reach the bar after onCreateView returns.
     */
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        SpriteUtils.setStatusBarUpper(getActivity(), R.color.colorPrimary);

        ((TextView) view.findViewById(R.id.top_title)).setText(R.string.navigationCommunityBarTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        WebView community_web = (WebView) view.findViewById(R.id.community_web);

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
        // Unlike CommunityActivity, this request sends the map from HttpUtil.addTokenToHeader as
        // loadUrl's extra headers.
        community_web.loadUrl(String.format(getString(R.string.community_url), SpriteConfig.domain), HttpUtil.addTokenToHeader());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and shown keeps its view, so onCreateView does not run again;
        // the status bar color is set again here instead.
        if (!hidden) {
            SpriteUtils.setStatusBarUpper(getActivity(), R.color.colorPrimary);
        }
    }
}
