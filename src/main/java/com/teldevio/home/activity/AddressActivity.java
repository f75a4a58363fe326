/*
 * Edits and submits the street and city of the current device group's address, showing its zip
 * code, state and country alongside them. On create, fields are filled from the shared
 * CurrentDeviceGroup, and empty fields get their label hidden. Country names arrive asynchronously
 * and are matched to the stored country code. Submit writes the trimmed street and city into the
 * group setting and sends an update. When the screen was opened with isFromRegulation, success
 * starts a countdown and the screen waits instead for an EventBus message; whichever comes first,
 * the message or the timeout, closes the screen.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Country;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceAddressActivity";
    private EditText zipCodeEdit;
    private EditText streetEdit, cityEdit, stateEdit, countryEdit;
    private TextView streetTextName, cityTextName, stateTextName;

    private CurrentDeviceGroup currentDeviceGroup;
    private Context context;
    private MaterialDialog progressDialog;
    /**
     * Read from the launching intent; decides whether a successful update finishes immediately or
     * waits for the EventBus reply.
     */
    private boolean isFromRegulation = false;

    /**
     * Filled once by the Country.load callback and scanned by getCountryNameByCode; empty until
     * that response arrives.
     */
    private List<Country> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        this.context = this;
        setTitle(getString(R.string.deviceSettingAddressCell));
        bindCancel();
        setRightText(getString(R.string.submit), this);
        this.initView();
        this.initData();
        this.listenerEdit();
        //registered eventbus
        EventBus.getDefault().register(this);

        // Registration happens before this flag is read, so a message delivered in between sees
        // false and is ignored.
        isFromRegulation = getIntent().getBooleanExtra("isFromRegulation", false);
    }

    /**
     * Only reacts in the regulation flow: the expected message cancels the pending timeout, closes
     * the saving dialog and ends the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String msg = event.getMessage();
        Log.i(TAG, "receive msg: " + msg);
        if (getString(R.string.intent_need_load_all_view).equals(msg) && isFromRegulation) {
            stopTimer();
            progressDialog.dismiss();
            finish();
        }
    }

    private void initView() {
        zipCodeEdit = (EditText) findViewById(R.id.device_zipCode_edit);
        streetEdit = (EditText) findViewById(R.id.device_street_edit);
        cityEdit = (EditText) findViewById(R.id.device_city_edit);
        stateEdit = (EditText) findViewById(R.id.device_state_edit);
        countryEdit = (EditText) findViewById(R.id.device_country_edit);

        streetTextName = (TextView) findViewById(R.id.device_street_text_name);
        cityTextName = (TextView) findViewById(R.id.device_city_text_name);
        stateTextName = (TextView) findViewById(R.id.device_state_text_name);
    }

    private void initData() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // With no current group, every field stays blank and submit returns early, since it checks
        // the same null.
        if (null == currentDeviceGroup) return;

        zipCodeEdit.setText(currentDeviceGroup.setting.address.zipcode);
        // Each label is shown only when its field starts with text; the Watcher keeps that rule as
        // the user types.
        if (TextUtils.isEmpty(currentDeviceGroup.setting.address.street)) {
            streetTextName.setVisibility(View.GONE);
        } else {
            streetTextName.setVisibility(View.VISIBLE);
            streetEdit.setText(currentDeviceGroup.setting.address.street);
        }

        if (TextUtils.isEmpty(currentDeviceGroup.setting.address.city)) {
            cityTextName.setVisibility(View.GONE);
        } else {
            cityTextName.setVisibility(View.VISIBLE);
            cityEdit.setText(currentDeviceGroup.setting.address.city);
        }

        if (TextUtils.isEmpty(currentDeviceGroup.setting.address.state)) {
            stateTextName.setVisibility(View.GONE);
        } else {
            stateTextName.setVisibility(View.VISIBLE);
            stateEdit.setText(currentDeviceGroup.setting.address.state);
        }

        // Non-owners lose the submit action (an empty text and null listener) and cannot focus or
        // edit street and city.
        if (currentDeviceGroup.relationship() != Share.ShareRelationship.OWNER){
            setRightText("", null);
            streetEdit.setEnabled(false);
            streetEdit.setFocusable(false);
            cityEdit.setEnabled(false);
            cityEdit.setFocusable(false);
        }

        Country.load(new Response.Listener<List<Country>>() {
            @Override
            public void onResponse(List<Country> countries) {
                // Appends to the list, so countryEdit shows "" until this runs and also whenever
                // no entry matches the stored code.
                AddressActivity.this.countries.addAll(countries);
                countryEdit.setText(AddressActivity.this.getCountryNameByCode(currentDeviceGroup.setting.address.country));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
            }
        });
    }

    /**
     * Linear scan returning the first name whose code equals the argument; a null code matches
     * nothing and yields "".
     */
    private String getCountryNameByCode(String code) {
        for (Country item : countries) {
            if (item.code.equals(code)) {
                return item.name;
            }
        }
        return "";
    }

    private void listenerEdit() {
        streetEdit.addTextChangedListener(new Watcher(streetEdit));
        cityEdit.addTextChangedListener(new Watcher(cityEdit));
    }

    /**
     * One instance per EditText; the stored reference decides which label to toggle, compared by
     * identity against the activity's fields.
     */
    class Watcher implements TextWatcher {
        private EditText editText = null;

        public Watcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the label whenever text is present and hides it again on empty, restoring the
            // hint; e.g. deleting the last character of the street hides streetTextName.
            if (editText == streetEdit) {
                streetTextName.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(s.toString())) {
                    streetEdit.setHint(getString(R.string.street));
                    streetTextName.setVisibility(View.GONE);
                }
            } else if (editText == cityEdit) {
                cityTextName.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(s.toString())) {
                    cityEdit.setHint(getString(R.string.city));
                    cityTextName.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_back_text:
                finish();
                break;
            case R.id.top_right_text:
                if (null == currentDeviceGroup) return;
                final String streetString = streetEdit.getText().toString().trim();
                final String cityString = cityEdit.getText().toString().trim();
                // The trimmed values are stored in the shared setting before the empty check, so a
                // rejected street still leaves the edited values in memory.
                currentDeviceGroup.setting.address.street = streetString;
                currentDeviceGroup.setting.address.city = cityString;
                // A street that is blank after trimming, e.g. "   ", is refused; the city may be
                // empty.
                if (TextUtils.isEmpty(streetString)) {
                    new MaterialDialog.Builder(this).content(R.string.dialogInvalidStreet).positiveText(R.string.okay).show();
                    return;
                }
                progressDialog = new MaterialDialog.Builder(this)
                        .content(R.string.progressDialogSaving)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .show();
                // The regulation branch keeps the progress dialog open; it is dismissed by the
                // EventBus handler or by the timeout task.
                currentDeviceGroup.update(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if (!isFromRegulation) {
                            ToastUtil.Show(context, getString(R.string.commonSuccess));
                            progressDialog.dismiss();
                            finish();
                        } else {
                            initTask();
                            recallTimer.schedule(task, 10, 1000);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cancels any countdown, although one is only started after a successful
                        // response.
                        stopTimer();
                        progressDialog.dismiss();
                        ToastUtil.showException(context, error);
                    }
                });
                break;
        }
    }


    Timer recallTimer;
    /**
     * Remaining ticks before giving up; reset in initTask so each submit gets the full wait.
     */
    private int recLen = SpriteConfig.mqttTimeout * 2;
    private TimerTask task;

    // Counts down once per tick; gives up and closes the screen when the wait runs out.
    private void initTask() {
        // Cancels a timer left from an earlier submit so only one countdown runs at a time.
        if (recallTimer != null) {
            stopTimer();
        }
        recallTimer = new Timer();
        recLen = SpriteConfig.mqttTimeout * 2;
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread once per second. If mqttTimeout were 15, recLen starts
                // at 30 and the 31st tick takes it to -1, so the wait is about 31 seconds.
                recLen--;

                if (recLen < 0) {
                    if (progressDialog != null) progressDialog.dismiss();
                    stopTimer();
                    // The toast and finish() are posted to the UI thread because this callback
                    // runs on the Timer thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.Show(context, getString(R.string.scheduleRecalcFailOnTimeout));
                            finish();
                        }
                    });
                }
            }
        };
    }

    /**
     * Synchronized because both the Timer thread (timeout) and the main thread (success event,
     * error, destroy) call it; nulling both fields makes later calls no-ops.
     */
    private synchronized void stopTimer() {
        if (null != recallTimer) {
            recallTimer.cancel();
            recallTimer.purge();
            recallTimer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the task cannot call finish() or show a toast after the screen is
        // gone.
        stopTimer();
        EventBus.getDefault().unregister(this);
    }
}
