// Stands in for a product's firmware (controller, valve timer or plant sensor): its state and its MQTT answers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

public final class Product {
    public final String serial;
    public String model;
    public String category;
    public String version = "1.0";
    public String swVersion = "1.0.0";
    public int zoneNum;
    /** Valves opened by set_zone_status, zone 1 first. */
    public boolean[] open;
    /** The Wi-Fi network joined (null while on its own access point only). */
    public String ssid;
    /** A sensor's readings: light, light voltage, temperature, upper and lower moisture (raw); a test sets them. */
    public int i;
    public int iV;
    public float t;
    public int mU;
    public int mL;
    /** Raw moisture at the dry (min) and wet (max) calibration points. */
    public int mUMin;
    public int mUMax;
    public int mLMin;
    public int mLMax;
    public int settingsRequests;
    /** A controller's valve current (mA) and voltage (V) while it waters, as it reports them; a test sets them. */
    public double current = 250;
    public double voltage = 24.5;
    private MqttAsyncClient client;

    Product(String serial, String model, String category, int zoneNum) {
        this.serial = serial;
        this.model = model;
        this.category = category;
        this.zoneNum = zoneNum;
        open = new boolean[zoneNum];
    }

    /** Connects to the broker as client id = serial and listens on <serial>/device and <serial>/sensor. */
    void goOnline(String brokerUri) throws MqttException {
        if (client != null) return;
        client = new MqttAsyncClient(brokerUri, serial, new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                answer(JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        // a busy broker may drop a connection as it comes in: the product tries again, as a real one retries
        for (int attempt = 1; ; attempt++) {
            try {
                if (!client.isConnected()) client.connect(options).waitForCompletion(5000);
                client.subscribe(new String[]{serial + "/device", serial + "/sensor"}, new int[]{0, 0}).waitForCompletion(5000);
                return;
            } catch (MqttException lost) {
                if (attempt == 5) throw lost;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw lost;
                }
            }
        }
    }

    private void answer(JsonObject request) {
        String action = request.has("action") ? request.get("action").getAsString() : "";
        JsonObject params = new JsonObject();
        switch (action) {
            case "GetNetworkStatus":
                params.addProperty("ssid", ssid);
                publish("ReportNetworkStatus", "device_", params);
                break;
            case "GetSensorData":
                publish("ReportSensorData", "sensor_", reading());
                break;
            case "DiagnoseValve":
                JsonArray results = new JsonArray();
                for (int zone = 1; zone <= zoneNum; zone++) {
                    JsonObject result = new JsonObject();
                    result.addProperty("zone", zone);
                    result.addProperty("status", open[zone - 1] ? 2 : 0);
                    results.add(result);
                }
                params.add("results", results);
                publish("ReportDiagnosticStatus", "device_", params);
                break;
            case "GetSensorSettings":
                settingsRequests++;
                break;
        }
    }

    /** The valve's current and voltage as the product reports them. */
    synchronized double[] valve() {
        return new double[]{current, voltage};
    }

    /** The live reading as the sensor sends it, moisture in percent between the calibration points. */
    synchronized JsonObject reading() {
        JsonObject r = new JsonObject();
        r.addProperty("i", i);
        r.addProperty("i_v", iV);
        r.addProperty("t", t);
        r.addProperty("moisture", mLMax > mLMin ? (mL - mLMin) * 100 / (mLMax - mLMin) : 0);
        r.addProperty("m_u_max", mUMax);
        r.addProperty("m_u_min", mUMin);
        r.addProperty("m_l_max", mLMax);
        r.addProperty("m_l_min", mLMin);
        r.addProperty("m_u", mU);
        r.addProperty("m_l", mL);
        return r;
    }

    /** Takes the present raw moisture as the dry (min) or wet (max) point; answers {upper, lower}. */
    synchronized JsonObject calibrate(boolean max) {
        if (max) {
            mUMax = mU;
            mLMax = mL;
        } else {
            mUMin = mU;
            mLMin = mL;
        }
        JsonObject r = new JsonObject();
        r.addProperty("upper", mU);
        r.addProperty("lower", mL);
        return r;
    }

    private void publish(String action, String sourcePrefix, JsonObject params) {
        JsonObject payload = new JsonObject();
        payload.addProperty("action", action);
        payload.addProperty("source", sourcePrefix + serial);
        payload.add("params", params);
        try {
            client.publish(serial + "/user", payload.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            // a product going off the network as a request comes in leaves it unanswered
            if (e.getReasonCode() != MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) throw new IllegalStateException(e);
        }
    }

    void stop() throws MqttException {
        if (client == null) return;
        if (client.isConnected()) client.disconnect().waitForCompletion(5000);
        client.close();
        client = null;
    }
}
