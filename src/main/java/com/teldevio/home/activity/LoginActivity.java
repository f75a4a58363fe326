/*
 * Runs the sign-in screen. It restores the last saved user name and password into the form. When
 * the login button is tapped, it saves them, calls User.login with the app version and waits
 * behind a progress dialog. A successful reply stores the credentials through
 * ServerConnection.UserPF and may offer a store upgrade; then goToMain registers the push token,
 * opens the main or device-group screen and finishes. A reply saying the app must be updated sets
 * usable to false, and checkVersion shows an upgrade prompt; usable and needUpdate can also arrive
 * as intent extras. Eight quick taps on the logo open a dialog that points SpriteConfig at another
 * server.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.AlwaysOnActivity;
import com.teldevio.home.app.AppManager;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.PackageUtil;
import com.teldevio.home.utils.ToastUtil;

public class LoginActivity extends AlwaysOnActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    TextView login_forgot;
    TextView login_create;
    EditText login_user;
    EditText login_pass;
    TextView login_button;
    ImageView teldevio_logo;
    TextView test_run;

    String user_name;
    String user_pass;
    Context context;
    String packageName;
    ProgressDialog pro;
    /**
     * False once the server or the launching intent reports that this app version can no longer be
     * used; checkVersion then shows the upgrade prompt.
     */
    private boolean usable = true;
    /**
     * Set from the intent and later from each login reply's need_update flag; when true, a
     * successful login asks the user before continuing.
     */
    private boolean needUpdate = false;

    /**
     * Uptime stamps of the last eight logo taps, oldest first; all zeros until eight taps have
     * been recorded.
     */
    private long[] mHits = new long[8];
    private EditText serverEditText;
    private EditText server_port_editText;
    private LinearLayout serverLayout;
    /**
     * Opened in ui() and reused by the login button to save the typed credentials.
     */
    private SharedPreferences sp;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViewsAndEvents() {
    }

    @Override
    protected void ui() {

        // Private preferences file holding the last entered user name and password; missing keys
        // read as empty strings, which leave the fields blank.
        sp = getSharedPreferences("account_data", Context.MODE_PRIVATE);
        //获取用来保存用户登录的用户名、密码
        user_name = sp.getString("username", "");
        user_pass = sp.getString("password", "");


        context = this;
        packageName = context.getPackageName();
        // A caller can mark the version unusable or outdated through these extras. Without them
        // the screen assumes usable and no update, so checkVersion below shows nothing.
        usable = getIntent().getBooleanExtra(getString(R.string.check_usable_version_key), true);
        needUpdate = getIntent().getBooleanExtra(getString(R.string.check_needUpdate_version_key), false);

        login_forgot = (TextView) findViewById(R.id.login_forgot);
        login_forgot.setOnClickListener(this);
        login_create = (TextView) findViewById(R.id.login_create);
        login_create.setOnClickListener(this);
        login_button = (TextView) findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
        //设置点击事件
        teldevio_logo = (ImageView) findViewById(R.id.teldevio_logo);
        teldevio_logo.setOnClickListener(this);
        test_run = (TextView) findViewById(R.id.test_run);
        test_run.setOnClickListener(this);

        login_user = (EditText) findViewById(R.id.login_user);
        //设置输入框显示，账号
        if (!TextUtils.isEmpty(user_name)) {
            login_user.setText(user_name);
        }

        login_pass = (EditText) findViewById(R.id.login_pass);
        //设置输入框显示,密码
        if (!TextUtils.isEmpty(user_pass)) {
            login_pass.setText(user_pass);
        }
        // Whenever the password field gains focus the cursor jumps to the end of the text, so a
        // prefilled password is edited from its end.
        login_pass.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                login_pass.setSelection(login_pass.getText().toString().length());
            }
        });

        // Passes null because no progress dialog is open yet; this shows the upgrade prompt at
        // once when the intent marked the version unusable.
        checkVersion(null);


    }


    /**
     * Dismisses the given progress dialog if there is one. Only while usable is false does it then
     * show an upgrade alert whose single button opens the store listing; with usable true nothing
     * else happens.
     */
    private void checkVersion(final ProgressDialog pro) {
        if (pro != null) {
            pro.dismiss();
        }

        if (!usable) {
            new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.toastUtilLoginAppOutOfDate).setPositiveButton(getString(R.string.toastUtilCommonUpgrade), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    goToGooglePlay();
                }
            }).show();
        }

    }


    /**
     * Opens this package's market listing, first pinned to the Play Store app. If starting it
     * throws, it retries with no package so any app that handles market links can open it. If that
     * also throws, it shows the out-of-date toast instead.
     */
    public void goToGooglePlay() {

        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.setPackage("com.android.vending");
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppLinkToMarket);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent anyMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                anyMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(anyMarket);
            } catch (Exception e2) {
                e2.printStackTrace();
                ToastUtil.Show(this, getString(R.string.toastUtilLoginAppOutOfDate));
            }
        }

    }

    @Override
    public void onBackPressed() {//login screen back command
        super.onBackPressed();
        // After the default back handling, AppExit is called, so leaving the login screen exits
        // the app.
        AppManager.getAppManager().AppExit(this);
    }

    /**
     * Registers the push token, applies the language setting and clears the reload flag. It then
     * routes corporation users to DeviceGroupListActivity and all other roles to MainActivity;
     * finish() removes the login screen from the back stack.
     */
    public void goToMain() {

        sendToken();
        LanguageUtil.updateLanguage(context);

        BaseActivity.setNeedReload(false);

        //to corporation activity
        if (User.getRole() == User.UserRole.CORPORATION) {
            goIntent(DeviceGroupListActivity.class);
        } else {
            goIntent(MainActivity.class);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teldevio_logo:
                //eight taps within two seconds open the server dialog
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

                //fetching the current timestamp
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();

                // mHits[0] now holds the tap seven taps before this one, so the test passes only
                // when eight taps fit inside 2000 ms. For example, taps from 10000 to 11500 ms
                // pass because 10000 >= 11500 - 2000.
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    serverLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.change_server, new LinearLayout(this), false);
                    serverEditText = serverLayout.findViewById(R.id.change_server_editText);
                    server_port_editText = serverLayout.findViewById(R.id.server_port_editText);
                    server_port_editText.setText("80");
                    serverEditText.setText("demo.example");
                    // Places the cursor after the 12 characters of the default host text.
                    serverEditText.setSelection(12);

                    // Clearing the stamps means the next dialog needs eight fresh taps rather than
                    // just one more.
                    mHits = new long[8];

                    // The server can only be switched while MqttAPI is not yet initialized;
                    // otherwise the taps do nothing.
                    if (!MqttAPI.initialized()) {
                        new android.app.AlertDialog.Builder(this).setView(serverLayout)
                                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hides the keyboard before the dialog closes; Cancel does
                                        // the same but leaves SpriteConfig unchanged.
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(serverLayout.getWindowToken(), 0);
                                        String web = serverEditText.getText().toString();
                                        String port = server_port_editText.getText().toString();
                                        SpriteConfig.debug_server = true;
                                        SpriteConfig.develop_mode = true;
                                        SpriteConfig.web = web;
                                        SpriteConfig.httpPort = port;
                                        SpriteConfig.domain = "http://" + SpriteConfig.web + ":" + SpriteConfig.httpPort;
                                        SpriteConfig.apiDomain = "http://" + SpriteConfig.web + ":" + SpriteConfig.httpPort + "/api";
                                        SpriteConfig.mqttDomain = "tcp://" + SpriteConfig.web;

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(serverLayout.getWindowToken(), 0);
                                    }
                                }).setCancelable(false).create().show();
                    }

                }
                break;
            case R.id.login_forgot:
                //forget password
                Intent intentForgot = new Intent(this, ForgotPasswordActivity.class);
                // The trimmed user name is passed on only when non-empty, so the next screen can
                // prefill it.
                user_name = login_user.getText().toString().trim();
                if (!TextUtils.isEmpty(user_name)) {
                    intentForgot.putExtra("username", user_name);
                }
                startActivity(intentForgot);

                break;
            case R.id.login_create:
                //create an account
                startActivity(new Intent(this, CreateAccountActivity.class));
                break;
            case R.id.test_run:
                //testing process
                startActivity(new Intent(this, TestRunActivity.class));
                break;
            //Log in.
            case R.id.login_button:
                //User Name
                user_name = login_user.getText().toString().trim();
                // An empty name or password after trimming stops here with a toast, before
                // anything is saved or sent.
                if (user_name.isEmpty()) {
                    ToastUtil.Show(this, getString(R.string.toastUtilLoginNameUnableEmpty));
                    return;
                }
                //password
                user_pass = login_pass.getText().toString().trim();
                if (user_pass.isEmpty()) {
                    ToastUtil.Show(this, getString(R.string.toastUtilLoginNeedPassword));
                    return;
                }
                //保存账号密码
                SharedPreferences.Editor editor = sp.edit();    //获取编辑器
                // commit() writes synchronously, so these credentials are stored before the
                // network call starts, even if the login then fails.
                editor.putString("username", user_name);
                editor.putString("password", user_pass);
                editor.commit();                                //提交修改

                // Assigned to the field, which both listeners below dismiss; it stays up until the
                // server answers.
                pro = ProgressDialog.show(this, "", getString(R.string.homeLoading));
                String this_version = PackageUtil.getVersion(context);
                //digest
                Response.Listener<UpdateResult> OnResponse = new Response.Listener<UpdateResult>() {
                    public void onResponse(UpdateResult response) {
                        // A reply means the login went through, so usable is reset to true and the
                        // session data is saved before any update question.
                        needUpdate = response.need_update;

                        usable = true;
                        ServerConnection.UserPF.saveLogin("0");

                        ServerConnection.UserPF.saveName(user_name);
                        ServerConnection.UserPF.savePassword(user_pass);
                        // With an update available the user chooses. Cancel continues into the
                        // app; okay dismisses the dialog and opens the store listing while this
                        // screen stays open.
                        if (needUpdate) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.loginFoundNewVersion).
                                    setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            //continue
                                            pro.dismiss();
                                            goToMain();
                                        }
                                    }).
                                    setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            //download the new version
                                            pro.dismiss();
                                            goToGooglePlay();
                                        }
                                    });
                            builder.show();
                        } else {
                            pro.dismiss();
                            goToMain();
                        }
                    }
                };

                //error digest
                Response.ErrorListener OnErrorResponse = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pro.dismiss();
                        //on the product wifi, ask the user to check the network
                        if (isConnectProductWifi()) {
                            new MaterialDialog.Builder(context).content(R.string.dialogCheckConnectNetwork).positiveText(R.string.okay).show();
                        } else {
                            //account or password error OR version no longer available。
                            if (error.getMessage() != null && error.getMessage().contains("update your APP")) {
                                usable = false;
                                // pro was already dismissed above, so checkVersion only shows the
                                // upgrade alert here.
                                checkVersion(pro);
                            } else {
                                ToastUtil.showException(context, error);
                            }
                        }
                    }
                };

                // Sends the name, the password and the installed version string, handing over the
                // two listeners built above.
                User.login(user_name, user_pass, this_version, OnResponse, OnErrorResponse);
                break;
        }
    }

    /**
     * Fetches the Firebase instance ID asynchronously and, when a non-empty token arrives, uploads
     * it with WebAPI.addToken. Both callbacks are empty, so the outcome is ignored. The log
     * records only whether the token was empty, never its value.
     */
    private void sendToken() {
        Log.e(TAG, "sendToken: " );
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String token = instanceIdResult.getToken();

            Log.e(TAG, "token: " + (TextUtils.isEmpty(token) ? "empty" : "received"));

            if (!TextUtils.isEmpty(token)) {
                WebAPI.addToken(token,response -> {
                },error -> {
                });
            }

        });
    }
}
