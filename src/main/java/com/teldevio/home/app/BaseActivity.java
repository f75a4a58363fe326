/*
 * Base for the signed-in screens: it locks portrait, registers each instance with AppManager,
 * applies the saved language and pins font scale to 1. The static fields needReload and
 * memoryAlert are shared by all subclasses. When the app goes to the background, onStop clears
 * MQTT callbacks and sets needReload. The next onStart of any subclass then checks the stored
 * expiry date and either sends the user to WelcomeActivity or reloads the index from the server
 * behind a progress dialog, then posts a reload event. onTrimMemory counts critical warnings
 * received in the background and ends the process once memory gets low enough.
 */
package com.teldevio.home.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.activity.WelcomeActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.ReloadAllUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Progress dialog for the current reload; onStop dismisses it if it is still showing.
     */
    MaterialDialog pro;
    /**
     * Counts TRIM_MEMORY_RUNNING_CRITICAL callbacks received in the background; onStart and milder
     * trim levels reset it.
     */
    static int memoryAlert;
    /**
     * Starts true so the first onStart after launch reloads.
     */
    static boolean needReload = true;

    public boolean getNeedReload() {
        return needReload;
    }

    public static void setNeedReload(boolean need) {
        needReload = need;
    }

    public static void clearMemoryAlert() {
        memoryAlert = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);
        SpriteUtils.setStatusBarUpper(this, R.color.colorPrimary);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("language", Activity.MODE_PRIVATE);
        String language = prefs.getString("language", "");
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // Any system font size setting is reset to 1 so text keeps its designed size;
                // updateConfiguration runs only when the scale differs.
                if (config.fontScale != (float) 1) {
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    protected void bindCancel() {
        TextView cancel = (TextView) findViewById(R.id.top_cancel_text);
        cancel.setVisibility(View.VISIBLE);
        // Closes only this activity with the slide-out animation, like bindExit but on the cancel
        // text.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
                BaseActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });

    }

    protected void bindExit() {
        ImageButton btnExit = (ImageButton) findViewById(R.id.top_back);
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
                BaseActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });

    }

    protected void setTitle(String titleString) {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(titleString);
    }

    protected void setRightText(String strTxt,View.OnClickListener listener){
        TextView rightTxt = (TextView) findViewById(R.id.top_right_text);
        rightTxt.setText(strTxt);
        rightTxt.setOnClickListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pro != null && pro.isShowing()) {
            pro.dismiss();
        }
        // Runs only when no process of this package is in the foreground, so moving between this
        // app's own activities keeps the callbacks and skips a reload.
        if (!isAppOnForeground()) {
            MqttAPI.clearCallBackAll();
            needReload = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the foreground restarts the low-memory count.
        clearMemoryAlert();
        Log.i(TAG, "onStart begin");
        if (User.get() == null) {
            Log.e(TAG, "user is null");
        }
        // Corporation users skip both the expiry check and the reload.
        if(User.getRole() == User.UserRole.CORPORATION) {
            return;
        }
        Date date = new Date();
        // Created after date, so when no expiry is stored it is not before date and the session
        // counts as valid.
        Date expire = new Date();
        String strExpire = ServerConnection.UserPF.readExpiresDate();
        if (!"".equals(strExpire)) {
            expire = DateStringUtil.getDateByString("yyyy-MM-dd HH:mm:ss", strExpire);
        }
        // An expired session finishes every activity and opens the welcome screen on top.
        if (expire.before(date)) {
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (needReload) {
            Log.i(TAG, "start to reload");
            // Cleared before the request starts, so onStart calls from other activities during the
            // load do not start another one.
            needReload = false;
            // Marks cached events and schedules as stale so they are fetched again.
            Cache.validEvent = false;
            Cache.validSchedule = false;
            pro = new MaterialDialog.Builder(this).content(R.string.homeLoading).progress(true, 0).canceledOnTouchOutside(false).show();
            // A missing user or an empty name forces a fresh login instead of a reload.
            if ((User.get() == null) || (User.getName().equals(""))) {
                Log.i(TAG, "force to login");
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Log.i(TAG, "ready to reload");
                int initSceneId;
                if (CurrentDeviceGroup.getCurrent() != null) {
                    initSceneId = CurrentDeviceGroup.getCurrent().id;
                } else {
                    // no group selected
                    initSceneId = -1;
                }
                // Sends the selected device group's id, or -1 when none is selected.
                WebAPI.loadIndex(initSceneId, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void arg0) {
                        // On success the local reload runs before the dialog closes, and then
                        // subscribers are told to rebuild their views.
                        ReloadAllUtil.getInstance().reload();
                        pro.dismiss();
                        EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_all_view)));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure needReload stays false, so no new reload starts until the app
                        // goes to the background again.
                        pro.dismiss();
                        ToastUtil.showException(BaseActivity.this, error);
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as being in the background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory at level " + String.valueOf(level));

        // TRIM_MEMORY_BACKGROUND is 40, so levels 40, 60 and 80 take this branch, as does any
        // level once memoryAlert is above 3. The process exits only when the app is not in the
        // foreground.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || memoryAlert > 3) {
            if (!isAppOnForeground()) {
                Log.e(TAG, "Kill the process on very low memory");
                AppManager.getAppManager().finishAllActivity();
                System.exit(1);
            } else {
                Log.e(TAG, "System on very low memory");
            }
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            if (!isAppOnForeground()) {
                memoryAlert++;
                Log.e(TAG, "System on very low memory");
            }
        } else {
            // Other levels, such as TRIM_MEMORY_UI_HIDDEN (20), reset the count when it is 3 or
            // less.
            clearMemoryAlert();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
    }


}
