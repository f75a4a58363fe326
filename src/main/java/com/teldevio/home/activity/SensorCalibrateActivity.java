/*
 * Steps the user through a two-stage soil sensor calibration, first in air and then in wet soil,
 * driven by the CalibrateStep value in step. Clicks in onClick advance the state and start a
 * one-second Timer, while sensor reports arriving through the MQTT callback are averaged in
 * getSensorData, which checks the result and moves to the next, fail or complete state.
 * refreshView redraws the image, instruction and button label after each change. The Timer thread
 * and the MQTT callback share replyMqttToSensor under a lock, so the timer asks for new data soon
 * after each report or when the timeout runs out. Leaving from the complete state uploads the
 * averaged bounds, and any other exit just closes.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorRealTimeData;
import com.teldevio.home.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SensorCalibrateActivity extends InstallBaseActivity implements View.OnClickListener {

    /**
     * Resolves the step button label for a step name: the commonBegin string for begin, commonNext
     * for every air and soil step including both fail steps, and done for complete. The name must
     * match a CalibrateStep constant, or Enum.valueOf throws IllegalArgumentException.
     */
    class CalibrateButtonTexts {
        private String buttonText;

        CalibrateButtonTexts(String name, Context context) {
            CalibrateStep step = Enum.valueOf(CalibrateStep.class, name);
            switch (step) {
                case begin:
                    buttonText = context.getString(R.string.commonBegin);
                    break;
                case airPrepare:
                case airRunning:
                case airFail:
                case maxSoilPrepare:
                case maxSoilRunning:
                case maxSoilFail:
                    buttonText = context.getString(R.string.commonNext);
                    break;
                case complete:
                    buttonText = context.getString(R.string.done);
                    break;
            }
        }

        public String getName() {
            return buttonText;
        }
    }

    /**
     * Maps a step name to its instruction string; both fail steps share one text, and an unknown
     * name makes Enum.valueOf throw, as above.
     */
    class CalibrateInstructions {
        private String instruction;

        CalibrateInstructions(String name, Context context) {
            CalibrateStep step = Enum.valueOf(CalibrateStep.class, name);
            switch (step) {
                case begin:
                    instruction = context.getString(R.string.sensorCalibrateBeginInstruction);
                    break;
                case airPrepare:
                    instruction = context.getString(R.string.sensorCalibrateAirPrepareInstruction);
                    break;
                case airRunning:
                    instruction = context.getString(R.string.sensorCalibrateRunningInstruction);
                    break;
                case airFail:
                    instruction = context.getString(R.string.sensorCalibrateFailInstruction);
                    break;
                case maxSoilPrepare:
                    instruction = context.getString(R.string.sensorCalibrateSoilPrepareInstruction);
                    break;
                case maxSoilRunning:
                    instruction =
                        context.getString(R.string.sensorCalibrateSoilRunningInstruction);
                    break;
                case maxSoilFail:
                    instruction = context.getString(R.string.sensorCalibrateFailInstruction);
                    break;
                case complete:
                    instruction = context.getString(R.string.sensorCalibrateCompletelInstruction);
                    break;

            }
        }

        public String getName() {
            return instruction;
        }
    }

    /**
     * Order of the calibration flow. The air steps come before the soil steps, and onClick does
     * not move on from either fail step.
     */
    enum CalibrateStep {
        begin,
        airPrepare,
        airRunning,
        airFail,
        maxSoilPrepare,
        maxSoilRunning,
        maxSoilFail,
        complete,
    }

    SensorCalibrateActivity sensorCalibrateActivity;
    /**
     * Number of sensor reports averaged for the air reading and for the wet reading.
     */
    int maxAirCount = 3;
    int maxWetCount = 3;
    private TimerTask mTask;
    private Timer mTimer;
    private CalibrateStep step = CalibrateStep.begin;
    /**
     * Seconds left before countDown forces a new data request; reset to SpriteConfig.mqttTimeout
     * on each timer start and on each expiry.
     */
    private int secondCount = SpriteConfig.mqttTimeout;
    private Sensor sensor = new Sensor();
    /**
     * Set by getSensorData after each parsed report and consumed by countDown on the Timer thread;
     * both access it inside synchronized(this) on the activity.
     */
    private boolean replyMqttToSensor = false;

    /**
     * Running sums while a stage collects reports, replaced by their integer averages once the
     * count is reached; these four values are what uploadData writes to the sensor.
     */
    private int air_upper = 0;
    private int air_lower = 0;
    private int wet_upper = 0;
    private int wet_lower = 0;
    private int airCount = 0;
    private int wetCount = 0;

    @BindView(R.id.calibrate_image) ImageView calibrate_image;
    @BindView(R.id.relate_next_button) RelativeLayout relate_next_button;
    @BindView(R.id.step_button) Button step_buttons;
    @BindView(R.id.text_instruction) TextView text_instruction;
    @BindView(R.id.top_finish_all) ImageButton finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_calibrate);
        sensorCalibrateActivity = this;
        ButterKnife.bind(this);
        // The sensor must arrive as a Serializable extra; if it is absent, sensor is null and the
        // next line throws. Its serial is registered with MqttAPI before the callback is
        // installed.
        sensor = (Sensor)getIntent().getSerializableExtra(getString(R.string.intent_key_sensor));
        MqttAPI.setSensor(sensor.serial);
        setMqttCallback();

        initView();
    }

    private void setMqttCallback() {
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                // Only ReportSensorData messages are handled; other actions are ignored.
                if(action.equals(MqttAPI.Actions.ReportSensorData.name())){
                    getSensorData(params);
                }
            }
            @Override
            public void connectComplete(boolean isReconnect, String serverURI) {

            }

            @Override
            public void onFailure(String Actions, Throwable exception) {

            }

            @Override
            public void onFailNetwork(VolleyError error) {
                ToastUtil.Show(SensorCalibrateActivity.this,getString(R.string.commonNetworkError));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    private void initView() {
        relate_next_button.setOnClickListener(this);
        step_buttons.setOnClickListener(this);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissView();
            }
        });
        refreshView();
    }

    /**
     * Parses one report and adds its m_u and m_l values to the sums of the stage in progress.
     * Reports that fail to parse or parse to null are dropped without setting the reply flag.
     * After the third report of a stage the sums become averages: upper readings 600, 610 and 621
     * sum to 1831, which integer division turns into 610.
     */
    private void getSensorData(String payload) {
        SensorRealTimeData sensorRealTimeData;
        try{
            sensorRealTimeData = SensorRealTimeData.fromJson(payload);
        }catch(JsonSyntaxException ex){
            return;
        }
        if(sensorRealTimeData == null) return;

        int l = sensorRealTimeData.m_l;
        int u = sensorRealTimeData.m_u;
        // Reports arriving in any other step are not counted, but they still set the reply flag
        // below.
        switch(step){
            case airRunning:
                airCount += 1;
                air_upper += u;
                air_lower += l;
                if(airCount==maxAirCount) {
                    air_upper = air_upper / maxAirCount;
                    air_lower = air_lower / maxAirCount;

                    // The timer stops before the check, so no further requests go out once a stage
                    // has its readings.
                    stopTimer();
                    // Air passes when the moisture computed from the averages and the sensor's
                    // model coefficients is under 90; 90 or above leads to airFail.
                    if(sensor.getMoisturePercent(air_upper, air_lower, sensor.sl_model_b, sensor.sl_model_k)<90){
                        step = CalibrateStep.maxSoilPrepare;
                    }else{
                        step = CalibrateStep.airFail;
                    }
                    // refreshView touches views, so it is posted to the UI thread whatever thread
                    // delivers the MQTT message.
                    sensorCalibrateActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
                break;
            case maxSoilRunning:
                wetCount+=1;

                wet_upper += u;
                wet_lower += l;

                if(wetCount==maxWetCount) {
                    wet_upper = wet_upper / maxWetCount;
                    wet_lower = wet_lower / maxWetCount;

                    stopTimer();
                    // Wet soil passes when its moisture is above 10; 10 or below leads to
                    // maxSoilFail.
                    if(sensor.getMoisturePercent(wet_upper, wet_lower, sensor.sl_model_b, sensor.sl_model_k)>10){
                        step = CalibrateStep.complete;
                    }else{
                        step = CalibrateStep.maxSoilFail;
                    }
                    sensorCalibrateActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
                break;
        }
        // Tells countDown to request the next report on its following tick.
        synchronized (this) {
            replyMqttToSensor = true;
        }
    }

    /**
     * Chooses the image and the visibility of the next-button container for each step. Both soil
     * steps keep the initial soil image, and the fail steps hide the container. The instruction
     * and button text then come from the two helper classes by step name.
     */
    private void refreshView() {
        int imageID = R.drawable.sensor_calibrate_soil;
        switch (step) {
            case begin:
                relate_next_button.setVisibility(View.VISIBLE);
                imageID = R.drawable.sensor_calibrate_begin;
                break;
            case airPrepare:
                relate_next_button.setVisibility(View.VISIBLE);
                imageID = R.drawable.sensor_calibrate_air;
                break;
            case airRunning:
                relate_next_button.setVisibility(View.GONE);
                imageID = R.drawable.sensor_calibrate_air;
                break;
            case airFail:
            case maxSoilFail:
                imageID = R.drawable.sensor_calibrate_fail;
                relate_next_button.setVisibility(View.GONE);
                break;
            case maxSoilPrepare:
                relate_next_button.setVisibility(View.VISIBLE);
                break;
            case maxSoilRunning:
                relate_next_button.setVisibility(View.GONE);
                break;
            case complete:
                imageID = R.drawable.sensor_calibrate_complete;
                relate_next_button.setVisibility(View.VISIBLE);
                //show button for complete
                break;
            default:
                imageID = R.drawable.sensor_calibrate_begin;
                break;
        }
        calibrate_image.setImageResource(imageID);

        CalibrateInstructions calibratInstructions = new CalibrateInstructions(step.name(), this);
        text_instruction.setText(calibratInstructions.getName());

        CalibrateButtonTexts calibrateButtonTexts = new CalibrateButtonTexts(step.name(), this);
        step_buttons.setText(calibrateButtonTexts.getName());
    }

    /**
     * Restarts the one-second tick: any running timer is cancelled, the countdown is reset, and a
     * new Timer and task are created because a cancelled Timer cannot be scheduled again.
     */
    private void initTimerTask() {
        if (mTimer != null) stopTimer();
        secondCount = SpriteConfig.mqttTimeout;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                countDown();
            }
        };
        mTimer.schedule(mTask, 1000, 1000);
    }

    /**
     * mTimer keeps its reference after cancelling. Repeated Timer.cancel calls have no effect, so
     * later calls from onDestroy or initTimerTask are allowed.
     */
    private void stopTimer() {
        if(mTimer!=null) {
            mTimer.cancel();
            if(mTask!=null) {
                mTask.cancel();
            }
        }
    }

    /**
     * Runs once a second on the Timer thread. While time remains, it reads and clears the reply
     * flag in one locked step and requests data only if a report came in. When the count reaches
     * zero, it resets and requests anyway, so a lost report does not stall the stage. With a
     * timeout of 10, a silent sensor is asked again every 11 ticks.
     */
    private void countDown(){
        if(secondCount>0){
            secondCount--;
            boolean reply;
            synchronized (this) {
                reply = replyMqttToSensor;
                replyMqttToSensor = false;
            }
            if(reply){
                MqttAPI.notifySensorDataUpdate(sensor.serial);
            }
        }else{
            secondCount = SpriteConfig.mqttTimeout;
            MqttAPI.notifySensorDataUpdate(sensor.serial);
        }
    }

    /**
     * Handles the close button: only the complete step saves, and every other step closes and
     * discards the collected readings.
     */
    private void dismissView(){
        stopTimer();
        if(step==CalibrateStep.complete){
            uploadData();
        }else{
            finish();
        }
    }

    /**
     * Copies the averaged bounds into the sensor and sends the update. The activity closes only on
     * success; an error shows a toast and leaves the screen open for another try.
     */
    private void uploadData() {
        sensor.air_lower = air_lower;
        sensor.air_upper = air_upper;
        sensor.wet_lower = wet_lower;
        sensor.wet_upper = wet_upper;

        sensor.update(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.Show(sensorCalibrateActivity, getString(R.string.commonNetworkError));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the step button's id is handled here; clicks from any other view id do nothing.
        switch(v.getId()){
            case R.id.step_button:

                switch (step){
                    case begin:
                        step = CalibrateStep.airPrepare;
                        break;
                    case airPrepare:
                        // Starting a stage requests data at once and then starts the timer, so the
                        // first report does not wait for a tick.
                        MqttAPI.notifySensorDataUpdate(sensor.serial);
                        initTimerTask();
                        step = CalibrateStep.airRunning;
                        break;
                    case airRunning:
                        break;
                    case airFail:
                        break;
                    case maxSoilPrepare:
                        MqttAPI.notifySensorDataUpdate(sensor.serial);
                        initTimerTask();
                        step = CalibrateStep.maxSoilRunning;
                        break;
                    case maxSoilRunning:
                        break;
                    case maxSoilFail:
                        break;
                    case complete:
                        uploadData();
                        break;
                }
                // No refresh in the complete step, where uploadData closes the activity on
                // success.
                if(step!= CalibrateStep.complete)refreshView();

                break;
        }
    }
}
