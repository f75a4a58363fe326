package com.teldevio.home.presenterimpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.app.UserPF;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.PackageUtil;

/**
 * Presenter of the launch screen. With a stored login it signs in again with the saved name and
 * password and goes to the main screen; otherwise, or when that sign-in fails, it goes to login.
 */
public class WelcomePM {

    public interface WelcomeView {
        void goLogin(Boolean isUsableVersion, Boolean needUpdate);

        void goMain();
    }

    Context context;
    WelcomeView welcomeView;

    public WelcomePM(Context context, WelcomeView welcomeView) {
        this.context = context;
        this.welcomeView = welcomeView;
        autoLogin();
    }

    private void autoLogin() {
        UserPF userPF = ServerConnection.UserPF;
        final String name = userPF.readName();
        final String password = userPF.readPassword();

        // "0" is saved after a successful login or sign-up, "-1" on logout
        if (!"0".equals(userPF.readLogin()) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            welcomeView.goLogin(true, false);
            return;
        }

        User.login(name, password, PackageUtil.getVersion(context), new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult response) {
                // same steps as LoginActivity.goToMain
                sendToken();
                LanguageUtil.updateLanguage(context);
                BaseActivity.setNeedReload(false);
                welcomeView.goMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the server refuses an out-of-date app with this text
                boolean usable = !(error.getMessage() != null && error.getMessage().contains("update your APP"));
                welcomeView.goLogin(usable, false);
            }
        });
    }

    private void sendToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String token = instanceIdResult.getToken();
            if (!TextUtils.isEmpty(token)) {
                WebAPI.addToken(token, response -> {
                }, error -> {
                });
            }
        });
    }
}
