/*
 * Shows the next charge date and service end date of the current group's master device, and turns
 * each pair red once that moment has passed. The original text colors are saved right after
 * binding so that initData can restore them. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and reruns initData when the matching message arrives. The manage row
 * opens a URL built from the configured domain and the user id.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceSub;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.DateStringUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionActivity extends BaseActivity {

    @BindView(R.id.next_charge_text)
    TextView next_charge_text;
    @BindView(R.id.service_end_text)
    TextView service_end_text;
    @BindView(R.id.linear_manage_subscription)
    LinearLayout linear_manage_subscription;
    @BindView(R.id.next_charge_title)
    TextView next_charge_title;
    @BindView(R.id.service_end_title)
    TextView service_end_title;

    Context context;
    /**
     * These four saved lists hold the layout's own colors, so non-expired dates can go back to
     * them after having been red.
     */
    private ColorStateList next_charge_title_colors;
    private ColorStateList next_charge_text_colors;
    private ColorStateList service_end_title_colors;
    private ColorStateList service_end_text_colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        EventBus.getDefault().register(this);

        ButterKnife.bind(this);
        // The colors are captured before initData runs, since initData may have already turned
        // them red on a later call.
        next_charge_title_colors = next_charge_title.getTextColors();
        next_charge_text_colors = next_charge_text.getTextColors();
        service_end_title_colors = service_end_title.getTextColors();
        service_end_text_colors = service_end_text.getTextColors();
        context = this;
        setTitle(getString(R.string.settingSubscriptionCell));
        bindExit();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because initData changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Only the load-all-views message triggers a reload; others are ignored.
        if (event.getMessage().equals(getString(R.string.intent_need_load_all_view))) {
            initData();
        }
    }

    private void initData() {
        // The chain assumes a current group, a master device and device_sub are all present.
        DeviceSub device_sub = CurrentDeviceGroup.getCurrent().getMasterDevice().device_sub;
        // The displayed text uses local_date, while the expiry test below uses the utc value.
        next_charge_text.setText(DateStringUtil.getDateString("MMM dd, yyyy",device_sub.next_charge.local_date ));
        service_end_text.setText(DateStringUtil.getDateString("MMM dd, yyyy",device_sub.service_end.local_date ));

        Date date = new Date();
        // For example, if now is later than next_charge.utc, both the title and the date turn red.
        // Each call sets one branch or the other, so a date that is no longer past gets its saved
        // colors back.
        if (date.after(DateStringUtil.getUtcTime(device_sub.next_charge.utc))) {
            next_charge_title.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
            next_charge_text.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
        } else {
            next_charge_title.setTextColor(next_charge_title_colors);
            next_charge_text.setTextColor(next_charge_text_colors);
        }
        if (date.after(DateStringUtil.getUtcTime(device_sub.service_end.utc))) {
            service_end_title.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
            service_end_text.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
        } else {
            service_end_title.setTextColor(service_end_title_colors);
            service_end_text.setTextColor(service_end_text_colors);
        }
        // The click listener is set again on every reload, replacing the previous one.
        linear_manage_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoConsumerCenter();
            }
        });
    }

    private void gotoConsumerCenter() {
        // String.format fills the manage_subscription_url resource with SpriteConfig.domain and
        // the user id, in that order.
        Uri uri = Uri.parse(String.format(getString(R.string.manage_subscription_url),
                SpriteConfig.domain, String.valueOf(User.getId())));
        // ACTION_VIEW passes the URI to whichever installed app can display it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
