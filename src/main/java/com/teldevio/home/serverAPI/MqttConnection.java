/*
 * Owns one process-wide MQTT client held in static fields, together with the callbacks around it.
 * initConnection builds the client and the message delegate. start connects with a fixed username
 * and password and, once connected, sets an offline buffer and subscribes the requested topics;
 * the subscribe, publish and unsubscribe methods act only while connected. setCallback sends each
 * incoming JSON message to DeviceMqttDataDelegate unless its source is this phone's id, then
 * reports the result to the listener. isClientBusy spans a connect until it fails or its main
 * subscription settles, and closeMqttClient marks the client closed so that the next
 * initConnection or start builds a new one.
 */
package com.teldevio.home.serverAPI;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.SpriteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttConnection {

    /**
     * Built by plain concatenation of SpriteConfig.mqttDomain and mqttPort, so any separator
     * between them must be part of those values.
     */
    static String serverUri = "";
    /**
     * The process id as text, fixed for the life of the process. With clean session off, the
     * broker keeps this client's session and subscriptions across connects made in the same
     * process.
     */
    final static String clientId = Integer.toString(android.os.Process.myPid());
    private static MqttAndroidClient mqttAndroidClient = null;
    private static IMqttToken mqttAndroidToken = null;
    /**
     * Holds the most recently parsed message and is overwritten on each arrival.
     */
    static JSONObject callbackMessage;
    private static Context mqttContext;
    /**
     * True from the connect call in start until that connect fails or its main subscription
     * completes; closeMqttClient reports it.
     */
    private static boolean isClientBusy = false;
    /**
     * Set by closeMqttClient; it makes initConnection and start build a new client object instead
     * of reusing the closed one.
     */
    private static boolean isClientClosed = false;
    /**
     * Recreated on every initConnection, and messageArrived calls it, so initConnection must run
     * before the first message arrives.
     */
    private static DeviceMqttDataDelegate deviceMqttDataDelegate;
    /**
     * Topics of the start calls made while a connect is under way: the client reports only the
     * last call's connect, so its listener subscribes them all.
     */
    private static Set<String> startTopics = new LinkedHashSet<>();
    static String LOG_TAG = "MqttConnection";

    //***************************call back listener*****************************************
    public interface callbackMqttMessageListener {
        void connectComplete(boolean reconnect, String serverURI);

        void onSuccess(String topic, String action, String source, String params);

        void onFailure(String topic, Throwable exception);

        void onFailNetwork(VolleyError error);
    }

    //***********************mqtt connection************************************
    public static void initConnection(Context mContext) {
        System.out.println(LOG_TAG + ("====initMqtt=======" +
                ""));
        serverUri = SpriteConfig.mqttDomain + SpriteConfig.mqttPort;

        mqttContext = mContext;
        if (mqttAndroidClient == null || isClientClosed) {
            mqttAndroidClient = new MqttAndroidClient(mqttContext, serverUri, clientId);
            isClientClosed = false;
            Log.i("MqttConnection", "init=mqttAndroidClient: " + mqttAndroidClient.getClientId());
        }

        deviceMqttDataDelegate = new DeviceMqttDataDelegate(mContext);
    }

    public static boolean hasClient() {
        return mqttAndroidClient != null;
    }

    /**
     * Each call issues a new connect, even while an earlier one is pending. The topic is queued in
     * startTopics first, so whichever connect reports success subscribes every queued topic. An
     * exception from connect is only logged, and the topic stays queued.
     */
    public static void start(String subscriptionTopic, IMqttActionListener iMqttActionListener) {
        final String username = "MQTT_USERNAME";
        char[] password = "MQTT_PASSWORD".toCharArray();

        final String topic = subscriptionTopic;
        startTopics.add(topic);
        IMqttActionListener iMqttActionListener1 = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Log.w(LOG_TAG, "Connection succeeded with token: " + asyncActionToken);
                // Up to 100 publishes are held in memory while offline; once the buffer is full,
                // new ones are rejected rather than the oldest being dropped.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(100);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(false);

                if (mqttAndroidClient == null) return;
                mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                // Example: start("A/user") and then start("B/user") run before either connects. If
                // B's connect succeeds, A/user is subscribed here with no listener, the set is
                // cleared, and B/user is subscribed with B's listener.
                for (String other : startTopics) {
                    if (!other.equals(topic)) subscribeToTopic(other, null);
                }
                startTopics.clear();

                subscribeToTopic(topic, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        // The caller's listener runs only after the subscription succeeds, so it
                        // can rely on being connected and subscribed; a failed subscription never
                        // reaches it.
                        if (iMqttActionListener != null) {
                            iMqttActionListener.onSuccess(asyncActionToken);
                        }
                        isClientBusy = false;
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(LOG_TAG, "Subscription failed with token: " + asyncActionToken);
                        isClientBusy = false;
                    }
                });
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Log.e(LOG_TAG, "Connection failed with token: " + asyncActionToken);
                isClientBusy = false;
                // Because the queue is dropped on failure, topics from pending calls must be
                // requested again.
                startTopics.clear();
            }
        };

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // With automatic reconnect off, another start call is needed to connect again after a lost
        // connection.
        mqttConnectOptions.setAutomaticReconnect(false);
        mqttConnectOptions.setUserName(username);
        mqttConnectOptions.setPassword(password);
        // Keep-alive interval in seconds.
        mqttConnectOptions.setKeepAliveInterval(90);
        // Don't clear old message
        mqttConnectOptions.setCleanSession(false);
        try {
            // Rebuilds the client if closeMqttClient ran, reusing the context from the last
            // initConnection. A client built here has no message callback until setCallback runs
            // again.
            if (mqttAndroidClient == null || isClientClosed) {
                initConnection(mqttContext);
            }

            Log.i(LOG_TAG, "mqttAndroidClient==" + mqttAndroidClient.getClientId());

            Log.i(LOG_TAG, "connect to mqttAndroid==" + mqttConnectOptions.toString());
            isClientBusy = true;
            if (mqttAndroidToken == null) {
                mqttAndroidToken = mqttAndroidClient.connect(mqttConnectOptions, null, iMqttActionListener1);
            } else {
                mqttAndroidToken = mqttAndroidClient.connect(mqttConnectOptions, null, iMqttActionListener1);
            }
        } catch (MqttException e) {
            Log.i(LOG_TAG, "MqttConnection: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when not connected. Subscribes at QoS 0. A failure is logged and passed to
     * the caller's listener.
     */
    public static void subscribeToTopic(String subscriptionTopic, IMqttActionListener iMqttActionListener) {
        // Being disconnected is not reported to the listener; it simply receives no callback.
        if (!isReady())
            return;
        try {
            String topic = subscriptionTopic;
            Log.i(LOG_TAG, "SubscriptionTopic===" + topic);
            Log.i(LOG_TAG, "mqttAndroidClient===" + mqttAndroidClient);
            // Subscribes with a null user context. An exception thrown by subscribe is logged and
            // is not passed to the listener.
            mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println(LOG_TAG + "MQTT==Subscribed!" + asyncActionToken);
                    if (iMqttActionListener != null)
                        iMqttActionListener.onSuccess(asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i(LOG_TAG, "Failed to subscribe" + asyncActionToken);
                    Log.i(LOG_TAG, "Failed to subscribe" + exception);
                    if (iMqttActionListener != null)
                        iMqttActionListener.onFailure(asyncActionToken, exception);
                }
            });
        } catch (MqttException ex) {
            Log.i(LOG_TAG, "Exception while subscribing-" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any earlier callback on the current client. With no client it does nothing, so it
     * has to follow initConnection. The listener may be null, in which case messages still go to
     * the delegate.
     */
    public static void setCallback(final callbackMqttMessageListener listener) {
        if (mqttAndroidClient != null)
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Only reconnects resubscribe, and only to the master device's "/user" topic;
                    // other topics subscribed earlier are not restored here.
                    if (reconnect) {
                        subscribeToTopic(MqttAPI.getSubTopic(), null);
                        Log.i(LOG_TAG, "==========reconnect=========" + serverURI);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    if (listener != null)
                        listener.onFailure(LOG_TAG + "Mqtt callback info failure.", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.i(LOG_TAG, "Message:" + topic + " : " + new String(message.getPayload()));
                    // Parses the payload text as one JSON object. A payload that is not a JSON
                    // object makes the JSONObject constructor throw out of messageArrived.
                    callbackMessage = new JSONObject(message.toString());
                    Iterator<String> iterator = callbackMessage.keys();
                    Map<String, String> listItem = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns nested values into their JSON text, so params arrives as
                        // a string. For example,
                        // {"action":"GetDevices","source":"x","params":{"id":3}} yields params
                        // "{"id":3}", and an absent key gives null from the map.
                        String value = callbackMessage.optString(key);
                        listItem.put(key, value);
                    }
                    Log.i(LOG_TAG, "listItem:" + listItem);
                    final String finalAction = listItem.get("action");
                    final String finalSource = listItem.get("source");
                    final String finalParams = listItem.get("params");
                    Log.i(LOG_TAG, "action:" + finalAction);
                    Log.i(LOG_TAG, "source:" + finalSource);
                    Log.i(LOG_TAG, "params:" + finalParams);
                    Log.i(LOG_TAG, "PhoneImei:" + MqttAPI.androidPhoneUuid);
                    // The comparison uses the id at arrival time, so a new setPhoneUuid call stops
                    // filtering messages sent under the previous id.
                    if (finalSource == null || !finalSource.equals(MqttAPI.androidPhoneUuid)) {  //只处理不是由当前客户端发送请求处理的报文，如果是则不处理。
                        Log.i(LOG_TAG, "enterMqttDataDelegate");
                        // The listener hears about a message only after the delegate answers:
                        // onSuccess with the topic, action, source and params text, or
                        // onFailNetwork with the delegate's error. Filtered messages never reach
                        // it.
                        deviceMqttDataDelegate.MqttActionDelegate(finalAction, finalSource, new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                if (listener != null)
                                    listener.onSuccess(topic, finalAction, finalSource, finalParams);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null)
                                    listener.onFailNetwork(error);
                            }
                        });
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.i(LOG_TAG, "MqttDeliveryToken:" + token);
                }
            });
    }

    public static void clearCallBackAll() {
        if (mqttAndroidClient != null)
            mqttAndroidClient.clearAbortBroadcast();
    }

    /**
     * Requires both a client object and a live connection.
     */
    public static boolean isReady() {
        return mqttAndroidClient != null && mqttAndroidClient.isConnected();
    }

    /**
     * Fire-and-forget at QoS 0. Nothing is sent or queued while not connected, and the payload
     * bytes use the platform default charset.
     */
    public static void publishMessage(String topic, String messageString) {
        if (!isReady())
            return;
        try {
            System.out.println(LOG_TAG + "publishMessage===" + messageString);
            MqttMessage message = new MqttMessage();
            message.setQos(0);
            message.setPayload(messageString.getBytes());
            mqttAndroidClient.publish(topic, message);
        } catch (MqttException e) {
            Log.i(LOG_TAG, "Error Publishing: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as a disconnect is requested, not when it completes, and the outcome is
     * only logged. isClientClosed stays false, so the next start reuses the same client object.
     */
    public static boolean disconnectMqttClient() throws MqttException {
        if (mqttAndroidClient != null) {
            IMqttActionListener disconnectListener = new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.w(LOG_TAG, "Disconnection succeeded with token: " + asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(LOG_TAG, "Disconnection failed with token: " + asyncActionToken);
                }
            };
            mqttAndroidClient.disconnect(null, disconnectListener);
            return true;
        } else
            return false;
    }

    /**
     * Closes the client and marks it closed whenever one exists. The result is false when there is
     * no client or a connect is still pending, though in that second case the close has already
     * happened.
     */
    public static boolean closeMqttClient() throws MqttException {
        if (mqttAndroidClient != null) {
            mqttAndroidClient.close();
            isClientClosed = true;
            if (!isClientBusy) {
                Log.w(LOG_TAG, "mqttAndroidClient " + mqttAndroidClient.getClientId() + " closed! ");
                return true;
            } else {
                Log.e(LOG_TAG, "mqttAndroidClient is being used!");
                return false;
            }
        }
        return false;
    }

    /**
     * Takes the full topic string; unlike MqttAPI.unSubscribe, no "/user" is appended here. The
     * call is ignored when not connected.
     */
    public static void unSubscribe(String topic) {
        try {
            if (isReady()) {
                mqttAndroidClient.unsubscribe(topic);
                Log.i(LOG_TAG, "unSubscribe!!!!" + topic);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
