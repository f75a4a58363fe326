/*
 * Walks the user through a two-step screen for installing a sensor, then reads its device info
 * over the sensor's own Wi‑Fi access point. The first tap on the next button swaps the picture and
 * text to Wi‑Fi instructions and reveals a button that opens the system Wi‑Fi settings; each later
 * tap checks the current connection. Depending on the SSID it queries the sensor's device_info
 * endpoint. A reply with a version or serial opens TestSensorDataShowActivity with those values
 * and closes this screen. Every failure path ends in an alert dialog and leaves the user here to
 * retry.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.exception.SysException;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SensorRealtimeSetActivity extends InstallBaseActivity {

  /**
   * Filled by ButterKnife.bind in onCreate; these fields must stay non-private so the binding
   * class can assign them directly.
   */
  @BindView(R.id.install_image)
  ImageView styleImage;

  @BindView(R.id.tips)
  TextView tipsText;

  @BindView(R.id.next)
  Button nextButton;

  @BindView(R.id.set_wifi)
  Button setWifiButton;

  @BindView(R.id.top_finish_all)
  ImageButton finishButton;

  /**
   * Static, so it is shared by all instances of this activity, and onCreate resets it to 1 so each
   * new screen starts at the instruction step. A value of 1 means the intro is showing; any larger
   * value means the Wi‑Fi step has been reached.
   */
  private static int STEP = 1;

  private WifiManager wifiManager;

  private Context mContext;

  /**
   * Holds device_info replies as strings keyed by their JSON names; only version and serial are
   * read back.
   */
  private Map<String, String> listSensorInfo = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_sensor_realtime_set);

    mContext = this;

    STEP = 1;

    // Binding must follow setContentView, and initView must follow binding, because it touches the
    // bound views.
    ButterKnife.bind(this);

    initView();

    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取wifi管理服务

    if (!wifiManager.isWifiEnabled()) {
      wifiManager.setWifiEnabled(true);//如果wifi已经关闭则打开wifi

    }
  }

  /**
   * Sets the intro picture and text and wires the three buttons; what the next button does depends
   * on STEP.
   */
  private void initView() {

    finishButton.setVisibility(View.VISIBLE);
    finishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    styleImage.setImageResource(R.drawable.install_sensor_begin);
    tipsText.setText(R.string.testRunInstallSensorInstruction);

    // Hidden at step 1 and shown only once the user has moved on to the Wi‑Fi step.
    setWifiButton.setVisibility(View.GONE);

    setWifiButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
      }
    });

    nextButton.setText(getString(R.string.commonBegin));

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Example: the first tap with STEP 1 sets STEP to 2 and shows the Wi‑Fi instructions.
        // Every tap after that goes to showSensorData, since STEP is not lowered again until
        // onCreate.
        if (STEP == 1) {

          STEP++;

          styleImage.setImageResource(R.drawable.install_sensor_host);
          tipsText.setText(String.format(getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.SENSOR.getCorrectWifiTemp()));
          nextButton.setText(R.string.commonNext);

          setWifiButton.setVisibility(View.VISIBLE);
        } else {

          showSensorData();
        }
      }
    });

  }

  /**
   * Chooses what to do from the SSID of the current connection. An unreadable name or the sensor's
   * network both query the sensor; any other network prompts the user to switch.
   */
  private void showSensorData() {


    WifiInfo wifiInfo = wifiManager.getConnectionInfo();//获取当前wifi连接信息

    if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) { // 获取该网络信息失败

      String errorStr = String.format(getString(R.string.commonUnexpectedError), SysException.SysError.UnexpectedNetworkError.getCode());

      new AlertDialog.Builder(mContext).setMessage(errorStr).setPositiveButton(getString(R.string.okay), null).show();
    } else {

      // unknown 表示无法获取网络名称，Teldevio_PLS 为传感器热点
      String ssid = wifiInfo.getSSID();

      // Drops the first and last characters, the double quotes Android puts around a readable
      // SSID, so "Teldevio_PLS" becomes Teldevio_PLS. An unreadable name is reported as <unknown ssid>,
      // which still contains "unknown" after trimming.
      String wifiName = ssid.substring(1, ssid.length() - 1);

      // The unknown case is tested first. It still tries the request because the network cannot be
      // confirmed, and passes true so that a failure shows the message naming the expected
      // network.
      if (wifiName.contains("unknown")) {

        getSensorInfo(true);

      } else if (wifiName.contains("Teldevio_PLS")) {

        getSensorInfo(false);
      } else {

        // Shows both the network the phone is on and the one it should join.
        String alertMessage = String.format(getString(R.string.installInstallationControllerConnectDeviceNetwork), wifiName, ProductType.SENSOR.getCorrectWifiTemp());

        new AlertDialog.Builder(this).setMessage(alertMessage).setPositiveButton("OK", null).show();
      }
    }
  }

  // 获取传感器的设备信息
  private void getSensorInfo(final boolean isWifiUnknown) {

    // The request goes to the sensor's access-point host. Volley delivers both listeners on the
    // main thread, which is why they can show dialogs and start activities directly; this method
    // returns before any result is known.
    ServerConnection.makeDeviceOrSensorRequest(Request.Method.GET, SpriteConfig.sensorApHost + "/device_info", null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // Each top-level value is turned into a string with optString, so a nested object is
        // stored as its JSON text.
        Iterator<String> keys = response.keys();

        while (keys.hasNext()) {
          String key = keys.next();
          String value = response.optString(key);
          listSensorInfo.put(key, value);
        }

        String version = listSensorInfo.get("version");
        String serialNumber = listSensorInfo.get("serial");

        Sensor sensorData = new Sensor();

        // Proceeds if either value is present: a reply with only a serial still opens the data
        // screen, with version left null or empty.
        if (TextUtils.isEmpty(version) && TextUtils.isEmpty(serialNumber)) {
          new AlertDialog.Builder(SensorRealtimeSetActivity.this).setMessage(getString(R.string.alertDialogTestControllerConnectGetDeviceInfoWarning)).setPositiveButton("OK", null).show();
        } else {
          sensorData.version = version;
          sensorData.serial = serialNumber;

          Intent intent = new Intent(SensorRealtimeSetActivity.this, TestSensorDataShowActivity.class);
          intent.putExtra("sensorData", sensorData);
          startActivity(intent);
          // Finishing here means going back from the data screen does not return to this setup
          // step.
          finish();
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        // The message depends on how the SSID was matched: the unknown-name case formats in the
        // expected network name, and the matched case uses a fixed message.
        String errorMessage = "";
        if (isWifiUnknown) {
          errorMessage = String.format(getString(R.string.installInstallationControllerGetDeviceInfoError), ProductType.SENSOR.getCorrectWifiTemp());
        } else {
          errorMessage = getString(R.string.installInstallationControllerShowNoDevice);
        }

        new AlertDialog.Builder(SensorRealtimeSetActivity.this).setMessage(errorMessage).setPositiveButton("OK", null).show();

      }
    });
  }
}
