/*
 * Keeps one MQTT connection per device, identified by the device serial number, and sends incoming
 * messages and connection events to a single MqttListener. The first connect reports success
 * through onConnectSuccess. Later recoveries report through onReconnect and come from a one-shot
 * Timer chain. Each failed attempt schedules the next attempt only after it fails, so retries
 * never overlap. The volatile disconnected flag is shared by the caller thread, Paho callbacks and
 * the timer thread. Once disconnect sets it, the chain stops.
 */
package com.edu.attend.mqtt;

import android.content.Context;
import android.util.Log;

import com.edu.attend.activity.EduApplication;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.listener.MqttListener;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Wraps the Paho Android client with automatic reconnect turned off. After a failed connect or a
 * lost connection, a timer retries every RECONNECT_INTERVAL ms until one attempt succeeds or
 * disconnect is called.
 */
public class AttendMqttClient {

    private static final String TAG = AttendMqttClient.class.getName();
    private static final String DEFAULT_SERVER_TOPIC = "server/device";
    /**
     * QoS 0 is used for both subscribe and publish, so messages are delivered at most once and
     * never acknowledged.
     */
    private static final int DEFAULT_QOS = 0;
    /**
     * Delay in milliseconds before each retry, counted from the previous failure rather than at a
     * fixed rate.
     */
    private static final int RECONNECT_INTERVAL = 1000;

    private EduApplication application;
    private MqttAndroidClient mqttClient;
    private MqttListener mqttListener;
    private Timer reconnectTimer;
    /**
     * Never reset to false, so after disconnect this instance cannot start reconnecting again.
     */
    private volatile boolean disconnected;

    public AttendMqttClient(Context context, MqttListener mqttListener) {
        String clientId = "attend-device-" + DeviceConfigTool.getDevice(context).getSerialNo();
        // The context must be the EduApplication instance itself, or this cast throws
        // ClassCastException.
        application = (EduApplication) context;
        this.mqttListener = mqttListener;
        mqttClient = new MqttAndroidClient(context, application.getMqttServerUrl(), clientId);
        mqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

            }

            @Override
            public void connectionLost(Throwable cause) {
                // The listener is told first, then retries begin. connectComplete is left empty
                // because success is reported from the action listeners instead.
                mqttListener.onConnectionLost(cause);
                startReconnectTimer();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                mqttListener.onMessageArrived(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
    }

    public void connect() {
        connect(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                mqttListener.onConnectSuccess();
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                mqttListener.onConnectFailure(throwable);
                // Only a failure of this first attempt starts the retry chain. A success here does
                // not touch the timer.
                startReconnectTimer();
            }
        });
    }

    private void connect(IMqttActionListener actionListener) {
        // Options are rebuilt for every attempt, so each retry picks up the application's current
        // username and password.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(false);
        options.setCleanSession(true);
        options.setUserName(application.getMqttServerUsername());
        // A null password would throw NullPointerException here, outside the try.
        options.setPassword(application.getMqttServerPassword().toCharArray());
        try {
            mqttClient.connect(options, null, actionListener);
        } catch (Exception e) {
            // An exception thrown synchronously is only logged. Neither listener callback runs, so
            // no retry is scheduled from this attempt.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void startReconnectTimer() {
        // After disconnect, a lost connection that Paho reports for it starts no retries.
        if (disconnected) {
            return;
        }
        Log.d(TAG, "启动重连任务...");
        // A fresh Timer is made for each cycle, because a cancelled Timer cannot accept new tasks.
        reconnectTimer = new Timer();
        rescheduleReconnectCycle();
    }

    private void rescheduleReconnectCycle() {
        if (disconnected) {
            return;
        }
        // One-shot schedule. The next attempt is queued only from the failure callback below, so
        // at most one attempt is pending at a time.
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                connect(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        mqttListener.onReconnect();
                        Log.d(TAG, "关闭重连任务...");
                        // Cancelling from inside the timer's own task is allowed. It ends the
                        // cycle after this task.
                        reconnectTimer.cancel();
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        rescheduleReconnectCycle();
                    }
                });
            }
        }, RECONNECT_INTERVAL);
    }

    private String buildDefaultDeviceTopic() {
        // Each device listens on its own topic. Serial ABC123 gives "app/attend/device/ABC123".
        return "app/attend/device/" + DeviceConfigTool.getDevice(application).getSerialNo();
    }

    public void subscribe() {
        subscribe(buildDefaultDeviceTopic());
    }

    public void subscribe(String targetTopic) {
        try {
            mqttClient.subscribe(targetTopic, DEFAULT_QOS);
        } catch (MqttException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void publish(byte[] payload) {
        publish(DEFAULT_SERVER_TOPIC, payload);
    }

    public void publish(String targetTopic, byte[] payload) {
        try {
            // The final false means the message is not retained by the broker.
            mqttClient.publish(targetTopic, payload, DEFAULT_QOS, false);
        } catch (MqttException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public boolean isConnected() {
        return mqttClient.isConnected();
    }

    public void disconnect() {
        // The flag is set before cancelling, so a failure callback already in flight sees it and
        // schedules nothing.
        disconnected = true;
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
            }
        } catch (MqttException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
