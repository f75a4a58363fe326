/*
 * Launch screen: it drops a duplicate launcher entry, registers with AppManager, initializes
 * WebAPI and hands control to WelcomePM, which calls back goLogin or goMain. goLogin clears saved
 * credentials and caches, asks Firebase for the push token so it can be deleted on the server, and
 * opens LoginActivity. goMain routes by user role.
 */
package com.teldevio.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldevio.home.R;
import com.teldevio.home.app.AppManager;
import com.teldevio.home.presenterimpl.WelcomePM;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.PlantsCache;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.ReloadAllUtil;

public class WelcomeActivity extends Activity implements WelcomePM.WelcomeView {

    WelcomePM welcomePM;
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this screen is opened from the launcher but is not the task root, the app is
        // already running, so finishing returns the user to the existing task instead of stacking
        // a second start.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        WebAPI.initServerAPI(getApplicationContext());
        welcomePM = new WelcomePM(this, this);
    }

    @Override
    public void goLogin(Boolean isUsableVersion, Boolean needUpdate) {
        // Resets the stored login, name, password and expiry so nothing from the previous session
        // remains.
        ServerConnection.UserPF.saveLogin("-1");
        ServerConnection.UserPF.saveName("");
        ServerConnection.UserPF.savePassword("");
        ServerConnection.UserPF.saveExpiresDate("");
        Cache.clearCache();
        PlantsCache.clearCache();
        ReloadAllUtil.pendingReload = 1;

        // Passing this activity scopes the success listener to the activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String mToken = instanceIdResult.getToken();
            if (!TextUtils.isEmpty(mToken)) {
                // the DELETE is sent with the access token, which is cleared once the cloud has answered
                Listener<Void> tokenUpdateResponse = response -> ServerConnection.UserPF.saveAccessToken("");
                // The access token is cleared whether the server accepts or rejects the DELETE.
                ErrorListener tokenUpdateError = error -> ServerConnection.UserPF.saveAccessToken("");
                WebAPI.destroyToken(mToken, tokenUpdateResponse, tokenUpdateError);
            }
        });

        // The two version flags from WelcomePM are forwarded to the login screen; unlike goMain,
        // this path does not finish the welcome screen.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(this.getString(R.string.check_usable_version_key), isUsableVersion);
        intent.putExtra(this.getString(R.string.check_needUpdate_version_key), needUpdate);
        startActivity(intent);
    }

    @Override
    public void goMain() {
        // CORPORATION users go to the device group list, and every other role goes to
        // MainActivity.
        Intent intent = User.getRole() == User.UserRole.CORPORATION ?
                new Intent(this, DeviceGroupListActivity.class) :
                new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
