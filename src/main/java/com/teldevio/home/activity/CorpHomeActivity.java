/*
 * Hosts the three-tab home screen, with home, schedule and settings fragments swapped into
 * main_container by the BottomBar. A full-screen loading view is shown or hidden by string
 * messages posted on EventBus and delivered on the main thread. Back does not finish this screen;
 * it returns to the device group list with CLEAR_TOP.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.fragment.HomePageFragment;
import com.teldevio.home.fragment.ScheduleFragment;
import com.teldevio.home.fragment.SettingsFragment;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.view.BottomBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CorpHomeActivity extends BaseActivity {

    @BindView(R.id.main_loading)
    View loading_view;
    @BindView(R.id.main_bottom_bar)
    BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_home);
        // Must run before anything else touches loading_view or bottomBar, which stay null until
        // bound.
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        loading_view.setOnTouchListener(null);
        loading_view.setOnClickListener(null);

        // Each item pairs a fragment class and title with two icons, given in the same
        // before/after order as the two hex title colours; build() is called last, after all items
        // are added.
        bottomBar.setContainer(R.id.main_container)
                .setIconHeight(30)
                .setIconWidth(30)
                .setTitleBeforeAndAfterColor("#999999", "#42bd56")
                .addItem(HomePageFragment.class, getString(R.string.navigationHomeBarTitle), R.drawable.icon_home, R.drawable.icon_home2)
                .addItem(ScheduleFragment.class, getString(R.string.navigationScheduleBarTitle), R.drawable.icon_schedule, R.drawable.icon_schedule2)
                .addItem(SettingsFragment.class, getString(R.string.navigationSettingsBarTitle), R.drawable.icon_settings, R.drawable.icon_settings2)
                .build();
    }

    /**
     * Any other message text is ignored; the overlay keeps its current visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String msg = event.getMessage();
        Log.i("MainActivity", "receive msg: " + msg);
        if(getString(R.string.key_show_loading).equals(msg)){
            loading_view.setVisibility(View.VISIBLE);
        }else if(getString(R.string.key_hidden_loading).equals(msg)){
            loading_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, DeviceGroupListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}
