/*
 * Shows the about screen: after bindExit and the title are set up, the app's version from
 * PackageUtil is formatted into the version text.
 */
package com.teldevio.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.utils.PackageUtil;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        bindExit();
        setTitle(getString(R.string.aboutNav));

        TextView about_version = (TextView) findViewById(R.id.about_version);
        // aboutVersion is a format string, and its single argument is the version PackageUtil
        // returns for this package.
        about_version.setText(String.format(getString(R.string.aboutVersion), PackageUtil.getVersion(this)));
    }
}
