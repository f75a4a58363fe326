/*
 * Shows live sensor readings streamed over a WebSocket; in develop mode it also shows raw values
 * and buttons that fetch moisture calibration points over HTTP. The socket is created and
 * connected in each onResume and closed and dropped in onPause or onDestroy, so mWebSocketClient
 * is null while the screen is in the background and a new client is built next time. Socket
 * callbacks run off the UI thread and post their view work back with runOnUiThread. showData
 * parses each message into a SensorRealTimeData and writes it to the text views. A progress dialog
 * covers the time from connecting until open or error.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorRealTimeData;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.UnitManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSensorDataShowActivity extends InstallBaseActivity {
    private static final String TAG="TestSensorDataShow";

    @BindView(R.id.top_finish_all)
    ImageButton finishButton;

    // for developing mode view
    @BindView(R.id.debug_calibrate)
    LinearLayout calibrateLayout;
    @BindView(R.id.calibrate_min)
    TextView calibrateMinText;
    @BindView(R.id.calibrate_max)
    TextView calibrateMaxText;
    @BindView(R.id.data_temperature)
    TextView temperatureText;
    @BindView(R.id.data_moisture_upper)
    TextView moistureUpperText;
    @BindView(R.id.data_moisture_lower)
    TextView moistureLowerText;
    @BindView(R.id.min_upper)
    TextView minUpperText;
    @BindView(R.id.min_lower)
    TextView minLowerText;
    @BindView(R.id.max_upper)
    TextView maxUpperText;
    @BindView(R.id.max_lower)
    TextView maxLowerText;
    @BindView(R.id.data_sunlight)
    TextView sunlightText;
    @BindView(R.id.data_sunlight_v)
    TextView sunlightVText;

    @BindView(R.id.linear_min_upper)
    LinearLayout linear_min_upper;
    @BindView(R.id.linear_min_lower)
    LinearLayout linear_min_lower;
    @BindView(R.id.relative_sunlight_v)
    RelativeLayout relative_sunlight_v;
    @BindView(R.id.relative_moisture)
    RelativeLayout relative_moisture;
    @BindView(R.id.moisture_lower_text)
    TextView moisture_lower_text;

    private WebSocketClient mWebSocketClient;
    private Context mContext;
    private ProgressDialog proDialog;

    private Sensor sensorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sensor_data_show);
        mContext = this;
        ButterKnife.bind(this);

        // Only the non-develop branch of showData reads sensorInfo, to convert raw light and
        // moisture values.
        sensorInfo = (Sensor) getIntent().getSerializableExtra("sensorData");

        finishButton.setVisibility(View.VISIBLE);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Develop mode shows calibration controls and raw fields; the normal view hides them and
        // relabels the lower moisture row with the generic moisture header.
        if (SpriteConfig.develop_mode) {
            calibrateLayout.setVisibility(View.VISIBLE);
            linear_min_upper.setVisibility(View.VISIBLE);
            linear_min_lower.setVisibility(View.VISIBLE);
            relative_sunlight_v.setVisibility(View.VISIBLE);
            relative_moisture.setVisibility(View.VISIBLE);
            moisture_lower_text.setText(R.string.testSensorMoistureLower);
        }else {
            calibrateLayout.setVisibility(View.GONE);
            linear_min_upper.setVisibility(View.GONE);
            linear_min_lower.setVisibility(View.GONE);
            relative_sunlight_v.setVisibility(View.GONE);
            relative_moisture.setVisibility(View.GONE);

            String textString = getString(R.string.eventMoistureHeader) + ":";
            moisture_lower_text.setText(textString);
        }

        calibrateMaxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG,"max response: "+response.toString());
                            // Both keys are required; if either is missing, getInt throws
                            // JSONException, which is logged and leaves the previous values on
                            // screen.
                            int upper = response.getInt("upper");
                            int lower = response.getInt("lower");
                            maxUpperText.setText(String.valueOf(upper));
                            maxLowerText.setText(String.valueOf(lower));
                        }catch (JSONException e){
                            Log.e(TAG,e.toString());
                        }
                    }
                };
                // POST with no body to the sensor's access-point host; no error listener is
                // passed, so a failure shows nothing on this screen.
                ServerConnection.makeDeviceOrSensorRequest(
                        Request.Method.POST,SpriteConfig.sensorApHost + "/moisture_max",null,onSuccess,null);
            }
        });

        calibrateMinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG,"min response: "+response.toString());
                            int upper = response.getInt("upper");
                            int lower = response.getInt("lower");
                            minUpperText.setText(String.valueOf(upper));
                            minLowerText.setText(String.valueOf(lower));
                        }catch (JSONException e){
                            Log.e(TAG,e.toString());
                        }
                    }
                };
                ServerConnection.makeDeviceOrSensorRequest(
                        Request.Method.POST,SpriteConfig.sensorApHost + "/moisture_min",null,onSuccess,null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here, and not only in onDestroy, stops the stream while the screen is hidden and
        // makes onResume build a fresh client.
        closeConnect();
        SpriteUtils.hideDialog(proDialog);
    }

    @Override
    protected void onDestroy() {
        closeConnect();
        SpriteUtils.hideDialog(proDialog);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The dialog is shown before connecting and is hidden by onOpen or onError.
            proDialog = ProgressDialog.show(this,"","Connecting.....");
            initWebSocket();
            connect();
        }catch (URISyntaxException e){
            Log.e(TAG,e.toString());
        }
    }

    private void initWebSocket() throws URISyntaxException {
        // Reuses an existing client; once closeConnect has set the field to null, a new one is
        // built because a closed client is not reconnected here.
        if(mWebSocketClient == null){
            Log.i(TAG,"init webSocket");
            mWebSocketClient = new WebSocketClient(new URI(SpriteConfig.sensorWsAddress)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG,"open connection");
                    SpriteUtils.hideDialog(proDialog);
                    // Sends a text greeting to the sensor once the handshake completes.
                    send("connect success");
                }

                @Override
                public void onMessage(final String message) {
                    Log.i(TAG,"receive: "+message);
                    // Callbacks arrive on the socket's thread, so view updates are posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(message);
                        }
                    });

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG,"close by "+(remote ? "remote":"client")+", info "+reason);
                    // onClose can arrive after a newer client has replaced this one; comparing
                    // instances keeps a late close from tearing down the replacement.
                    final WebSocketClient closedClient = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebSocketClient == closedClient) {
                                closeConnect();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG,ex.toString());
                    SpriteUtils.hideDialog(proDialog);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Builds the message by formatting the Wi-Fi instructions string with
                            // the value from ProductType.SENSOR.getCorrectWifiTemp().
                            new AlertDialog.Builder(mContext)
                                    .setMessage(String.format(getString(R.string.installInstallationControllerConnectWifiIntroduce),ProductType.SENSOR.getCorrectWifiTemp()))
                                    .setPositiveButton(getString(R.string.okay),null).show();
                        }
                    });
                }
            };
        }
    }

    private void showData(String data){
        SensorRealTimeData sensorRealTimeData;
        try {
            // Malformed JSON is logged and the message dropped; a null result is also ignored.
            sensorRealTimeData = SensorRealTimeData.fromJson(data);
        }catch (JsonSyntaxException e){
            Log.e(TAG,e.toString());
            return;
        }if (sensorRealTimeData == null){
            return;
        }if (!SpriteConfig.develop_mode) {
            // Normal mode converts raw values through sensorInfo: i becomes klux, and the lower
            // and upper moisture readings become a percentage using the sensor's sl_model_b and
            // sl_model_k. Each value is followed by its unit, with temperature labelled in SI.
            sunlightText.setText(String.valueOf(sensorInfo.getSunlightKlux(sensorRealTimeData.i)) + " " + UnitManager.getIllumination());
            temperatureText.setText(String.valueOf(sensorRealTimeData.t) + " " + UnitManager.getTemperature(User.Unit.SI));
            moistureLowerText.setText(String.valueOf(sensorInfo.getMoisturePercent(sensorRealTimeData.m_l, sensorRealTimeData.m_u, sensorInfo.sl_model_b, sensorInfo.sl_model_k)) + " " + UnitManager.getPercentage());
        }else {
            // Develop mode prints every raw field unconverted, including the upper moisture and
            // light voltage rows that only this mode shows.
            sunlightText.setText(String.valueOf(sensorRealTimeData.i));
            sunlightVText.setText(String.valueOf(sensorRealTimeData.i_v));
            temperatureText.setText(String.valueOf(sensorRealTimeData.t));
            moistureUpperText.setText(String.valueOf(sensorRealTimeData.m_u));
            moistureLowerText.setText(String.valueOf(sensorRealTimeData.m_l));
        }
    }

    private void connect(){
        // Copies the field so the thread connects the client that existed when connect was called,
        // even if closeConnect sets the field to null before the thread runs.
        final WebSocketClient client = mWebSocketClient;
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.connect();
            }
        }).start();
    }

    private void closeConnect(){
        // Called from onPause, onDestroy and onClose, so it can run when the field is already
        // null; any exception from close is logged, and the finally block leaves the field null in
        // every case.
        try {
            mWebSocketClient.close();
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }finally {
            mWebSocketClient=null;
        }

    }
}
