/*
 * Hosts the tabbed main screen: onCreate initializes MqttAPI, subscribes to the EventBus and
 * builds the bottom bar, whose tabs swap fragments in fl_container. String-keyed MessageEvents
 * drive it on the main thread. They toggle a loading overlay, recreate the activity after a
 * language change, or rebuild the tabs after a device is changed, added or deleted. A new intent
 * carrying the back-home value 2 shows the sensor test instructions, and back must be pressed
 * twice within a second to exit the app.
 */
package com.teldevio.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.teldevio.home.R;
import com.teldevio.home.app.AppManager;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.fragment.CommunityFragment;
import com.teldevio.home.fragment.DiscoverFragment;
import com.teldevio.home.fragment.HomePageFragment;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.fragment.SettingsFragment;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.BottomBar;
import com.teldevio.home.view.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Set to the latest created instance in onCreate and never cleared here.
     */
    public static Activity activity;

    private View loadingView;

    /**
     * Time of the last back press that showed the exit hint; zero until the first one.
     */
    private long mExitTime;
    private BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        MqttAPI.initMqttAPI(getApplicationContext());

        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        initView();
    }

    /**
     * Runs on the main thread, as the annotation requests, because it changes views; messages
     * matching none of the keys are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String message = event.getMessage();
        Log.i(TAG, "receive msg: " + message);
        if (getString(R.string.key_show_loading).equals(message)) {
            //show loading ui
            loadingView.setVisibility(View.VISIBLE);
        } else if (getString(R.string.key_hidden_loading).equals(message)) {
            //hide loading ui
            loadingView.setVisibility(View.GONE);
        } else if (getString(R.string.key_change_language).equals(message)) {
            //change language
            this.recreate();
        } else if (getString(R.string.intent_key_change_device).equals(message) || getString(R.string.intent_key_add_device).equals(message) || getString(R.string.intent_key_delete_device).equals(message)) {
            // The tab set depends on the current device group, so it is rebuilt and then
            // reinitialized after device changes.
            initBottomBar();
            bottomBar.initParam();
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.loading);
        // Setting even a null click listener marks the overlay clickable, so while visible it
        // consumes taps instead of passing them to the views beneath.
        loadingView.setOnTouchListener(null);
        loadingView.setOnClickListener(null);

        bottomBar = findViewById(R.id.bottom_bar);

        initBottomBar();
    }

    public void initBottomBar() {
        // Cleared first because this method also rebuilds an existing bar after device events.
        bottomBar.clearItem();
        bottomBar.setContainer(R.id.fl_container)
                .setIconHeight(30)
                .setIconWidth(30)
                .setTitleBeforeAndAfterColor("#999999", "#42bd56")
                .addItem(HomePageFragment.class,
                        getString(R.string.navigationHomeBarTitle), R.drawable.icon_home,
                        R.drawable.icon_home2)
                .addItem(ScheduleFragment.class, getString(R.string.navigationScheduleBarTitle),
                        R.drawable.icon_schedule, R.drawable.icon_schedule2);
        // Discover is added when there is no current group or the group is not virtual. A virtual
        // group therefore yields four tabs (home, schedule, community, settings); otherwise there
        // are five.
        if (CurrentDeviceGroup.getCurrent() == null) {
            bottomBar.addItem(DiscoverFragment.class, getString(R.string.navigationDiscoverBarTitle),
                    R.drawable.icon_discover, R.drawable.icon_discover2);
        } else if (CurrentDeviceGroup.getCurrent() != null &&
                !CurrentDeviceGroup.getCurrent().isVirtual()) {
            bottomBar.addItem(DiscoverFragment.class, getString(R.string.navigationDiscoverBarTitle),
                    R.drawable.icon_discover, R.drawable.icon_discover2);
        }
        bottomBar.addItem(CommunityFragment.class, getString(R.string.navigationCommunityBarTitle),
                R.drawable.icon_community, R.drawable.icon_community2)
                .addItem(SettingsFragment.class, getString(R.string.navigationSettingsBarTitle),
                        R.drawable.icon_settings, R.drawable.icon_settings2).build();
    }

    public void showTestWhispererDialog() {
        new PromptDialog(this, R.style.dialog, -1, getString(R.string.testSensorInstructionTitle), getString(R.string.testSensorInstructionDescriptions), new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // Stores the new intent so later getIntent calls see it instead of the one that first
        // started the activity.
        MainActivity.this.setIntent(intent);

        // A missing extra reads as -1 and does nothing; only 2 opens the test dialog.
        int intValue = intent.getIntExtra(getString(R.string.intent_key_back_home), -1);
        if (intValue == 2) {//test sensor
            showTestWhispererDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    /**
     * Does not call super, so back never simply closes this screen; the app exits only through
     * doubleExit.
     */
    @Override
    public void onBackPressed() {
        //退出程序
        doubleExit();
    }

    /**
     * The first press, or any press more than 1000 ms after the last hint, shows the hint and
     * records the time; a press within 1000 ms exits. For example, after a hint at 5000 ms, a
     * press at 5600 exits, while a press at 6200 shows the hint again. Because mExitTime starts at
     * zero, the first press always shows the hint.
     */
    private void doubleExit() {
        if ((System.currentTimeMillis() - mExitTime) > 1000) {
            ToastUtil.Show(this, getString(R.string.toastUtilMainClickAgainToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
