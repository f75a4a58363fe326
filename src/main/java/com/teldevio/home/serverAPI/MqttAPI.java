/*
 * Wraps the static MQTT connection in app-level operations. initMqttAPI stores the context, builds
 * the client, creates a phone id and installs a message callback with no listener, and it must run
 * before anything else here. The set* methods either start a connection that subscribes to a
 * device's "/user" topic or, when already connected, subscribe directly, and then publish a
 * GetNetworkStatus request. The request and notify methods build an MqttData carrying an Actions
 * name and publish it to a "/device", "/sensor" or master-device "/user" topic. Each of these
 * publishes is dropped while the client is not connected.
 */
package com.teldevio.home.serverAPI;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.MqttData;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttAPI {
    /**
     * Set by initMqttAPI and passed to the connection; nothing else here reads it.
     */
    static Context context;
    /**
     * All state of MqttConnection is static, so this instance carries none of its own, and every
     * call through it reaches the one shared client.
     */
    static MqttConnection client = new MqttConnection();
    /**
     * Empty until setPhoneUuid runs. The connection's callback skips incoming messages whose
     * source equals this value, so it has to be set before messages arrive.
     */
    public static String androidPhoneUuid = "";

    /**
     * Builds a new id from a random UUID on every call and replaces the previous one, e.g.
     * "user_android_" followed by the 36-character UUID text.
     */
    public static String setPhoneUuid() {
        String uuid = UUID.randomUUID().toString();
        if (uuid == null || uuid.equals("000000000000000"))
            return "";

        androidPhoneUuid = "user_android_" + uuid;
        return androidPhoneUuid;
    }

    /**
     * Order matters here. initConnection must create the client before setCallback, which does
     * nothing without one. Passing null installs a callback that still routes messages to the
     * device delegate but reports to no listener.
     */
    public static void initMqttAPI(Context c) {
        context = c;
        client.initConnection(context);
        setPhoneUuid();
        client.setCallback(null);
    }

    /**
     * True once a client object exists, even when it is not connected; isReady also requires a
     * live connection.
     */
    public static boolean initialized() {
        return MqttConnection.hasClient();
    }

    public static boolean isReady() {
        return client.isReady();
    }

    /**
     * Subscribes to topic + "/user" only while connected; otherwise the call is silently dropped,
     * and the result is only logged.
     */
    public static void subscribeToTopic(String topic) {
        if (isReady())
            client.subscribeToTopic(getSubTopic(topic), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("MqttAPI", "subscribe success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    Log.e("MqttAPI", "subscribe fail:" + e);
                }
            });
    }

    /**
     * Builds the same "/user" topic as getSubTopic but without its null handling; the connection
     * ignores the call when not connected.
     */
    public static void unSubscribe(String topic) {
        String subTopic = topic + "/user";
        client.unSubscribe(subTopic);
    }

    public static void clearCallBackAll() {
        if (isReady())
            client.clearCallBackAll();
    }

    /**
     * Replaces the client's message callback with one that forwards to listener. Only onSuccess
     * tolerates a null listener; the failure callbacks call it directly, so callers pass a
     * non-null one.
     */
    public static void setMqttCallbackMessage(MqttConnection.callbackMqttMessageListener listener) {
        client.setCallback(new MqttConnection.callbackMqttMessageListener() {

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                if (listener != null)
                    listener.onSuccess(topic, action, source, params);
            }

            @Override
            public void onFailure(String topic, Throwable e) {
                // The listener receives a fixed message text here in place of the topic.
                listener.onFailure("Mqtt callback info failure.", e);
            }

            @Override
            public void onFailNetwork(VolleyError error) {
                listener.onFailNetwork(error);
            }
        });
    }

    /**
     * When not connected, this opens a connection whose first subscription is topic + "/user" and
     * ignores the outcome. When connected, it subscribes directly and only logs the result.
     */
    public static void setDeviceUser(String topic) {
        if (!client.isReady()) {
            IMqttActionListener mqttActionListener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            };
            client.start(getSubTopic(topic), mqttActionListener);
        } else {
            subscribeToTopic(topic);
        }
    }

    /**
     * Example: topic "S1" subscribes to "S1/user" and then publishes a GetNetworkStatus request to
     * "S1/device". On the connect path, the request goes out only if the client is still connected
     * when the subscription succeeds.
     */
    public static void setDevice(String topic) {
        if (!client.isReady()) {
            IMqttActionListener mqttActionListener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (!isReady())
                        return;
                    requestNetworkStatusOfDevice(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            };
            client.start(getSubTopic(topic), mqttActionListener);
        } else {
            client.subscribeToTopic(getSubTopic(topic), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    requestNetworkStatusOfDevice(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                }
            });
        }
    }

    /**
     * Same flow as setDevice, but the status request goes to topic + "/sensor". The subscription
     * topic is built inline, so a null topic yields "null/user" rather than "user".
     */
    public static void setSensor(final String topic) {
        Log.e("WepAPI", "setSensor=");
        String subTopic = topic + "/user";
        if (!client.isReady()) {
            IMqttActionListener mqttActionListener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (!isReady())
                        return;
                    requestNetworkStatusOfSensor(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            };
            client.start(subTopic, mqttActionListener);
        } else {
            client.subscribeToTopic(subTopic, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    requestNetworkStatusOfSensor(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                }
            });
        }
    }

    /**
     * Topic for app-wide notifications: the current group's master device serial plus "/user",
     * e.g. "S1/user", or plain "user" when the group has no master device. The connection also
     * resubscribes to it after a reconnect.
     */
    public static String getSubTopic() {
        Device masterDevice = CurrentDeviceGroup.getCurrent().getMasterDevice();
        if (masterDevice == null)
            return "user";
        return masterDevice.serial + "/user";
    }

    /**
     * Null maps to "user", so callers always get a topic string.
     */
    public static String getSubTopic(String topic) {
        if (topic == null)
            return "user";
        return topic + "/user";
    }

    /**
     * Commands for a device go to its "/device" topic, e.g. "S1/device"; null gives "device".
     */
    private static String getDeviceTopic(String topic) {
        if (topic == null)
            return "device";
        return topic + "/device";
    }

    /**
     * Each constant's name() is the action string placed in published messages, so renaming a
     * constant changes what goes over the wire.
     */
    public enum Actions {
        GetSchedulesAndEvents,
        GetDevices,
        GetZones,
        GetSensorData,
        GetIndex,
        GetNetworkStatus,
        GetSensorSettings,
        ReportNetworkStatus,
        ReportDeviceStatus,
        ReportSensorData,
        DiagnoseValve,
        ReportDiagnosticStatus
    }

    /**
     * Fire-and-forget: nothing is returned, and the publish is skipped when not connected.
     */
    public static void requestNetworkStatusOfDevice(String deviceSerial) {
        MqttData mqttData = new MqttData();

        mqttData.action = Actions.GetNetworkStatus.name();
        // Appending "" turns the toJson result into the payload string.
        client.publishMessage(getDeviceTopic(deviceSerial), mqttData.toJson() + "");
    }

    public static void requestDiagnosticStatus(String deviceSerial) {
        MqttData mqttData = new MqttData();
        // The diagnosis request carries enabledZones set to 1 in its params.
        mqttData.params.put("enabledZones", 1);

        mqttData.action = Actions.DiagnoseValve.name();
        client.publishMessage(getDeviceTopic(deviceSerial), mqttData.toJson() + "");
    }

    /**
     * Publishes to the master device's "/user" topic, which getSubTopic() resolves at call time.
     */
    public static void notifyDeviceUpdate() {
        MqttData mqttData = new MqttData();
        mqttData.action = Actions.GetDevices.name();
        client.publishMessage(getSubTopic(), mqttData.toJson() + "");
    }

    /**
     * notifyProgramUpdate and notifyConstraintUpdate send the same GetIndex action, so a receiver
     * cannot tell them apart.
     */
    public static void notifyProgramUpdate() {
        MqttData mqttData = new MqttData();
        mqttData.action = Actions.GetIndex.name();
        client.publishMessage(getSubTopic(), mqttData.toJson() + "");
    }

    public static void notifyConstraintUpdate() {
        MqttData mqttData = new MqttData();
        mqttData.action = Actions.GetIndex.name();
        client.publishMessage(getSubTopic(), mqttData.toJson() + "");
    }

    public static void notifyZoneUpdate() {
        MqttData mqttData = new MqttData();
        mqttData.action = Actions.GetZones.name();
        client.publishMessage(getSubTopic(), mqttData.toJson() + "");
    }

    /**
     * Sensor messages go to serial + "/sensor", e.g. "T7/sensor", rather than to a "/device"
     * topic.
     */
    public static void notifySensorSettingUpdate(String sensorSerial) {
        MqttData mqttData = new MqttData();

        mqttData.action = Actions.GetSensorSettings.name();
        client.publishMessage(sensorSerial + "/sensor", mqttData.toJson() + "");
    }

    public static void requestNetworkStatusOfSensor(String sensorSerial) {
        MqttData mqttData = new MqttData();

        mqttData.action = Actions.GetNetworkStatus.name();
        client.publishMessage(sensorSerial + "/sensor", mqttData.toJson() + "");
    }

    public static void notifySensorDataUpdate(String sensorSerial) {
        MqttData mqttData = new MqttData();

        mqttData.action = Actions.GetSensorData.name();
        client.publishMessage(sensorSerial + "/sensor", mqttData.toJson() + "");
    }

    public static boolean stopMqtt() throws MqttException {
        return true;
    }

}
