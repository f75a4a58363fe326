/*
 * Base for installation screens. Each instance registers with AppManager, colors the status bar,
 * applies the language saved in the language preferences and keeps the screen on while shown.
 * Unlike BaseActivity it does not fix the orientation, check the session or reload data.
 */
package com.teldevio.home.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.teldevio.home.R;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.SpriteUtils;

public class InstallBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        SpriteUtils.setStatusBarUpper(this, R.color.colorPrimary);

        // keep the screen on while this activity is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("language", Activity.MODE_PRIVATE);
        // An empty string is passed on when no language has been saved.
        String language =prefs.getString("language", "");
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
    }
}
