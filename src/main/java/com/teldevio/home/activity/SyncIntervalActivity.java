/*
 * Shows and edits the sync interval of the current device group; the interval is stored in seconds
 * and shown as whole hours. initData reads setting.sync_interval and writes an "N hour" or "N
 * hours" label into a text view. A tap on the row hands that text view to a wheel picker fed from
 * a debug or a normal array, depending on SpriteConfig.develop_mode. The save text in the top bar
 * is registered with this activity as its listener, and save reads the number back from the label,
 * converts it to seconds and sends the group update with a progress dialog. The screen closes only
 * when the update succeeds.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.utils.StringUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;

import java.util.Arrays;

public class SyncIntervalActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.sync_interval)
    RelativeLayout sync_interval;
    @BindView(R.id.sync_interval_text)
    TextView sync_interval_text;
    @BindView(R.id.sync_interval_introduce)
    TextView sync_interval_introduce;
    /**
     * Picker choices are bound from resources; save expects each entry to begin with a number
     * followed by a space, since it reads only the first token.
     */
    @BindArray(R.array.syncIntervalArray)
    String[] syncIntervalArray;
    @BindArray(R.array.syncIntervalDebugArray)
    String[] syncIntervalDebugArray;

    private Context context;
    private CurrentDeviceGroup currentDeviceGroup;
    /**
     * Interval in seconds; set from the device setting in initData and overwritten by save when
     * the label parses.
     */
    private Integer deviceSyncInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_interval);
        context = this;
        ButterKnife.bind(this);
        bindCancel();
        setRightText(getString(R.string.save), this);
        setTitle(getString(R.string.deviceSettingSyncFrequencyCell));
        initListener();
        initData();
    }

    private void initData() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        deviceSyncInterval = currentDeviceGroup.setting.sync_interval;
        String sync_interval_text_content;

        // Integer division truncates to whole hours: 7200 gives 2 and "2 hours", 5400 gives 1 and
        // "1 hour", and any value under 3600 gives 0 with the singular label.
        int interval_hour = deviceSyncInterval / 3600;
        if (interval_hour > 1)
            sync_interval_text_content = interval_hour + " " + getString(R.string.hours);
        else
            sync_interval_text_content = interval_hour + " " + getString(R.string.hour);

        sync_interval_text.setText(sync_interval_text_content);
        sync_interval_introduce.setText(getString(R.string.deviceSettingSyncFrequencyFooter));
    }

    private void initListener() {
        sync_interval.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sync_interval:
                // In develop mode the picker offers the debug array instead of the normal one;
                // both pickers write into the same label that save later parses.
                if (SpriteConfig.develop_mode)
                    ViewUtil.selectByWheelView(Arrays.asList(syncIntervalDebugArray), sync_interval_text, context);
                else
                    ViewUtil.selectByWheelView(Arrays.asList(syncIntervalArray), sync_interval_text, context);
                break;
            // This id belongs to the top-bar text set by setRightText, which was given this
            // activity as its listener.
            case R.id.top_right_text:
                save();
                break;
        }
    }

    private void save() {
        // The group is looked up again at save time; if none is current, nothing is saved and no
        // dialog is shown.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup == null) return;

        // The indeterminate dialog cannot be dismissed by an outside touch; only the two listeners
        // below close it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.progressDialogSaving)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .show();

        String content = sync_interval_text.getText().toString();
        // Only the first space-separated token is used: "3 hours" gives 3 and then 10800 seconds.
        // If that token is not numeric, the value read in initData is kept.
        String[] info = content.split(" ");
        if (info.length > 0 && StringUtils.isNumeric(info[0]))
            deviceSyncInterval = Integer.parseInt(info[0]) * 3600;

        // The shared group's setting is updated in memory before update is called, so the request
        // carries the new value.
        currentDeviceGroup.setting.sync_interval = deviceSyncInterval;

        // On success the dialog closes, a toast is shown and the screen finishes; on error the
        // exception is shown and the screen stays open for another attempt.
        currentDeviceGroup.update(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                progressDialog.dismiss();
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                ToastUtil.showException(context, error);
                progressDialog.dismiss();
            }
        });
    }
}
