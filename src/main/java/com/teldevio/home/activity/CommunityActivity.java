package com.teldevio.home.activity;

import android.os.Bundle;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;

/**
 * The vendor site's community page, for the corporate menu, shown as the site's other pages are.
 */
public class CommunityActivity extends WebSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(getString(R.string.support_intent_key_title), getString(R.string.navigationCommunityBarTitle));
        getIntent().putExtra(getString(R.string.support_intent_key_url), String.format(getString(R.string.community_url), SpriteConfig.domain));
        super.onCreate(savedInstanceState);
    }
}
