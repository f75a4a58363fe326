/*
 * Runs a one-minute test watering of a single controller zone. The commands go either over
 * Bluetooth or through the network model, depending on the installation type passed in the intent.
 * initView builds the zone labels that the wheel picker offers and that pickedZone maps back to a
 * 1-based zone number. The start/stop button sends the start command, locks zone selection and
 * starts MyCountDownTimer. Pressing the button again, the timer finishing, or the activity being
 * destroyed while watering each send the matching stop for the same zone and restore the idle
 * views. isDeviceWatering and mc are shared by these paths to tell which state the screen is in.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.utils.InstallControllerData.InstallationType;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;
import com.teldevio.home.utils.model.TeldevioNetworkModel;

import java.util.Arrays;

public class TestControllerWaterActivity extends InstallBaseActivity implements View.OnClickListener {

    private BluetoothClient bleClient;
    private InstallationType installationType;

    private TextView secs_text, countDownText;
    private ImageView select_image;
    private RelativeLayout test_controller_select_zone;
    private TextView select_zone_text;
    private ImageButton top_finish_all, new_home_offOn;
    /**
     * Replaced in initView by an array sized from the intent's zone count, so the 12 here only
     * matters before that runs.
     */
    private String[] zoneNames = new String[12];
    /**
     * Created anew on each start press and only meaningful while isDeviceWatering is true, which
     * is why onDestroy checks the flag before touching it.
     */
    private MyCountDownTimer mc;

    /**
     * True from a start command until its stop; it decides what the button does next and whether
     * onDestroy must stop watering.
     */
    private boolean isDeviceWatering = false;

    Context context;

    TestControllerConnectActivity testControllerConnectActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_water);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // When the extra is absent, installationType stays null, which every watering branch
        // treats as the non-Bluetooth path; an unknown name makes valueOf throw
        // IllegalArgumentException.
        String type = getIntent().getStringExtra("installationType");
        if(type != null){
            this.installationType = InstallationType.valueOf(InstallationType.class, type);

        }

        // The Bluetooth client comes from the connect activity's instance instead of being opened
        // here, and it is only used on the irrigationBleDevice path.
        bleClient = testControllerConnectActivity.instance.bleClient;

        context = this;


        initView();
        initList();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel runs first so the timer cannot fire onFinish on its own afterwards; calling
        // onFinish directly then sends the stop command, so watering started here is stopped when
        // the screen goes away.
        if (isDeviceWatering) {
            mc.cancel();
            mc.onFinish();
        }
        super.onDestroy();
    }


    private void initView() {
        test_controller_select_zone = this.findViewById(R.id.test_controller_select_zone);
        select_zone_text = this.findViewById(R.id.select_zone_text);
        top_finish_all = this.findViewById(R.id.top_finish_all);
        new_home_offOn = this.findViewById(R.id.new_home_offon);
        countDownText = this.findViewById(R.id.countdowntext);
        secs_text = this.findViewById(R.id.secs_text);
        select_image = this.findViewById(R.id.select_image);

        //初始化選單
        select_zone_text.setText(getString(R.string.commonZone) + " 1");
        // Zone count defaults to 12. For example, an extra of 3 yields the commonZone text
        // followed by " 1", " 2" and " 3", and pickedZone later matches the label against exactly
        // these strings.
        int zoneNumber = getIntent().getIntExtra(getString(R.string.intent_key_testRun_zone_number), 12);
        zoneNames = new String[zoneNumber];
        for (int i = 1; i <= zoneNumber; i++) {
            zoneNames[i-1] = getString(R.string.commonZone) +" " + i;
        }
    }

    private void initList() {
        test_controller_select_zone.setOnClickListener(this);
        top_finish_all.setOnClickListener(this);
        new_home_offOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop branch: sends the stop for the zone chosen at start, cancels the timer
                // without calling onFinish so the stop is sent once, and unlocks zone selection.
                if (isDeviceWatering) {
                    TeldevioNetworkModel model = new TeldevioNetworkModel();
                    if(installationType == InstallationType.irrigationBleDevice){
                        model.stopTestControllerWateringByTooth(pickedZone(),bleClient);
                    }else {
                        // This literal and InstallationType.irrigationDevice.name() used elsewhere
                        // are the same string, since an enum constant's name is its identifier.
                        model.init("irrigationDevice");
                        model.stopTestControllerWatering(pickedZone());
                    }
                    new_home_offOn.setImageResource(R.drawable.home_watering_start);
                    isDeviceWatering = false;

                    mc.cancel();
                    countDownText.setVisibility(View.INVISIBLE);
                    secs_text.setVisibility(View.INVISIBLE);
                    select_image.setVisibility(View.VISIBLE);
                    test_controller_select_zone.setClickable(true);
                } else {
                    new_home_offOn.setImageResource(R.drawable.home_watering_stop);

                    TeldevioNetworkModel model = new TeldevioNetworkModel();
                    if(installationType == InstallationType.irrigationBleDevice){
                        model.testControllerWateringByTooth(pickedZone(),bleClient);
                    }else {
                        model.init(InstallationType.irrigationDevice.name());
                        model.testControllerWatering(pickedZone());
                    }
                    countDownText.setVisibility(View.VISIBLE);
                    secs_text.setVisibility(View.VISIBLE);
                    select_image.setVisibility(View.INVISIBLE);

                    // 60 seconds in total with a tick every 1000 ms; onTick shows the remaining
                    // seconds and onFinish sends the stop.
                    mc = new MyCountDownTimer(60000, 1000);
                    mc.start();
                    // Zone selection is locked while watering so the zone used by stop matches
                    // the one used by start.
                    test_controller_select_zone.setClickable(false);
                    isDeviceWatering = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_controller_select_zone:
                // The wheel gets the same label view and zoneNames list that pickedZone reads, so
                // the chosen text can be found among those names.
                ViewUtil.selectByWheelView(Arrays.asList(zoneNames), select_zone_text, context);
                break;
            case R.id.top_finish_all:
                finish();
                break;

        }

    }

    // The zone picked in the wheel, from 1.
    private int pickedZone() {
        // Example: label text "Zone 4" sits at index 3 and gives 4. If the text is not one of the
        // names, indexOf returns -1 and the result is 0.
        return Arrays.asList(zoneNames).indexOf(select_zone_text.getText().toString()) + 1;
    }

    //内部类
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
                // Reads pickedZone again; it matches the zone used at start because zone selection
                // stays locked until it is re-enabled at the end of this method.
                TeldevioNetworkModel model = new TeldevioNetworkModel();
                if(installationType == InstallationType.irrigationBleDevice){
                    model.stopTestControllerWateringByTooth(pickedZone(),bleClient);
                }else {
                    model.init(InstallationType.irrigationDevice.name());
                    model.stopTestControllerWatering(pickedZone());
                }

                isDeviceWatering = false;
            countDownText.setVisibility(View.INVISIBLE);
            secs_text.setVisibility(View.INVISIBLE);
            select_image.setVisibility(View.VISIBLE);
            new_home_offOn.setImageResource(R.drawable.home_watering_start);

            test_controller_select_zone.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity", millisUntilFinished + "");
            // Integer division drops the fraction, so 59,400 ms left shows as 59.
            countDownText.setText(millisUntilFinished / 1000 + "");

        }
    }
}
