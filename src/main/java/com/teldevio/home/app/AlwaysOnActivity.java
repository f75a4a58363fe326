/*
 * Base for portrait-only screens that subclasses build through three hooks. onCreate sets the
 * layout from getContentViewLayoutID, calls ui and then initViewsAndEvents, and only after that
 * gets the WifiManager and turns Wi-Fi on if it is off. Each instance registers with AppManager
 * and starts under the language saved in the language preferences. Helpers fill the shared title
 * bar and report whether the current network name matches one of the product's own access points.
 */
package com.teldevio.home.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.utils.LanguageUtil;

public abstract class AlwaysOnActivity extends Activity {
    Context context;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        AppManager.getAppManager().addActivity(this);
        // Set before the hooks so subclasses can find their views inside them.
        setContentView(getContentViewLayoutID());
        ui();
        initViewsAndEvents();
        // Runs after the hooks, so wifiManager is still null during ui and initViewsAndEvents, and
        // isConnectProductWifi must not be called from them.
        initWifiManager();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        Log.i("baseActivity", "attachBaseContext");
        // An empty string is passed on when no language has been saved.
        SharedPreferences prefs = newBase.getSharedPreferences("language", Activity.MODE_PRIVATE);
        String language = prefs.getString("language", "");
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));

    }

    private void initWifiManager() {
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Wi-Fi is only ever switched on here, never off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    protected void goIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // Finishing after the start replaces this screen, so Back does not return to it.
        finish();
    }

    protected boolean isConnectProductWifi() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Stays empty when there is no connection info or SSID. An empty string matches neither
        // prefix, so the result is false.
        String strWifiSSID = "";
        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
            strWifiSSID = connectionInfo.getSSID();
            // Drops the first and last characters, which removes surrounding quotes:
            // "\"Teldevio_IRC_01\"" becomes Teldevio_IRC_01.
            strWifiSSID = strWifiSSID.substring(1, strWifiSSID.length() - 1);
        }
        // A match on either of the two name prefixes, anywhere in the SSID, counts as connected.
        boolean isConnectDoor = strWifiSSID.contains("Teldevio_IRC");
        boolean isConnectLight = strWifiSSID.contains("Teldevio_PLS");
        return isConnectDoor || isConnectLight;

    }

    protected void bindExit() {
        // The layout must contain top_back. The button is made visible and finishes only this
        // activity.
        ImageView btnExit = (ImageView) findViewById(R.id.top_back);
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlwaysOnActivity.this.finish();
            }
        });

    }

    protected void setTitle(String titleString) {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(titleString);
    }

    /**
     * Layout resource passed to setContentView before ui is called.
     */
    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract void ui();

    protected void setRightText(String strTxt,View.OnClickListener listener){
        TextView rightTxt = (TextView) findViewById(R.id.top_right_text);
        rightTxt.setText(strTxt);
        rightTxt.setOnClickListener(listener);
    }
}
